/*
 * Defines one callback that applies an action to a target of type T.
 */
package app.section.ui;

public interface Action<T> {
    void apply(T t);
}
