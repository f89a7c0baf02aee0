/*
 * Plain holder that pairs a display title with a Drawable icon in public, mutable fields.
 */
package app.squadron.handlers;

import android.graphics.drawable.Drawable;

public class NamedIcon {

    public NamedIcon (String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }
    public String title;
    public Drawable icon;
}
