/*
 * Abstract base that keeps one nullable request object and a fixed pair of int values, both set to
 * Integer.MIN_VALUE when constructed. zza(request) stores the request and zzf() returns it, while
 * zza(zzd) hands the int pair to the given callback; the other overridden methods do nothing.
 */
package com.google.android.libraries.maps.z;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.libraries.maps.ac.zzo;

public abstract class zzb<T> implements zzc<T> {
    private final int zzb;
    @Nullable
    private com.google.android.libraries.maps.y.zzd zzc;
    /**
     * Passed to the callback first, ahead of zzb; once construction succeeds it is always
     * Integer.MIN_VALUE.
     */
    private final int zza;

    @Override
    public final void zza() {
    }

    @Override
    public final void zza(@Nullable com.google.android.libraries.maps.y.zzd request) {
        // Replaces any earlier request; passing null clears what zzf() returns.
        this.zzc = request;
    }

    @Override
    public final void zza(@NonNull zzd callback) {
        callback.zza(this.zza, this.zzb);
    }

    @Override
    public final void zzb() {
    }

    @Override
    public final void zzc() {
    }

    @Override
    public final void zze() {
    }

    @Override
    @Nullable
    public final com.google.android.libraries.maps.y.zzd zzf() {
        return this.zzc;
    }

    @Override
    public final void zzg() {
    }

    public zzb() {
        // The byte argument only selects the private constructor; its value is never read.
        this((byte) 0);
    }

    @Override
    public final void zzh() {
    }

    // Integer.MIN_VALUE for both sides stands for the original size
    private zzb(byte marker) {
        // If zzo.zza does not accept the pair, no object is created and the constructor throws
        // instead.
        if (zzo.zza(Integer.MIN_VALUE, Integer.MIN_VALUE)) {
            this.zza = Integer.MIN_VALUE;
            this.zzb = Integer.MIN_VALUE;
            return;
        }
        throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given width: -2147483648 and height: -2147483648");
    }
}
