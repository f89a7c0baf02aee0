// Stand-in for the Google Maps SDK Gap pattern item.
package com.google.android.libraries.maps.model;

public final class Gap extends PatternItem {
    public Gap(float length) { super(length); }
}
