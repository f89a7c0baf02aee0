// Stand-in for the Google Maps SDK PatternItem: one step of a line pattern, with its length.
package com.google.android.libraries.maps.model;

public class PatternItem {
    public final float length;

    PatternItem(float length) { this.length = length; }
}
