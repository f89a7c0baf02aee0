/*
 * Interpolates linearly between two LatLng points for property animation. evaluate keeps no state,
 * so the shared INSTANCE is enough.
 */
package app.squadron.handlers;

import android.animation.TypeEvaluator;

import com.google.android.libraries.maps.model.LatLng;

public final class LatLngEvaluator implements TypeEvaluator {
  public static final LatLngEvaluator INSTANCE = new LatLngEvaluator();

  @Override
  public final Object evaluate(float fraction, Object startObject, Object endObject) {
    LatLng startValue = (LatLng)startObject;
    LatLng endValue = (LatLng)endObject;
    double progress = (double)fraction;
    // For example, fraction 0.5 from latitude 10 to 20 gives (20 − 10) × 0.5 + 10 = 15. Longitude
    // is interpolated the same way, without wrapping at 180.
    double latitude = (endValue.latitude - startValue.latitude) * progress + startValue.latitude;
    double longitude = (endValue.longitude - startValue.longitude) * progress + startValue.longitude;
    return new LatLng(latitude, longitude);
  }
}
