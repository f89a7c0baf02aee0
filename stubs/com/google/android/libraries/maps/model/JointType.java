// Stand-in for the Google Maps SDK JointType constants.
package com.google.android.libraries.maps.model;

public final class JointType {
    public static final int DEFAULT = 0;
    public static final int ROUND = 2;

    private JointType() {}
}
