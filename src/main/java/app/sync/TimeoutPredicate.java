package app.sync;

import app.squadron.Network.response.ConnectionStatus;

// Passes once the vehicle is connected or the deadline has been reached.
public final class TimeoutPredicate<T> implements io.reactivex.rxjava3.functions.Predicate {
   public final long deadline;

   @Override
   public boolean test(Object connectionStatus) {
      // The deadline is an absolute epoch time in milliseconds, compared against the current
      // clock, so waiting stops even if the vehicle never connects.
      return ((ConnectionStatus) connectionStatus).isConnected() || System.currentTimeMillis() > deadline;
   }

   public TimeoutPredicate(long deadline) {
      this.deadline = deadline;
   }
}
