/*
 * Shared thread factory that names each new thread with a fixed prefix followed by the next value
 * of NetworkState.threadCounter.
 */
package vk.api.net;

import app.obrodex.format.StringFormatter;

import java.util.concurrent.ThreadFactory;

public final class NetworkThreadFactory implements ThreadFactory {
    public static final NetworkThreadFactory INSTANCE = new NetworkThreadFactory();

    @Override
    public final Thread newThread(Runnable runnable) {
        StringBuilder sb = StringFormatter.newBuilder("vk-api-network-thread-");
        NetworkState networkState = NetworkState.instance;
        // Each call consumes one counter value, e.g. a counter at 3 names the thread
        // vk-api-network-thread-3 and leaves 4.
        sb.append(NetworkState.threadCounter.getAndIncrement());
        return new Thread(runnable, sb.toString());
    }
}
