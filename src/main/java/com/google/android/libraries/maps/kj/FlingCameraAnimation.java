/*
 * Pans a panorama camera after a fling so that the motion slows down. The first call to zza with a
 * camera only records the time. Each later call made at least 0.03 s after the previous step moves
 * tilt and bearing by the current angular speeds, then decays those speeds. Once both speeds reach
 * zero or below, zza() reports true and each step returns null. All mutable state is read and
 * written under the instance lock.
 */
package com.google.android.libraries.maps.kj;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.libraries.maps.jx.zzaf;
import com.google.android.libraries.maps.jx.zzo;
import com.google.android.libraries.maps.jx.zzp;
import com.google.android.libraries.maps.ki.zzc;
import com.google.android.libraries.maps.kl.zzf;
import com.google.android.libraries.maps.model.StreetViewPanoramaCamera;
import com.google.android.libraries.maps.nf.zza;

import java.util.Arrays;

public class FlingCameraAnimation implements zzc {
    private final float deltaX;
    private final float deltaY;
    /**
     * These start as the magnitudes of the constructor deltas and shrink after each applied step.
     * They can drop below zero.
     */
    private float angularVelocityX;
    private float angularVelocityY;

    @Nullable
    private Double lastTimeSec;

    public FlingCameraAnimation(float f, float f2) {
        this.deltaX = f;
        this.deltaY = f2;
        synchronized (this) {
            this.angularVelocityX = Math.abs(f);
            this.angularVelocityY = Math.abs(f2);
            this.lastTimeSec = null;
        }
    }

    /**
     * Holds both instance locks and compares the deltas and the current speeds. lastTimeSec is not
     * compared.
     */
    @Override
    public synchronized boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof FlingCameraAnimation)) {
            return false;
        }

        FlingCameraAnimation flingCameraAnimation = (FlingCameraAnimation)object;
        synchronized (flingCameraAnimation) {
            if ((!zzp.zza(this.deltaX, flingCameraAnimation.deltaX)
                        || !zzp.zza(this.deltaY, flingCameraAnimation.deltaY))
                    || !zzp.zza(this.angularVelocityX, flingCameraAnimation.angularVelocityX)
                    || !zzp.zza(this.angularVelocityY, flingCameraAnimation.angularVelocityY))
                return false;
            else return true;
        }
    }

    /**
     * Uses only the final deltas, so the hash stays the same while the speeds decay.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{this.deltaX, this.deltaY});
    }

    @Override
    public synchronized String toString() {
        return zzaf.zza((Object)this).zza("dx", this.deltaX).zza("dy", this.deltaY).zza("angularVelocityX", this.angularVelocityX).zza("angularVelocityY", this.angularVelocityY).zza("currTimeSec", this.lastTimeSec).toString();
    }

    @Override
    @Nullable
    public final synchronized StreetViewPanoramaCamera zza(@NonNull StreetViewPanoramaCamera streetViewPanoramaCamera, @NonNull zza<zzf> callback, int n, double d) {
        zzo.zzb(streetViewPanoramaCamera, "currentCamera");

        if (this.zza()) return null;

        // The first frame only sets the time base, so no movement happens on it.
        if (this.lastTimeSec == null) {
            this.lastTimeSec = d;
            return null;
        } else if (d - this.lastTimeSec < 0.03) {
            // Only advance once enough time has passed since the last step
            return null;
        } else {
            // The time is updated only when a step is applied, so the 0.03 s gap is measured
            // between applied steps.
            this.lastTimeSec = d;

            // The clamp stops an axis whose speed has gone negative while the other axis keeps
            // moving. The sign comes from the original delta, so a speed of 1.0 with a negative
            // deltaY gives dy = -10.
            float speedY = Math.max(0.0F, this.angularVelocityY);
            float dy = deltaY >= 0.0F ? speedY : -speedY;
            dy *= 10.0F;

            float speedX = Math.max(0.0F, this.angularVelocityX);
            float dx = deltaX >= 0.0F ? speedX : -speedX;
            dx *= 10.0F;

            // Decay the angular velocity on each step
            angularVelocityX *= 0.87f;
            angularVelocityX += -0.005f;

            angularVelocityY *= 0.87f;
            angularVelocityY += -0.005f;

            // This scale is 1 at zoom 0 and 0.25 at zoom 2, so a higher zoom pans more slowly. At
            // zoom 1 with dy = -10, tilt changes by -5.
            final float f2 = (float) Math.pow(2.0f, -streetViewPanoramaCamera.zoom);

            // Zoom is kept as it is, and the bearing offset is added to the current bearing
            // directly.
            return new StreetViewPanoramaCamera(streetViewPanoramaCamera.zoom, com.google.android.libraries.maps.ko.zzf.zzb(f2 * dy + streetViewPanoramaCamera.tilt), f2 * dx + streetViewPanoramaCamera.bearing);
        }
    }

    @Override
    public final synchronized boolean zza() {
        return this.angularVelocityX <= 0.0f && this.angularVelocityY <= 0.0f;
    }
}
