/*
 * Gives subclasses the "mysettings" preferences and a progress dialog, both created in onCreate so
 * they exist before onCreateView and onViewCreated use them. showAlert shows a message in a custom
 * layout with a single OK button tinted in the primary color.
 */
package com.torvelin.cineclash.mainFragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvelin.cineclash.R;

/**
 * Base of the app's fragments: the settings, a progress dialog and the message dialog, all ready
 * before onCreateView.
 */
public class BaseFragment extends Fragment {

    protected SharedPreferences preferences;
    protected ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getActivity().getSharedPreferences(
                "mysettings", Context.MODE_PRIVATE);
        progress = new ProgressDialog(getActivity());
        // The back key and taps outside cannot close the progress dialog, so every path that shows
        // it must dismiss it itself, including network failures.
        progress.setCancelable(false);
    }

    @SuppressLint("InflateParams")
    public void showAlert(String message) {
        // When the fragment is not attached, getActivity returns null and getString throws, so the
        // method returns without a dialog.
        if (!isAdded()) return;
        View promptsView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_show_message, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptsView);
        TextView text = (TextView) promptsView.findViewById(R.id.info);
        text.setText(message);
        // The null listener only creates the button. Its real click handler is attached in onShow.
        alertDialogBuilder
                .setPositiveButton(getString(R.string.dialog_ok), null);

        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // getButton returns the button only once the dialog is shown, so the colour and the click
        // handler are set in onShow rather than on the builder.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setTextColor(getResources().getColor(R.color.primary));
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
            }
        });
        // show it
        alertDialog.show();
    }
}
