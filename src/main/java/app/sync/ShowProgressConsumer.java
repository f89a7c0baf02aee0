/*
 * RxJava consumer that ignores its argument and puts the car details screen into a loading state,
 * hiding the reload button and showing the progress bar.
 */
package app.sync;

import android.view.View;

import app.squadron.handlers.CarDetailsFragment;

public final class ShowProgressConsumer<T> implements io.reactivex.rxjava3.functions.Consumer {
   public final String tag;
   public final CommandQueue host;

   public ShowProgressConsumer(CommandQueue host, String tag) {
      this.host = host;
      this.tag = tag;
   }

   @Override
   public void accept(Object disposable) {
      // The queue's callback must be a CarDetailsFragment, or this cast throws.
      CarDetailsFragment fragment = (CarDetailsFragment) this.host.callback;
      fragment.getLastDataReloadButton().setVisibility(View.GONE);
      fragment.getLastDataProgressBar().setVisibility(View.VISIBLE);
   }
}
