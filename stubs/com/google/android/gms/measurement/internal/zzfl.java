// Stand-in for the Firebase measurement internal zzfl, as app/obrodex/format/StringFormatter.kt
// calls it: zzat().zzb().zza(message) writes the message to the log.
package com.google.android.gms.measurement.internal;

import android.util.Log;

public class zzfl {
    public Messages zzat() { return new Messages(); }

    public static class Messages {
        public Sink zzb() { return new Sink(); }
    }

    public static class Sink {
        public void zza(String message) { Log.d("FA", String.valueOf(message)); }
    }
}
