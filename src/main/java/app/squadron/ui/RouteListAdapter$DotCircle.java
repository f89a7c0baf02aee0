/*
 * A View subclass built from a context whose onDraw runs the base drawing and then throws instead
 * of drawing anything.
 */
package app.squadron.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class RouteListAdapter$DotCircle extends View {
    public RouteListAdapter$DotCircle(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        throw null;
    }
}
