/*
 * A TextView that draws its text in the MuseoSansCyrl-100.otf face, fetched by file name from
 * FontCache. Only the constructor used for XML inflation applies it.
 */
package com.torvelin.cineclash.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torvelin.cineclash.mainUtilities.FontCache;

/**
 * Custom Font
 *
 */
public class Museo100 extends TextView {
    public Museo100(Context context) {
        super(context, null);
    }

    /**
     * The one-argument and three-argument constructors keep the default typeface. isInEditMode
     * skips the font lookup in the layout preview.
     */
    public Museo100(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            createTypeface(context, attrs);
        }
    }

    public Museo100(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void createTypeface(final Context context, final AttributeSet attrs) {
        final Typeface customFont = FontCache.getTypeface("MuseoSansCyrl-100.otf", context);
        setTypeface(customFont);
    }
}
