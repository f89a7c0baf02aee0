/*
 * A custom View whose two constructors hand the context and optional attributes straight to View.
 */
package app.squadron.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ListAdapterDSHistory$DotCircle extends View {

    public ListAdapterDSHistory$DotCircle(Context context) {
        super(context);
    }

    public ListAdapterDSHistory$DotCircle(Context context,
                                          @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Drawing starts with the superclass's onDraw.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        throw null;
    }
}
