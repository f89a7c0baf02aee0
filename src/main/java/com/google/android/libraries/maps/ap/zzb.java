/*
 * Pairs an ek.zzf with a be.zzf config, a zzd built from that config and an AtomicBoolean that
 * starts false. Its static zza builds a zzah tile key from a zzas, choosing one of two field sets
 * and optionally attaching a trip id message.
 */
package com.google.android.libraries.maps.ap;

import com.google.android.apps.gmm.map.api.model.zzas;
import com.google.android.libraries.maps.gh.zzah;
import com.google.android.libraries.maps.iz.zzq;
import com.google.android.libraries.maps.jh.zzj;
import com.google.android.libraries.maps.lc.zzbo;

public final class zzb {
    public final com.google.android.libraries.maps.ek.zzf zza;
    public final com.google.android.libraries.maps.be.zzf zzc;
    public final zzd zzb_4;
    public final java.util.concurrent.atomic.AtomicBoolean zzd;
    public zzb(com.google.android.libraries.maps.ek.zzf key, com.google.android.libraries.maps.be.zzf config) {
        this.zza = key;
        this.zzc = config;
        this.zzb_4 = new zzd(config);
        this.zzd = new java.util.concurrent.atomic.AtomicBoolean(false);
    }
    @Deprecated
    public static zzah zza(com.google.android.apps.gmm.map.api.model.zzf streetViewMetadata, boolean usesBitmapProvider, zzas getTileKeyRaw, zzbo renderKey) {
        zzj streetViewPageID;
        // Without metadata the page id stays null and is passed on as null.
        if (streetViewMetadata != null) {
            streetViewPageID = zzj.zza(streetViewMetadata.zzc);
        } else {
            streetViewPageID = null;
        }
        zzah getTileKey;
        // Both branches share zza_5; the flag picks zzd with zzb_4, or zze with zzc.
        if (usesBitmapProvider) {
            getTileKey = getTileKeyRaw.zza(getTileKeyRaw.zzd, getTileKeyRaw.zza_5, getTileKeyRaw.zzb_4, streetViewPageID);
        } else {
            getTileKey = getTileKeyRaw.zza(getTileKeyRaw.zze, getTileKeyRaw.zza_5, getTileKeyRaw.zzc, streetViewPageID);
        }
        // Bit 16 of renderKey.zza marks that renderKey.zzb holds a trip id; e.g. zza = 0x11 takes
        // this path, while 0x01 returns the key unchanged.
        boolean hasDeveloperTripId = (renderKey.zza & 16) != 0;
        if (hasDeveloperTripId) {
            com.google.android.libraries.maps.gh.zzak newMapTileKeyBuilder = zzah.zza(getTileKey);
            com.google.android.libraries.maps.lv.zzau.zza tripIdBuilder = (com.google.android.libraries.maps.jb.zzb.zza) com.google.android.libraries.maps.jb.zzb.zzc.zzf();
            String developerTripIdString = renderKey.zzb;
            if (tripIdBuilder.zzc_3) {
                tripIdBuilder.zzb();
                tripIdBuilder.zzc_3 = false;
            }
            // getClass() throws NullPointerException on a null id before any message field is
            // written.
            developerTripIdString.getClass();
            ((com.google.android.libraries.maps.jb.zzb) tripIdBuilder.zzb_4).zza = 1 | ((com.google.android.libraries.maps.jb.zzb) tripIdBuilder.zzb_4).zza;
            ((com.google.android.libraries.maps.jb.zzb) tripIdBuilder.zzb_4).zzb_5 = developerTripIdString;
            com.google.android.libraries.maps.jb.zzb tripIdMessage = (com.google.android.libraries.maps.jb.zzb) tripIdBuilder.zzg();

            com.google.android.libraries.maps.lv.zzau.zza keyBuilder = newMapTileKeyBuilder.zze;
            if (keyBuilder.zzc_3) {
                keyBuilder.zzb();
                keyBuilder.zzc_3 = false;
            }
            zzq mapTileKey2 = (zzq) keyBuilder.zzb_4;
            tripIdMessage.getClass();
            mapTileKey2.zzc = tripIdMessage;
            // Bit 1 of the trip message and bit 2 of the key mark the newly set fields as present.
            mapTileKey2.zza |= 2;

            getTileKey = newMapTileKeyBuilder.zza();
        }
        return getTileKey;
    }
}
