/*
 * Holds one fixed table of integer theme attribute ids for other code to read.
 */
package app.drawable;

public final class ResourceIds {

    /**
     * The reference is final but the elements are not, so any caller can overwrite an entry. The
     * entries carry no names, so readers rely on position.
     */
    public static final int[] themeAttributes = new int[]{
            2130968666,
            2130968669,
            2130968794,
            2130968847,
            2130968927,
            2130968929,
            2130969312,
            2130969313,
            2130969319,
            2130969337,
            2130969338,
            2130969339,
            2130969342,
            2130969343,
            2130969344,
            2130969345,
            2130969400,
            2130969421,
            2130969482,
            2130969486,
            2130969488,
            2130969523,
            2130969524,
            2130969537,
            2130969538,
            2130969539
    };

}
