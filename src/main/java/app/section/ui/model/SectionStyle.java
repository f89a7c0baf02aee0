/*
 * A plain holder of public colours and sizes plus a Drawable icon. No defaults are set, so every
 * field reads 0 or null until it is assigned.
 */
package app.section.ui.model;

import android.graphics.drawable.Drawable;

/**
 * Colours, sizes and icon of a section grid (SectionConfig.style).
 */
public class SectionStyle {

    public int sectionColor;

    public int rowColor;

    public int itemColor;

    public int backgroundColor;

    public int overlayColor;

    public int overlayAlpha;

    public int selectedColor;

    public int textColor;

    public int strokeWidth;

    public Drawable icon;

    public int borderWidth;

    public int borderRadius;

    public int padding;

    public int margin;
}
