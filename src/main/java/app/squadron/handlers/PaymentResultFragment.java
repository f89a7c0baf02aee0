/*
 * Shows the outcome of a payment on the payment screen. It reads the result type from its
 * arguments and sets text, icon, tint and buttons to match. Either button finishes the host
 * ScreenPayment only in its matching case.
 */
package app.squadron.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.squadron.util.AppUtils;
import app.squadron.isuzu.R;
import app.squadron.ui.ScreenPayment;

public class PaymentResultFragment extends Fragment {
    /**
     * Result codes read from the "Type" argument; only SUCCESS_RESULT gets the success layout.
     */
    public static final int SUCCESS_RESULT = 1;
    public static final int FAILED_RESULT = 2;
    /**
     * Set by the first constructor; otherwise it is taken from the host activity in onViewCreated.
     */
    public ScreenPayment screen = null;
    public int resultType = FAILED_RESULT;

    public PaymentResultFragment(ScreenPayment paramScreenPayment) {
        this.screen = paramScreenPayment;
    }

    /**
     * No-argument constructor used when the framework recreates the fragment; screen then stays
     * null until onViewCreated.
     */
    public PaymentResultFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View view = paramLayoutInflater.inflate(R.layout.fragment_payment_result, paramViewGroup, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle paramBundle) {
        super.onViewCreated(view, paramBundle);
        // Falls back to the host activity when no screen was passed in.
        if (this.screen == null && getActivity() instanceof ScreenPayment)
            this.screen = (ScreenPayment) getActivity();
        Bundle localBundle = getArguments();
        // Without arguments the inflated layout is left as is and no button gets a listener.
        if (localBundle == null)
            return;
        // A missing key yields 0, which gets the failure layout. With 0, neither button finishes
        // the screen, because each checks for an exact code.
        this.resultType = getArguments().getInt("Type");
        Button btn0 = view.findViewById(R.id.cancelButton);
        Button btn1 = view.findViewById(R.id.repeatButton);
        TextView textViewBottom = view.findViewById(R.id.descriptionText);
        TextView textViewTop = view.findViewById(R.id.headerText);
        ImageView imageView = view.findViewById(R.id.headerIcon);
        if (this.resultType == 1) {
            textViewBottom.setText("Теперь вы можете пользоваться всеми функциями тарифа");
            textViewTop.setText("Оплата успешно прошла");
            btn1.setText("ОК");
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_check, null));
            imageView.setColorFilter(AppUtils.getThemeValue(this.screen, R.attr.statSuccess));

            btn0.setVisibility(View.GONE);
        } else {
            textViewBottom.setText("К сожалению, оплата не прошла. Возможно вы ввели неверно данные карты.");
            textViewTop.setText("Оплата не прошла");
            btn1.setText("Ввести данные карты еще раз");
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_close, null));
            imageView.setColorFilter(AppUtils.getThemeValue(this.screen, R.attr.statFailed));
        }
        // On success this button is labelled OK and finishes the screen; on failure its click does
        // nothing here.
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View param1View) {
                if (PaymentResultFragment.this.resultType == SUCCESS_RESULT)
                    PaymentResultFragment.this.screen.finish();
            }
        });
        // The cancel button is hidden on success, so it gets a listener only in the failure
        // layout, where it finishes the screen.
        if (btn0.getVisibility() == View.VISIBLE)
            btn0.setOnClickListener(new View.OnClickListener() {
                public void onClick(View param1View) {
                    if (PaymentResultFragment.this.resultType == FAILED_RESULT)
                        PaymentResultFragment.this.screen.finish();
                }
            });
    }
}
