/*
 * Abstract chained builder for zzg: three setters each return the builder, and zza() produces the
 * finished value.
 */
package com.google.android.libraries.maps.an;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.maps.il.zzcv;

/**
 * Builder for {@link zzg}.
 */
public abstract class zzj {
  public abstract zzg zza();
  public abstract zzj zza(Fragment fragment);
  public abstract zzj zza(zze fragmentTag);
  public abstract zzj zza(
      zzcv<zzf> fragmentSearchTags);
}
