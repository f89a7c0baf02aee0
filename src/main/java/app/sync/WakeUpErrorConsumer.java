/*
 * RxJava error consumer for a failed wake-up. It reports the error to the user, moves the car
 * details screen from loading back to its reload state, and logs a wake-up failure event.
 */
package app.sync;

import android.view.View;

import app.squadron.util.AppUtils;
import app.squadron.analytics.AnalyticsLogger;
import app.squadron.analytics.RemoteCommandStatus;
import app.database.AssetReader;
import app.squadron.handlers.CarDetailsFragment;
import app.squadron.isuzu.R;

public final class WakeUpErrorConsumer<T> implements io.reactivex.rxjava3.functions.Consumer {
   public final CommandQueue host;
   public final String tag;

   public WakeUpErrorConsumer(CommandQueue host, String tag) {
      this.host = host;
      this.tag = tag;
   }

   @Override
   public void accept(Object error) {
      String msg = ((Throwable) error).getMessage();
      // A Throwable without a message becomes empty text, so the alert body is never null.
      if (msg == null) {
         msg = "";
      }
      CarDetailsFragment fragment = (CarDetailsFragment) this.host.callback;
      // Debug mode shows the raw message in an alert; otherwise only a generic toast appears.
      if (AssetReader.isDebugMode()) {
         AppUtils.showAlert(fragment.getContext(), fragment.getString(R.string.error), msg);
      } else {
         AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.something_gone_wrong));
      }
      fragment.getLastDataReloadButton().setVisibility(View.VISIBLE);
      fragment.getLastDataProgressBar().setVisibility(View.GONE);
      AnalyticsLogger.logEvent(RemoteCommandStatus.WAKE_UP_FAILURE);
   }
}
