/*
 * A plain custom View created from a Context alone, whose drawing hands the canvas to the base
 * View's onDraw first.
 */
package app.squadron.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class BelvaDorListAdapter$DotCircle extends View {

    public BelvaDorListAdapter$DotCircle(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        throw null;
    }
}
