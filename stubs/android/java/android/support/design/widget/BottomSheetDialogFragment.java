/*
 * A small stand-in for the design library's
 * android.support.design.widget.BottomSheetDialogFragment, written for this app because no
 * registry serves that library. It holds only what this app uses: a support DialogFragment whose
 * dialog shows the fragment's view across the bottom of the screen.
 */
package android.support.design.widget;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

public class BottomSheetDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This stub gives a plain Dialog with no dragging; the library gives a draggable
        // BottomSheetDialog.
        Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // At the bottom, on the theme's plain background instead of the inset dialog frame
        Window window = dialog.getWindow();
        if (window != null) {
            TypedValue background = new TypedValue();
            if (dialog.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground,
                    background, true)
                    && background.type >= TypedValue.TYPE_FIRST_COLOR_INT
                    && background.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                window.setBackgroundDrawable(new ColorDrawable(background.data));
            }
            window.setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog frame sets its own size once it has content, so the width is set after that
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
