/*
 * Declares an empty generic marker type that CompositeSectionListener implements and holds as a
 * delegate.
 */
package app.section.listener;

public interface ItemProvider<D> {
}
