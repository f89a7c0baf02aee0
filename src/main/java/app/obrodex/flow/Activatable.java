/*
 * Contract for objects that report whether they are currently active.
 */
package app.obrodex.flow;

public interface Activatable {
    boolean isActive();
}
