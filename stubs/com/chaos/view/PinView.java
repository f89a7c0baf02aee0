// Stand-in for PinView (com.chaos.view.PinView): an EditText for PIN entry; the boxes it draws
// around each digit are not drawn here.
package com.chaos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PinView extends EditText {
    /**
     * PinView's own attributes are not read here; only EditText's apply.
     */
    public PinView(Context context, AttributeSet attrs) { super(context, attrs); }
}
