// Stand-in for an internal of the Google Maps SDK that app/obrodex/format/StringFormatter.kt names:
// zzau.zzg converts one value.
package com.google.android.libraries.maps.lv;

public final class zzau {
    public interface zzg {
        Object zza(Object value);
    }
}
