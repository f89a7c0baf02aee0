package com.google.android.libraries.maps.an;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.libraries.maps.ij.zzae;

/**
 * Utility class to safely locate the top Fragment that a caller should operate on.
 */
public final class zzc {

  private final FragmentManager zza;

  /**
   * Constructs the locator for the given activity.
   */
  public zzc(FragmentActivity fragmentActivity) {
    this.zza = fragmentActivity.getSupportFragmentManager();
  }

  /**
   * Looks up by the tag string zzc held by the zze value.
   */
  private Fragment zza(zze fragmentTag) {
    return zza.findFragmentByTag(fragmentTag.zzc);
  }

  /**
   * Get the fragment on top of the stack, may be null.
   */
  public Fragment zza() {
    String activeFragmentName = zzb();

    // Matched on the name's suffix, so a back stack entry named with a prefix before the tag still
    // resolves.
    if (activeFragmentName.endsWith(zze.ACTIVITY_FRAGMENT.zzc)) {
      return zza(zze.ACTIVITY_FRAGMENT);
    }

    if (activeFragmentName.endsWith(zze.DIALOG_FRAGMENT.zzc)) {
      return zza(zze.DIALOG_FRAGMENT);
    }

    // Also returned for an empty back stack or an unnamed top entry, since the name is then the
    // empty string.
    return null;
  }

  /**
   * Returns the top back stack entry's name or empty string if it is unnamed.
   */
  public String zzb() {
    FragmentManager.BackStackEntry topBackStackEntry = zzc();
    String topFragmentName = "";

    // Both checks are needed: an empty back stack yields no entry, and an entry may have a null
    // name.
    if (topBackStackEntry != null && topBackStackEntry.getName() != null) {
      topFragmentName = zzae.zza(topBackStackEntry.getName());
    }

    return topFragmentName;
  }

  /**
   * Returns the top BackStackEntry on the FragmentManager's back stack.
   */
  public FragmentManager.BackStackEntry zzc() {
    int backStackEntryCount = zza.getBackStackEntryCount();
    // The newest entry is at the last index; returns null when the stack is empty.
    return (backStackEntryCount > 0)
        ? zza.getBackStackEntryAt(0 + backStackEntryCount - 1)
        : null;
  }
}
