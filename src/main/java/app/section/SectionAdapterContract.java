/*
 * Declares the empty contract type that SectionAdapter implements; it has no members.
 */
package app.section;

public interface SectionAdapterContract<D> {
}
