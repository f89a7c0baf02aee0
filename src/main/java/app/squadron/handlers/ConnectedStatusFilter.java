/*
 * Stateless RxJava predicate, shared through INSTANCE, that lets through only connection statuses
 * reporting connected.
 */
package app.squadron.handlers;

import app.squadron.Network.response.ConnectionStatus;

public final class ConnectedStatusFilter<T> implements io.reactivex.rxjava3.functions.Predicate {
    public static final ConnectedStatusFilter INSTANCE = new ConnectedStatusFilter<>();

    @Override
    public boolean test(Object obj) {
        return ((ConnectionStatus)obj).isConnected();
    }
}
