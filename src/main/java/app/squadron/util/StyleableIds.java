/*
 * Fixed int arrays of attribute IDs, each listed in ascending order. final fixes only the array
 * reference, so a write to an element changes it for every reader.
 */
package app.squadron.util;

public final class StyleableIds {

    /**
     * Begins with the same two values as baseAttrs, hintBackgroundAttrs and backgroundAttrs.
     */
    public static final int[] hintAttrs = new int[]{
        16842753,
        16842788,
        16843088,
        2130968886
    };

    public static final int[] customOnlyAttrs = new int[]{
        2130968887
    };

    /**
     * Both this array and backgroundAttrs have 15 entries: this one adds the third value from
     * hintAttrs, and backgroundAttrs has 2130968993 in its place.
     */
    public static final int[] hintBackgroundAttrs = new int[]{
        16842753,
        16842788,
        16842964,
        16843088,
        16843110,
        2130968835,
        2130968888,
        2130969243,
        2130969244,
        2130969246,
        2130969252,
        2130969255,
        2130969257,
        2130969485,
        2130969540
    };

    public static final int[] textAttrs = new int[]{
        16843087
    };

    /**
     * These two values open three of the larger arrays.
     */
    public static final int[] baseAttrs = new int[]{
        16842753,
        16842788
    };

    public static final int[] backgroundAttrs = new int[]{
        16842753,
        16842788,
        16842964,
        16843110,
        2130968835,
        2130968888,
        2130969093,
        2130969243,
        2130969244,
        2130969246,
        2130969252,
        2130969255,
        2130969257,
        2130969485,
        2130969540
    };

    public static final int[] extraAttrs = new int[]{
        16843041,
        2130968825
    };
}
