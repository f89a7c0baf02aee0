/*
 * Collects a fragment, a zze tag and a zzcv of zzf search tags through chained setters, then
 * builds an immutable zzb from them; setters reject null at once, and zza() rejects any property
 * that was never set.
 */
package com.google.android.libraries.maps.an;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.maps.il.zzcv;

/**
 * Builder implementation that checks every property is set before creating a {@link zzb}.
 */
public final class zza extends zzj {
  private Fragment zza;
  private zze zzb;
  private zzcv<zzf> zzc;

  @Override
  public final zzg zza() {
    // Names of unset properties are appended in field order, e.g. with only the fragment set the
    // message is "Missing required properties: fragmentTag fragmentSearchTags".
    String missing = "";
    if (zza == null) {
      missing += " fragment";
    }
    if (zzb == null) {
      missing += " fragmentTag";
    }
    if (zzc == null) {
      missing += " fragmentSearchTags";
    }
    if (!missing.isEmpty()) {
      throw new IllegalStateException((String.valueOf("Missing required properties:")
          .concat(String.valueOf(missing))));
    }
    return new zzb(zza, zzb, zzc);
  }

  @Override
  public final zzj zza(Fragment fragment) {
    // Because each setter refuses null, a null field at build time can only mean that setter was
    // never called.
    if (fragment == null) {
      throw new NullPointerException("Null fragment");
    }
    this.zza = fragment;
    return this;
  }

  @Override
  public final zzj zza(zze fragmentTag) {
    if (fragmentTag == null) {
      throw new NullPointerException("Null fragmentTag");
    }
    this.zzb = fragmentTag;
    return this;
  }

  @Override
  public final zzj zza(
      zzcv<zzf> fragmentSearchTags) {
    if (fragmentSearchTags == null) {
      throw new NullPointerException("Null fragmentSearchTags");
    }
    this.zzc = fragmentSearchTags;
    return this;
  }
}
