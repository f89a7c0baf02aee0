// Stand-in for the Google Maps SDK Dash pattern item.
package com.google.android.libraries.maps.model;

public final class Dash extends PatternItem {
    public Dash(float length) { super(length); }
}
