package app.anim.listener;

/**
 * Marker interface without members.
 */
public interface Marker2<D> {
}
