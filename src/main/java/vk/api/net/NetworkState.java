/*
 * Holds a single instance and a static AtomicInteger that any thread can increment without
 * locking. The private constructor allows no other instances.
 */
package vk.api.net;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * State shared by the network threads: the counter that numbers them (NetworkThreadFactory).
 */
public final class NetworkState {
    public static final NetworkState instance = new NetworkState();

    public static final AtomicInteger threadCounter = new AtomicInteger();

    private NetworkState() {
    }
}
