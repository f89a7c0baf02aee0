/*
 * Shows the account-deletion layout with a header and a bottom navigation bar, and closes the
 * screen on back.
 */
package app.squadron.ui;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.squadron.isuzu.R;

public class ActivityDeleteAccount extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_delete_account);

        BlockHeader header = new BlockHeader(this);
        LinearLayout parentLayout = (LinearLayout)findViewById(R.id.parentLayout);
        // Index 0 places the header above the layout's own children.
        parentLayout.addView(header, 0);
        header.setHeaderText("Change information");
        header.setBackButton(false);

        // 3 is the bottom-bar menu position marked as checked for this screen.
        BlockBottom bottomBar = new BlockBottom(this, 3);
        parentLayout.addView(bottomBar);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
