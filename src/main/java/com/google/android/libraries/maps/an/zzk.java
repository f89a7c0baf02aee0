/*
 * Declares an empty final class with no members.
 */
package com.google.android.libraries.maps.an;

public final class zzk {}
