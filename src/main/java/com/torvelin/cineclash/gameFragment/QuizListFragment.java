/*
 * Fetches the user's quizzes from the server with a "getQuizList" request and merges them with
 * quizzes stored locally. The merged result is a flat list in which a header string comes before
 * each non-empty group of Quiz objects. A progress bar stays visible from the request until any
 * reply or failure. If the server fails or returns no body, only the local quizzes are gathered,
 * under their own header.
 */
package com.torvelin.cineclash.gameFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.torvelin.cineclash.DbOpenHelper;
import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameActivity.GameActivity;
import com.torvelin.cineclash.gameModel.Quiz;
import com.torvelin.cineclash.mainFragment.BaseFragment;
import com.torvelin.cineclash.mainModel.ServerRequest;
import com.torvelin.cineclash.mainModel.ServerResponse;
import com.torvelin.cineclash.mainModel.User;
import com.torvelin.cineclash.mainUtilities.RequestInterface;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QuizListFragment extends BaseFragment implements View.OnClickListener {
    private GameActivity activity;
    private AbsListView quizList;
    /**
     * Holds the quizzes read from the local database on the most recent response.
     */
    private ArrayList<Quiz> quizes;
    /**
     * Meant to mix header strings and Quiz objects in one list.
     */
    private ArrayList<Object> listItems;
    private DbOpenHelper dbOpenHelper;
    private ProgressBar progressBar;
    private FloatingActionButton addQuiz;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_quiz_list, container, false);
        quizList = (AbsListView) rootView.findViewById(R.id.quiz_list);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        addQuiz = (FloatingActionButton) rootView.findViewById(R.id.add_quiz);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (GameActivity) getActivity();
        activity.setTitle(getString(R.string.my_quizzes));

        // The application context is passed so the database helper does not hold on to the
        // activity.
        dbOpenHelper = DbOpenHelper.getInstance(activity.getApplicationContext());

        addQuiz.setOnClickListener(this);

        quizes = new ArrayList<>();
        listItems = new ArrayList<>();

        getQuizList();
    }

    /**
     * Creates a new Retrofit client for each call and identifies the user by the stored "name"
     * preference, or an empty string if none is stored.
     */
    public void getQuizList() {
        progressBar.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        User user = new User();
        user.setName(preferences.getString("name", ""));
        ServerRequest request = new ServerRequest();
        request.setOperation("getQuizList");
        request.setUser(user);
        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                progressBar.setVisibility(View.GONE);
                // Fallback path: with no usable server reply, only local quizzes are collected,
                // under the "My quiz list" header, and nothing is added when the local table is
                // empty.
                if (resp == null || resp.getResult().equals("failure")) {
                    ArrayList<Object> objects = new ArrayList<>();
                    quizes = dbOpenHelper.getQuizes();
                    if (quizes.size() > 0) {
                        objects.add("My quiz list");
                        for (int i = 0; i < quizes.size(); i++)
                            objects.add(quizes.get(i));
                    }
                }
                // Server quizzes come first under "Active quizzes", then local ones under "My quiz
                // list"; a group with no quizzes gets no header.
                if (resp != null && resp.getResult().equals("success") && isAdded()) {
                    ArrayList<Object> objects = new ArrayList<>();
                    // With 2 server quizzes and 3 local ones the list holds 7 entries: header, 2
                    // quizzes, header, 3 quizzes.
                    ArrayList<Quiz> quizzes = resp.getQuizzes();
                    if (quizzes.size() > 0) {
                        objects.add("Active quizzes");
                        for (int i = 0; i < quizzes.size(); i++)
                            objects.add(quizzes.get(i));
                    }
                    quizes = dbOpenHelper.getQuizes();
                    if (quizes.size() > 0) {
                        objects.add("My quiz list");
                        for (int i = 0; i < quizes.size(); i++)
                            objects.add(quizes.get(i));
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // A network or parsing failure shows the generic error, but only while the
                // fragment is attached.
                if (isAdded()) showAlert(getString(R.string.unexpected_error));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == addQuiz) {
        }
    }
}
