package com.google.android.libraries.maps.an;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.maps.il.zzcv;

/**
 * Class representing shared parameters for pushing a fragment to the fragment stack
 */
public abstract class zzg {
  /**
   * Abstract parameter set for one push: the fragment, its zze tag and the search tags.
   */
  public abstract Fragment zza();
  public abstract zze zzb();
  public abstract zzcv<zzf> zzc();
}
