/*
 * A small stand-in for the design library's android.support.design.widget.FloatingActionButton,
 * written for this app because no registry serves that library. It holds only what this app
 * uses: an ImageButton that layouts can declare.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * No round shaded background, unlike the library's.
 */
public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
