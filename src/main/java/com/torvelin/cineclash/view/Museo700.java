/*
 * A TextView that draws its text in the MuseoSansCyrl-700.otf face, fetched by file name from
 * FontCache. Only the constructor used for XML inflation applies it.
 */
package com.torvelin.cineclash.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torvelin.cineclash.mainUtilities.FontCache;

public class Museo700 extends TextView{
        public Museo700(Context context) {
                super(context, null);
        }

        /**
         * The one-argument constructor reaches TextView directly, and the three-argument one sets
         * no font, so both keep the default typeface. isInEditMode skips the lookup in the layout
         * preview.
         */
        public Museo700(Context context, AttributeSet attrs) {
                super(context, attrs);
                if (!isInEditMode()) {
                        createTypeface(context, attrs);
                }
        }

        public Museo700(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);
        }

        private void createTypeface(final Context context, final AttributeSet attrs) {
                final Typeface customFont = FontCache.getTypeface("MuseoSansCyrl-700.otf", context);
                setTypeface(customFont);
        }
}
