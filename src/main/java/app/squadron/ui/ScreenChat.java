/*
 * Chat screen that so far only inflates its layout and appends the shared bottom navigation block;
 * it finishes on back and suppresses the transition animation each time it resumes.
 */
package app.squadron.ui;

import app.squadron.util.DebugLog;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.squadron.isuzu.R;

public class ScreenChat extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //Return to parent screen
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        //Chat. just add bottom navigation

        LinearLayout parent = findViewById(R.id.parentLayout);

        BlockBottom bottom = new BlockBottom(this, 1);
        // Added after the inflated content, so it sits at the end of the LinearLayout.
        parent.addView(bottom);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Disable the window transition animation
        overridePendingTransition(0, 0);

        DebugLog.log("onResume", getClass());

    }
}
