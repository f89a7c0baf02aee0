/*
 * Holds the three push parameters and exposes them through the zzg accessors; when built through
 * zza, the null checks there keep every field non-null, which equals, hashCode and toString rely
 * on.
 */
package com.google.android.libraries.maps.an;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.maps.il.zzcv;

import app.obrodex.format.StringFormatter;

/**
 * Value class used for holding parameters needed to push a fragment to the fragment stack
 */
public final class zzb extends zzg {
   private final Fragment zza;
   private final zze zzb;
   private final zzcv<zzf> zzc;

  public zzb(Fragment fragment, zze fragmentTag, zzcv<zzf> fragmentSearchTags) {
    this.zza = fragment;
    this.zzb = fragmentTag;
    this.zzc = fragmentSearchTags;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any zzg, not only zzb, so a value of another zzg subclass compares equal when all
    // three accessors return equal objects.
    if (o instanceof zzg) {
      zzg other = (zzg) o;
      if (zza.equals(other.zza()) && zzb.equals(other.zzb()) && zzc.equals(other.zzc())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // 0xf4243 is 1000003; each step multiplies by it and XORs in the next field's hash, with int
    // overflow simply wrapping.
    return ((zza.hashCode() ^ 0xf4243) * 1000003 ^ zzb.hashCode()) * 1000003 ^ zzc.hashCode();
  }

  @Override
  public final String toString() {
    String fragment = String.valueOf(zza);
    String fragmentTag = String.valueOf(zzb);
    String fragmentSearchTags = String.valueOf(zzc);
    // The builder size is the three value lengths plus 64 for the fixed labels, e.g. lengths 10, 8
    // and 2 give 84.
    int capacity = fragment.length() + 64;
    int capacityWithTag = fragmentTag.length() + capacity;
    return StringFormatter.appendThreeStrings(
        StringFormatter.newBuilderFourStrings(fragmentSearchTags.length() + capacityWithTag,
            "PushFragmentParams{fragment=", fragment, ", fragmentTag=", fragmentTag),
        ", fragmentSearchTags=", fragmentSearchTags, "}");
  }

  @Override
  public final Fragment zza() {
    return zza;
  }

  @Override
  public final zze zzb() {
    return zzb;
  }

  @Override
  public final zzcv<zzf> zzc() {
    return zzc;
  }
}
