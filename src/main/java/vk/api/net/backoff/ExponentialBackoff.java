/*
 * Tracks a retry delay that grows by a multiplier on each advance, is capped at a maximum and then
 * shifted by Gaussian jitter, and counts the attempts made.
 */
package vk.api.net.backoff;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class ExponentialBackoff {
    public volatile long currentDelay;
    public final float jitter;
    public final long maxDelay;
    public final float multiplier;
    public final long minDelay;
    public final Random random;
    public volatile int attempts;

    /**
     * Each set bit of defaultsMask replaces the matching argument with a default: 1 gives minDelay
     * 100 ms, 2 maxDelay 5 minutes, 4 multiplier 2, and 8 jitter 0.1.
     */
    public ExponentialBackoff(long minDelay, long maxDelay, float multiplier, float jitter, int defaultsMask) {
        if ((defaultsMask & 1) != 0) {
            minDelay = TimeUnit.MILLISECONDS.toMillis(100);
        }
        if ((defaultsMask & 2) != 0) {
            maxDelay = TimeUnit.MINUTES.toMillis(5);
        }
        if ((defaultsMask & 4) != 0) {
            multiplier = 2.0f;
        }
        if ((defaultsMask & 8) != 0) {
            jitter = 0.1f;
        }
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
        this.multiplier = multiplier;
        this.jitter = jitter;
        // Seeded from the clock, so the jitter sequence differs between runs.
        this.random = new Random(System.currentTimeMillis());
        this.currentDelay = minDelay;
    }

    public final void advance() {
        // The cap applies before jitter, so the stored delay can end above maxDelay; e.g. 100 ms
        // with multiplier 2 and jitter 0.1 becomes 200 ms plus noise with a standard deviation of
        // 20 ms.
        this.currentDelay = (long) Math.min(this.currentDelay * this.multiplier, this.maxDelay);
        long delay = this.currentDelay;
        float spread = this.currentDelay * this.jitter;
        // The jittered value is the base for the next multiplication, so noise carries into later
        // delays.
        this.currentDelay = delay + (long) (this.random.nextGaussian() * spread);
        this.attempts++;
    }
}
