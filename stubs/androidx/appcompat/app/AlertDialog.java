// Stand-in for androidx.appcompat.app.AlertDialog (AndroidX AppCompat, not served here): the
// platform AlertDialog, built by a Builder with the setters the app calls.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final AlertDialog mDialog;

        public Builder(Context context, int themeResId) {
            mDialog = new AlertDialog(context, themeResId);
        }

        public Builder setTitle(CharSequence title) {
            mDialog.setTitle(title);
            return this;
        }

        public Builder setView(View view) {
            mDialog.setView(view);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_NEGATIVE, mDialog.getContext().getText(textId), listener);
            return this;
        }

        /**
         * Every call returns the single dialog made in the constructor, unlike AppCompat, whose
         * create() builds a new dialog each time.
         */
        public AlertDialog create() {
            return mDialog;
        }
    }
}
