/*
 * A small stand-in for the support library's android.support.v4.content.ContextCompat, written
 * for this app because no registry serves that library. It holds only the member this app calls.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Build;

public class ContextCompat {

    /**
     * The colour of a colour resource, in the context's theme where the platform supports it.
     */
    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(id);
        }
        return context.getResources().getColor(id);
    }
}
