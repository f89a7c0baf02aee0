/*
 * Callback taking no arguments and returning nothing, run for its side effect.
 */
package vk.api.net;

public interface Action {
    void run();
}
