/*
 * Shows the PIN success screen. Its only action is the back-to-profile card, which finishes the
 * host activity.
 */
package app.squadron.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.squadron.isuzu.R;

public class PinSuccessFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View view = paramLayoutInflater.inflate(R.layout.fragment_pin_success, paramViewGroup, false);
        return view;
    }

    @Override
    public void onViewCreated(View paramView, Bundle paramBundle) {
        super.onViewCreated(paramView, paramBundle);
        // The view with this id is cast to CardView, so the layout must declare it as one.
        View view = paramView.findViewById(R.id.backToProfileButton);
        ((CardView) view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the fragment is still attached when clicked; a detached fragment would
                // have no activity to finish.
                getActivity().finish();
            }
        });
    }
}
