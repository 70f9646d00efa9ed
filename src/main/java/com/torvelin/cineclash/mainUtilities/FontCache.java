/*
 * Loads each asset typeface on its first request and hands back the kept object for later requests
 * with the same file name.
 */
package com.torvelin.cineclash.mainUtilities;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Fonts from the assets, each loaded once and kept by its file name.
 */
public class FontCache {

    private static HashMap<String, Typeface> fontCache = new HashMap<>();

    public static synchronized Typeface getTypeface(String name, Context context) {
        Typeface typeface = fontCache.get(name);

        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                // On failure null is returned and nothing is stored, so a later call for that name
                // tries the asset again.
                return null;
            }
            fontCache.put(name, typeface);
        }

        return typeface;
    }
}
