/*
 * Bottom sheet offering three actions on one saved quiz, identified by the "quiz_id" argument:
 * editing it, sending it or deleting it. onCreateView binds the four clickable views, and
 * onViewCreated then reads the host activity and the argument, so onClick relies on both having
 * run. Edit and send open QuizActivity with the same id, and send adds a "type" extra of "send".
 * Delete removes the quiz through the shared database helper and asks the host's custom quiz list
 * to reload.
 */
package com.torvelin.cineclash.gameFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.torvelin.cineclash.DbOpenHelper;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameActivity.QuizActivity;
import com.torvelin.cineclash.gameActivity.QuizListActivity;

public class BottomSheetCustomQuiz extends BottomSheetDialogFragment implements View.OnClickListener{

    private DbOpenHelper dbOpenHelper;
    /**
     * Cast from getActivity(), so showing this sheet from any other activity throws
     * ClassCastException in onViewCreated.
     */
    private QuizListActivity activity;
    private ImageButton cancel;
    private RelativeLayout edit, delete, send;
    /**
     * Stays 0 when the sheet is shown without arguments, and every action then passes that 0 on.
     */
    private int quizId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bottom_sheet_custom_quiz, container, false);

        cancel = (ImageButton) rootView.findViewById(R.id.cancel);
        edit = (RelativeLayout) rootView.findViewById(R.id.edit_quiz);
        send = (RelativeLayout) rootView.findViewById(R.id.send_quiz);
        delete = (RelativeLayout) rootView.findViewById(R.id.remove_quiz);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = (QuizListActivity) getActivity();
        dbOpenHelper = DbOpenHelper.getInstance(activity);

        cancel.setOnClickListener(this);
        edit.setOnClickListener(this);
        send.setOnClickListener(this);
        delete.setOnClickListener(this);

        if (getArguments() != null) {
            quizId = getArguments().getInt("quiz_id");
        }
    }

    @Override
    public void onClick(View view) {
        // Every branch dismisses the sheet before acting, so the sheet closes whichever action
        // runs.
        if (view == cancel) {
            dismiss();
        }
        if (view == edit) {
            dismiss();
            Bundle bundle = new Bundle();
            bundle.putInt("quiz_id", quizId);
            Intent intent = new Intent(activity, QuizActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);

        }
        if (view == delete) {
            dismiss();
            dbOpenHelper.deleteQuiz(quizId);
            // The list fragment is refreshed only when the host has one and it is currently
            // attached.
            if (activity.getCustomQuizFragment() != null && activity.getCustomQuizFragment().isAdded()) {
                activity.getCustomQuizFragment().onRefresh();
            }

        }
        if (view == send) {
            dismiss();

            Bundle bundle = new Bundle();
            bundle.putInt("quiz_id", quizId);
            // This extra is the only difference between this launch and the edit launch above.
            bundle.putString("type", "send");

            Intent intent = new Intent(activity, QuizActivity.class);
            intent.putExtras(bundle);

            activity.startActivity(intent);
        }
    }
}
