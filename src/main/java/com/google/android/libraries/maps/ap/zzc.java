/*
 * Turns a tile request (zzas) and its tile (zzt) into one of three bq request types and passes it,
 * wrapped in a zzo, to the ek.zzf given at construction. Two extensions are read from the request:
 * an alias value used only on the fallback path, and a rank tree that selects bq.zze when usable.
 * Otherwise bq.zzc is chosen for requests that zzl.zzv accepts and that carry non-empty details,
 * and bq.zzb, built from place, ad, geometry and region data, covers every remaining case.
 */
package com.google.android.libraries.maps.ap;

import com.google.android.apps.gmm.map.api.model.zzm;
import com.google.android.apps.gmm.map.api.model.zzt;
import com.google.android.apps.gmm.map.api.model.zzv;
import com.google.android.libraries.maps.bj.zzav;
import com.google.android.libraries.maps.bj.zzay;
import com.google.android.libraries.maps.bl.zzl;
import com.google.android.libraries.maps.bs.zzo;
import com.google.android.libraries.maps.cf.zzaq;
import com.google.android.libraries.maps.jh.zzk;
import com.google.android.libraries.maps.lc.zzag;
import com.google.android.libraries.maps.lc.zzas;
import com.google.android.libraries.maps.lc.zzr;
import com.google.android.libraries.maps.lv.zzam;
import com.google.android.libraries.maps.lv.zzap;
import com.google.android.libraries.maps.lv.zzau;
import com.google.android.libraries.maps.lv.zzem;

import app.obrodex.format.StringFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class zzc implements zzay {
	private final com.google.android.libraries.maps.ek.zzf zzb_4;
	/**
	 * Both fields receive the same dispatcher; zza reads zza_5 when dispatching.
	 */
	private com.google.android.libraries.maps.ek.zzf zza_5;
    public zzc(com.google.android.libraries.maps.ek.zzf dispatcher) {
        this.zzb_4 = dispatcher;
        this.zza_5 = dispatcher;
    }

    @java.lang.Override
	public final boolean zza(java.lang.Object o) {
		zzas getTileKeyRaw = (zzas) o;
		return true;
	}

	@java.lang.Override
	public final void zza(java.lang.Object o, java.lang.Object o1) {
		zzas getTileKeyRaw = (zzas) o;
		zzt tile = (zzt) o1;
		com.google.android.libraries.maps.ek.zzf tileDispatch = this.zza_5;
		zzv tileKey = tile.zzb;
		com.google.android.libraries.maps.ij.zzb<java.lang.Object> cacheProvider = com.google.android.libraries.maps.ij.zzb.zza;

        // Read the alias extension of the request, falling back to the extension's default value.
        zzav.zze getTileRequest = zzav.zze.zzm;
        zzau.zzg aliasField = zzav.zza_5;
        zzau.zzg aliasExtension = zzau.zza(aliasField);
        getTileKeyRaw.zza(aliasExtension);
        zzam aliasExtensions = getTileKeyRaw.zzs_2;
        zzap aliasDescriptor = aliasExtension.zzd;
        // Presence is tested by looking the descriptor up in the request's extension map, which
        // this code allows only for a non-repeated field; a repeated one throws instead.
        if (aliasDescriptor.zzd()) {
            throw new java.lang.IllegalArgumentException("hasField() can only be called on non-repeated fields.");
        }
        // When the extension is absent, getTileRequest keeps the zzm default set above.
        if (aliasExtensions.zza.get(aliasDescriptor) != null) {
            zzau.zzg aliasExtension2 = zzau.zza(aliasField);
            getTileKeyRaw.zza(aliasExtension2);
            java.lang.Object obj = getTileKeyRaw.zzs_2.zza(aliasExtension2.zzd);
            // A stored null falls back to the extension default; repeated enum values are
            // converted one by one into a new list; a single value goes through the extension's
            // own zza conversion; repeated non-enum lists pass through as stored.
            if (obj == null) {
                obj = aliasExtension2.zzb;
            } else {
                zzau.zzd aliasDescriptor2 = aliasExtension2.zzd;
                if (aliasDescriptor2.zzd) {
                    if (aliasDescriptor2.zzc.zzi == zzem.ENUM) {
                        ArrayList arrayList = new ArrayList();
                        Iterator iterator = ((List) obj).iterator();
                        while (iterator.hasNext()) {
                            StringFormatter.addConvertedNext(iterator, aliasExtension2, arrayList);
                        }
                        obj = arrayList;
                    }
                } else {
                    obj = aliasExtension2.zza(obj);
                }
            }
            getTileRequest = (zzav.zze) obj;
        }
        // Each piece of request data is read once here and shared by the three request branches
        // below.
        zzav.zzi placeInfo = zzl.zzi(getTileKeyRaw);
        com.google.android.apps.gmm.map.api.model.zzf feature = zzl.zzb(getTileKeyRaw);
        com.google.android.libraries.maps.lf.zzg clientInfo = zzl.zzs(getTileKeyRaw);
        java.lang.String name = zzl.zzj(getTileKeyRaw);
        com.google.android.libraries.maps.lf.zze geometryInfo = zzl.zzq(getTileKeyRaw);
        com.google.android.libraries.maps.lg.zza adInfo = zzl.zzp(getTileKeyRaw);
        zzag details = zzl.zzd(getTileKeyRaw);

        // Position starts from the tile key and is replaced when bit 0x20 of placeInfo.zza is set.
        zzm position = tileKey.zzd();
        if (placeInfo != null && (placeInfo.zza & 0x20) != 0) {
            com.google.android.libraries.maps.kq.zzb point = placeInfo.zzg;
            // An unset point falls back to the zzb.zzd default, and position becomes null only if
            // that default is also null.
            if (point == null) {
                point = com.google.android.libraries.maps.kq.zzb.zzd;
            }

            if (point == null) {
                position = null;
            } else {
                position = new zzm(point.zzc, point.zzb_5);
            }
        }

        // Read the rank extension; when present and usable it decides the request type.
        com.google.android.libraries.maps.bq.zzf getMapRankRequest = null;
        zzau.zzg rankField = com.google.android.libraries.maps.lc.zzv.zzD;
        zzau.zzg rankExtension = zzau.zza(rankField);
        getTileKeyRaw.zza(rankExtension);
        zzam rankExtensions = getTileKeyRaw.zzs_2;
        zzap rankDescriptor = rankExtension.zzd;
        if (rankDescriptor.zzd()) {
            throw new java.lang.IllegalArgumentException("hasField() can only be called on non-repeated fields.");
        }

        // Same lookup and conversion as the alias extension above, but the result is read as an
        // mh.zza.zza_2 tree.
        if (rankExtensions.zza.get(rankDescriptor) != null) {
            zzau.zzg rankExtension2 = zzau.zza(rankField);
            getTileKeyRaw.zza(rankExtension2);
            java.lang.Object obj3 = getTileKeyRaw.zzs_2.zza(rankExtension2.zzd);
            if (obj3 == null) {
                obj3 = rankExtension2.zzb;
            } else {
                zzau.zzd rankDescriptor2 = rankExtension2.zzd;
                if (rankDescriptor2.zzd) {
                    if (rankDescriptor2.zzc.zzi == zzem.ENUM) {
                        ArrayList arrayList2 = new ArrayList();
                        Iterator iterator = ((List) obj3).iterator();
                        while (iterator.hasNext()) {
                            StringFormatter.addConvertedNext(iterator, rankExtension2, arrayList2);
                        }
                        obj3 = arrayList2;
                    }
                } else {
                    obj3 = rankExtension2.zza(obj3);
                }
            }
            com.google.android.libraries.maps.mh.zza.zza_2 tree = (com.google.android.libraries.maps.mh.zza.zza_2) obj3;

            com.google.android.libraries.maps.dm.zzb rankInfo = null;
            // Only a tree with bit 1 of zza_6 set yields rankInfo; otherwise getMapRankRequest
            // stays null and the later branches decide.
            if ((tree.zza_6 & 1) != 0) {
                rankInfo = new com.google.android.libraries.maps.dm.zzc()
                        .zza(false)
                        .zzc()
                        .zzb()
                        .zza(tree.zzb)
                        .zza(tree.zzc)
                        .zzb(tree.zzc)
                        .zzc(tree.zzd)
                        .zza()
                        .zzc()
                        .zza(tree.zze)
                        .zzd();
            }

            // When rankInfo exists, the request pairs it with the tile key and takes precedence
            // over both later branches.
            if (rankInfo != null) {
                com.google.android.libraries.maps.gd.zzb cache = (com.google.android.libraries.maps.gd.zzb) cacheProvider.zzc();
                getMapRankRequest = new com.google.android.libraries.maps.bq.zze(tileKey, rankInfo);
            }
        }

        // Second choice: bq.zzc, used only when no rank request was built, zzl.zzv accepts the
        // request and details has a non-empty zzd.
        if (getMapRankRequest == null && zzl.zzv(getTileKeyRaw) && details != null && !details.zzd.isEmpty()) {
            com.google.android.libraries.maps.gd.zzb cache = (com.google.android.libraries.maps.gd.zzb) cacheProvider.zzc();
            getMapRankRequest = new com.google.android.libraries.maps.bq.zzc(name, tileKey);
        }
        if (getMapRankRequest == null) {
            com.google.android.libraries.maps.cf.zzd adSlot = null;
            // An ad slot is built only for an adInfo that differs from the zzc default and has bit
            // 1 of zza_6 set.
            if (!adInfo.equals(com.google.android.libraries.maps.lg.zza.zzc) && (adInfo.zza_6 & 1) != 0) {
                int valueInt;
                int valueInt2;
                int valueInt3;
                com.google.android.libraries.maps.li.zza adDetails = adInfo.zzb;
                if (adDetails == null) {
                    adDetails = com.google.android.libraries.maps.li.zza.zzf;
                }

                // Each of the three values uses its own presence bit (2, 4, 8) and is -1 when
                // unset; e.g. zza_6 = 6 takes zzc and zzd and leaves the third at -1.
                if ((adDetails.zza_6 & 2) != 0) {
                    valueInt = adDetails.zzc;
                } else {
                    valueInt = -1;
                }
                if ((adDetails.zza_6 & 4) != 0) {
                    valueInt2 = adDetails.zzd;
                } else {
                    valueInt2 = -1;
                }
                if ((adDetails.zza_6 & 8) != 0) {
                    valueInt3 = adDetails.zze;
                } else {
                    valueInt3 = -1;
                }

                com.google.android.libraries.maps.li.zzb adType = com.google.android.libraries.maps.li.zzb.zza(adDetails.zzb_5);
                // An unrecognised type number falls back to SEARCH_AD.
                if (adType == null) {
                    adType = com.google.android.libraries.maps.li.zzb.SEARCH_AD;
                }
                adSlot = new com.google.android.libraries.maps.cf.zzd(valueInt, valueInt2, valueInt3, adType.getNumber());
            }

            zzaq shape = null;
            // A shape object is created only when geometryInfo is non-null with bit 1 of zza set.
            if (geometryInfo != null && (geometryInfo.zza & 1) != 0) {
                com.google.android.libraries.maps.li.zzl geometry = geometryInfo.zzb;
                if (geometry == null) {
                    geometry = com.google.android.libraries.maps.li.zzl.zze;
                }
                java.lang.String str = geometry.zzc;

                com.google.android.libraries.maps.li.zzl.zza geometryType = com.google.android.libraries.maps.li.zzl.zza.zza(geometry.zzd);
                com.google.android.libraries.maps.li.zzl.zza resolvedType = geometryType == null ? com.google.android.libraries.maps.li.zzl.zza.POINT : geometryType;
                shape = new zzaq();
            }

            zzr regionInfo = zzl.zze(getTileKeyRaw);

            // The alias fields come from getTileRequest.zzc only when its case zzb is 5; any other
            // case reads the zzav.zzi.zzh default, and an unknown type number maps to
            // UNKNOWN_ALIAS_TYPE.
            com.google.android.libraries.maps.li.zze aliasType = com.google.android.libraries.maps.li.zze.zza((getTileRequest.zzb == 5 ? (zzav.zzi) getTileRequest.zzc : zzav.zzi.zzh).zzc);
            com.google.android.libraries.maps.li.zze resolvedAliasType = aliasType == null ? com.google.android.libraries.maps.li.zze.UNKNOWN_ALIAS_TYPE : aliasType;
            java.lang.Long l = (getTileRequest.zzb == 5 ? (zzav.zzi) getTileRequest.zzc : zzav.zzi.zzh).zzd;
            com.google.android.libraries.maps.ca.zze tileType = com.google.android.libraries.maps.ca.zze.zza(zzl.zzr(getTileKeyRaw));
            boolean requestFlag = zzl.zzf(getTileKeyRaw);
            boolean placeFlag = placeInfo.zzb;
            int requestCase = getTileRequest.zzb;
            zzl.zzl(getTileKeyRaw);
            boolean detailsFlag = details != null && details.zzi;
            zzk.zza(placeInfo.zze_2);
            com.google.android.libraries.maps.gd.zzb cache = (com.google.android.libraries.maps.gd.zzb) cacheProvider.zzc();
            // Last choice, built when neither the rank path nor the details path produced a
            // request, from the name, key, position and every optional part gathered above, each
            // of which may be null.
            getMapRankRequest = new com.google.android.libraries.maps.bq.zzb(name, tileKey, position, details, adSlot, shape, regionInfo, resolvedAliasType, l, tileType, feature, clientInfo, requestFlag, placeFlag, detailsFlag);
        }
        zzb.zza(tile.zza, tile.zze, tile.zzc, tile.zzd);
        // Whichever request was chosen is wrapped in zzo with a zero byte and passed to the
        // dispatcher stored in zza_5.
        tileDispatch.zza(new zzo((com.google.android.libraries.maps.bq.zza) getMapRankRequest, (byte) 0));
    }
}
