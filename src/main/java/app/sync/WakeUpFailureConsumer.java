package app.sync;

import android.view.View;

import app.squadron.util.AppUtils;
import app.squadron.analytics.AnalyticsLogger;
import app.squadron.analytics.RemoteCommandStatus;
import app.squadron.handlers.CarDetailsFragment;
import app.squadron.isuzu.R;

import java.util.NoSuchElementException;

public final class WakeUpFailureConsumer<T> implements io.reactivex.rxjava3.functions.Consumer {
   public final CommandQueue host;
   public final String tag;

   public WakeUpFailureConsumer(CommandQueue host, String tag) {
      this.host = host;
      this.tag = tag;
   }

   /**
    * Only NoSuchElementException is handled, which is read as a timeout. Any other error is
    * ignored here, so the progress view stays visible.
    */
   @Override
   public void accept(Object e) {
      if (e instanceof NoSuchElementException) {
         CarDetailsFragment fragment = (CarDetailsFragment) this.host.callback;
         AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.car_main_timeout));
         fragment.getLastDataReloadButton().setVisibility(View.VISIBLE);
         fragment.getLastDataProgressBar().setVisibility(View.GONE);
         AnalyticsLogger.logEvent(RemoteCommandStatus.WAKE_UP_FAILURE);
      }
   }
}
