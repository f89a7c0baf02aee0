/*
 * Builds rounded-rectangle drawables: cornerRadii expands four corner radii into the eight-value
 * array that createRoundedDrawable passes to GradientDrawable. logException prints a stack trace
 * only in debug mode.
 */
package app.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorInt;

public final class DrawableUtils {

    /**
     * Each corner appears twice, as its x and y radius, in the order top-left, top-right,
     * bottom-right, bottom-left. For example, (4, 0, 0, 4) gives {4,4,0,0,0,0,4,4}.
     */
    public static float[] cornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        return new float[]{
                topLeft, topLeft,
                topRight, topRight,
                bottomRight, bottomRight,
                bottomLeft, bottomLeft
        };
    }

    public static Drawable createRoundedDrawable(int strokeWidth, @ColorInt int strokeColor,
                                                 @ColorInt int backgroundColor,
                                                 float[] cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setCornerRadii(cornerRadius);
        drawable.setColor(backgroundColor);
        return drawable;
    }

    /**
     * When isDebug is false nothing is thrown, so the catch never runs and the exception is
     * dropped without output.
     */
    public static void logException(boolean isDebug, Exception e) {
        try {
            if (isDebug) {
                throw e;
            }
        } catch (Exception ex) {
            // Log the exception
            ex.printStackTrace();
        }
    }
}
