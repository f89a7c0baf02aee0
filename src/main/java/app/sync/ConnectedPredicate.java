/*
 * RxJava predicate, shared through one static instance, that passes a ConnectionStatus only while
 * it reports connected.
 */
package app.sync;

import app.squadron.Network.response.ConnectionStatus;

public final class ConnectedPredicate<T> implements io.reactivex.rxjava3.functions.Predicate {
   public static final ConnectedPredicate instance = new ConnectedPredicate();

   @Override
   public boolean test(Object connectionStatus) {
      return ((ConnectionStatus) connectionStatus).isConnected();
   }
}
