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
    * NoSuchElementException is read as a timeout. Any other error shows a generic message.
    * In both cases the progress view is hidden and the reload button is shown.
    */
   @Override
   public void accept(Object e) {
      CarDetailsFragment fragment = (CarDetailsFragment) this.host.callback;
      if (e instanceof NoSuchElementException) {
         AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.car_main_timeout));
         AnalyticsLogger.logEvent(RemoteCommandStatus.WAKE_UP_FAILURE);
      } else {
         AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.something_gone_wrong));
      }
      fragment.getLastDataReloadButton().setVisibility(View.VISIBLE);
      fragment.getLastDataProgressBar().setVisibility(View.GONE);
   }
}
