/*
 * RxJava consumer that, for each status it receives, asks the car details screen to request
 * vehicle commands, shows the reload button again, hides the progress bar and logs a wake-up
 * success event.
 */
package app.sync;

import android.view.View;

import app.squadron.analytics.AnalyticsLogger;
import app.squadron.analytics.RemoteCommandStatus;
import app.squadron.handlers.CarDetailsFragment;

public final class WakeUpSuccessConsumer<T> implements io.reactivex.rxjava3.functions.Consumer {
   public final CommandQueue host;
   public final String tag;

   public WakeUpSuccessConsumer(CommandQueue host, String tag) {
      this.host = host;
      this.tag = tag;
   }

   @Override
   public void accept(Object status) {
      // The received status is unused; only the host's callback, cast to CarDetailsFragment,
      // matters.
      CarDetailsFragment fragment = (CarDetailsFragment) this.host.callback;
      fragment.requestVehicleCommands();
      fragment.getLastDataReloadButton().setVisibility(View.VISIBLE);
      fragment.getLastDataProgressBar().setVisibility(View.GONE);
      AnalyticsLogger.logEvent(RemoteCommandStatus.WAKE_UP_SUCCESS);
   }
}
