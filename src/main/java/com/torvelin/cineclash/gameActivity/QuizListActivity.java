/*
 * Shows three lists of quizzes under three tab buttons: quizzes received from friends that can
 * still be played, quizzes the user made and keeps on the device, and finished quizzes fetched
 * from the server. The activity adds all three list fragments to one frame and switches between
 * them by showing one and hiding the other two. It saves the chosen tab so the same tab comes back
 * after the activity is recreated. Each list extends a shared base that owns the list view, the
 * empty message, the progress bar and the backing quiz list. The two server lists send the base
 * request with their own operation name and filter the answer through an overridable keep check,
 * while the custom list reads the local database. The fragments get the signed-in user name from
 * the activity, which reads it from shared preferences.
 */
package com.torvelin.cineclash.gameActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.DbOpenHelper;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameAdapter.FinishedQuizAdapter;
import com.torvelin.cineclash.gameFragment.BottomSheetCustomQuiz;
import com.torvelin.cineclash.gameModel.Quiz;
import com.torvelin.cineclash.mainModel.ServerRequest;
import com.torvelin.cineclash.mainModel.ServerResponse;
import com.torvelin.cineclash.mainModel.User;
import com.torvelin.cineclash.mainUtilities.RequestInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**********************************************************************
 * The quiz lists: quizzes received and still active, the user's own
 * quizzes, and the finished quizzes. Tabs on top pick the list.
 ***********************************************************************/

public class QuizListActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Tab indices: currentTab holds one of them and is saved under "tab", and showTab compares
     * against each to pick the visible fragment and the highlighted button.
     */
    private static final int TAB_ACTIVE = 0;
    private static final int TAB_MINE = 1;
    private static final int TAB_FINISHED = 2;

    private SharedPreferences preferences;
    private Button tabActive, tabMine, tabFinished;
    private int currentTab;

    /**
     * Set in onCreate, either newly created or looked up by tag after recreation, so the tags used
     * in add and in findFragmentByTag must match.
     */
    private ActiveQuizFragment activeQuizFragment;
    private CustomQuizFragment customQuizFragment;
    private FinishedQuizFragment finishedQuizFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_list);
        setTitle("Quizzes");

        preferences = getSharedPreferences("mysettings", Context.MODE_PRIVATE);

        tabActive = (Button) findViewById(R.id.tab_active);
        tabMine = (Button) findViewById(R.id.tab_my_quizzes);
        tabFinished = (Button) findViewById(R.id.tab_finished);
        tabActive.setOnClickListener(this);
        tabMine.setOnClickListener(this);
        tabFinished.setOnClickListener(this);

        //the three lists stay added, only the chosen one is shown
        FragmentManager fm = getSupportFragmentManager();
        // On recreation the fragment manager restores the three fragments itself, so adding them
        // again would put duplicates into the frame; that is why they are only looked up by tag in
        // the else branch.
        if (savedInstanceState == null) {
            activeQuizFragment = new ActiveQuizFragment();
            customQuizFragment = new CustomQuizFragment();
            finishedQuizFragment = new FinishedQuizFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.quiz_list_frame, activeQuizFragment, "activeQuizzes");
            ft.add(R.id.quiz_list_frame, customQuizFragment, "customQuizzes");
            ft.add(R.id.quiz_list_frame, finishedQuizFragment, "finishedQuizzes");
            ft.commit();
            currentTab = TAB_ACTIVE;
        } else {
            activeQuizFragment = (ActiveQuizFragment) fm.findFragmentByTag("activeQuizzes");
            customQuizFragment = (CustomQuizFragment) fm.findFragmentByTag("customQuizzes");
            finishedQuizFragment = (FinishedQuizFragment) fm.findFragmentByTag("finishedQuizzes");
            // Falls back to the active tab if the saved bundle has no "tab" entry.
            currentTab = savedInstanceState.getInt("tab", TAB_ACTIVE);
        }

        // Runs in both branches, so after recreation the restored fragments' visibility and the
        // button colours again match currentTab.
        showTab(currentTab);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate so the user returns to the same tab after rotation or process
        // recreation.
        outState.putInt("tab", currentTab);
    }

    @Override
    public void onClick(View view) {
        // The three ifs are independent, but the buttons are distinct views, so at most one of
        // them matches.
        if (view == tabActive) {
            showTab(TAB_ACTIVE);
        }
        if (view == tabMine) {
            showTab(TAB_MINE);
        }
        if (view == tabFinished) {
            showTab(TAB_FINISHED);
        }
    }

    //show the list of this tab and mark its button
    private void showTab(int tab) {
        // All three show/hide calls go into one transaction. For example, tab 2 shows the finished
        // list and hides the active and custom lists in a single commit.
        currentTab = tab;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        showOrHide(ft, activeQuizFragment, tab == TAB_ACTIVE);
        showOrHide(ft, customQuizFragment, tab == TAB_MINE);
        showOrHide(ft, finishedQuizFragment, tab == TAB_FINISHED);
        ft.commit();

        markTab(tabActive, tab == TAB_ACTIVE);
        markTab(tabMine, tab == TAB_MINE);
        markTab(tabFinished, tab == TAB_FINISHED);
    }

    private void showOrHide(FragmentTransaction ft, Fragment fragment, boolean show) {
        // A fragment not found by tag after recreation stays null and is skipped, so show or hide
        // is never called with null.
        if (fragment == null) return;
        if (show) {
            ft.show(fragment);
        } else {
            ft.hide(fragment);
        }
    }

    private void markTab(Button tab, boolean selected) {
        // The selected tab gets the accent colour and every other tab gets white.
        tab.setTextColor(getResources().getColor(selected ? R.color.accent : android.R.color.white));
    }

    //the user's own quizzes
    public CustomQuizFragment getCustomQuizFragment() {
        // Returns the instance created or looked up in onCreate; it can be null if the tag lookup
        // found nothing.
        return customQuizFragment;
    }

    //the signed in user
    public User getCurrentUser() {
        // Builds a new User holding only the stored name on each call; the name is an empty string
        // when none has been saved.
        User user = new User();
        user.setName(preferences.getString("name", ""));
        return user;
    }

    /**********************************************************************
     * A tab's list of quizzes, with a message in place of an empty list
     ***********************************************************************/
    public abstract static class QuizSectionFragment extends Fragment {

        /**
         * Bound in onCreateView; the subclasses use them in onViewCreated, which runs after it, to
         * attach adapters and listeners.
         */
        protected ListView quizList;
        protected TextView emptyText;
        protected ProgressBar progressBar;
        protected Button newQuiz;
        /**
         * Final and shared with each subclass's adapter, so code must change its contents in place
         * with clear and add rather than replace it, or the adapter would keep showing the old
         * list.
         */
        protected final ArrayList<Quiz> quizzes = new ArrayList<>();
        /**
         * Left for each subclass to set in onViewCreated; showQuizzes calls it without a null
         * check, so it must be set before any refresh.
         */
        protected BaseAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_quiz_section, container, false);
            quizList = (ListView) rootView.findViewById(R.id.quiz_section_list);
            emptyText = (TextView) rootView.findViewById(R.id.quiz_section_empty);
            progressBar = (ProgressBar) rootView.findViewById(R.id.quiz_section_progress);
            newQuiz = (Button) rootView.findViewById(R.id.new_quiz);
            return rootView;
        }

        //shows the quizzes, or the message when there are none
        protected void showQuizzes(String message) {
            // Notifies the adapter first so the rows match the list contents, then shows the
            // message only when the list is empty.
            adapter.notifyDataSetChanged();
            if (quizzes.isEmpty()) {
                emptyText.setText(message);
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
        }

        //the quizzes of the server's answer that this list shows
        protected boolean keep(Quiz quiz) {
            // The base keeps every quiz; ActiveQuizFragment overrides this to keep only status 0.
            return true;
        }

        //lists the user's quizzes that the server gives for this operation
        protected void requestQuizzes(String operation, final String emptyMessage) {
            // Stays visible until one of the two callbacks hides it.
            progressBar.setVisibility(View.VISIBLE);

            // A new Retrofit instance with a Gson converter is built for each request, against the
            // server URL from Constants.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.SERVER_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            RequestInterface requestInterface = retrofit.create(RequestInterface.class);

            ServerRequest request = new ServerRequest();
            request.setOperation(operation);
            // Casts the host, so these fragments must be hosted by QuizListActivity.
            request.setUser(((QuizListActivity) getActivity()).getCurrentUser());

            Call<ServerResponse> response = requestInterface.operation(request);
            response.enqueue(new Callback<ServerResponse>() {
                @Override
                public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                    // The answer can arrive after the fragment has been detached; returning then
                    // keeps it from touching views of a removed layout or calling getString, which
                    // throws when the fragment is not attached.
                    if (!isAdded()) return;
                    progressBar.setVisibility(View.GONE);
                    ServerResponse resp = response.body();
                    // Cleared before refilling, so an error answer or an empty answer leaves the
                    // empty message on screen instead of the previous rows.
                    quizzes.clear();
                    // Quizzes are added only when there is a body, the result is "success" and the
                    // quiz list is present; otherwise the list stays empty and the tab's own
                    // emptyMessage is shown.
                    if (resp != null && resp.getResult().equals("success") && resp.getQuizzes() != null) {
                        for (Quiz quiz : resp.getQuizzes()) {
                            if (keep(quiz)) {
                                quizzes.add(quiz);
                            }
                        }
                    }
                    showQuizzes(emptyMessage);
                }

                @Override
                public void onFailure(Call<ServerResponse> call, Throwable t) {
                    if (!isAdded()) return;
                    progressBar.setVisibility(View.GONE);
                    quizzes.clear();
                    // On a network failure the connection error text replaces the tab's empty
                    // message.
                    showQuizzes(getString(R.string.connection_error));
                }
            });
        }
    }

    /**********************************************************************
     * Quizzes friends sent to the user that are still to be played
     ***********************************************************************/
    public static class ActiveQuizFragment extends QuizSectionFragment {

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // true makes the rows show the sender instead of a question count.
            adapter = new QuizRowAdapter(getActivity(), quizzes, true);
            quizList.setAdapter(adapter);

            //play the quiz
            quizList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // Indexes quizzes directly, which works because the adapter is backed by this
                    // same list.
                    bundle.putInt("quiz_id", quizzes.get(position).getId());
                    // The quiz id together with type "play" tells QuizActivity to play the quiz
                    // rather than make a new one.
                    bundle.putString("type", "play");
                    Intent intent = new Intent(getActivity(), QuizActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();

            //a played quiz leaves the list
            getQuizList();
        }

        public void getQuizList() {
            requestQuizzes("getQuizList", "No quizzes from friends yet");
        }

        // only the active ones (status 0) can still be played
        @Override
        protected boolean keep(Quiz quiz) {
            // Status 0 is active in Quiz's scheme, so finished (1) and declined (2) quizzes are
            // dropped from this tab.
            return quiz.getStatus() == 0;
        }
    }

    /**********************************************************************
     * The quizzes the user made, kept on the phone
     ***********************************************************************/
    public static class CustomQuizFragment extends QuizSectionFragment implements View.OnClickListener {

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // false makes the rows show the question count instead of a sender.
            adapter = new QuizRowAdapter(getActivity(), quizzes, false);
            quizList.setAdapter(adapter);

            // The new quiz button is made visible only in this tab.
            newQuiz.setVisibility(View.VISIBLE);
            newQuiz.setOnClickListener(this);

            //edit, send or delete the quiz
            quizList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // The bottom sheet receives only the quiz id and is shown on the activity's
                    // support fragment manager under the tag "customQuiz".
                    bundle.putInt("quiz_id", quizzes.get(position).getId());
                    BottomSheetCustomQuiz bottomSheet = new BottomSheetCustomQuiz();
                    bottomSheet.setArguments(bundle);
                    bottomSheet.show(getActivity().getSupportFragmentManager(), "customQuiz");
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();

            //a quiz may have been made or edited meanwhile
            onRefresh();
        }

        //list the quizzes again from the database
        public void onRefresh() {
            // A synchronous local read with no progress bar; the contents are replaced in place
            // because the adapter holds this list.
            quizzes.clear();
            quizzes.addAll(DbOpenHelper.getInstance(getActivity()).getQuizes());
            showQuizzes("You have not made a quiz yet");
        }

        @Override
        public void onClick(View view) {

            //make a new quiz
            if (view == newQuiz) {
                // Starts QuizActivity with no extras, unlike the play path, which passes quiz_id
                // and type.
                Intent intent = new Intent(getActivity(), QuizActivity.class);
                startActivity(intent);
            }
        }
    }

    /**********************************************************************
     * Quizzes sent by or to the user that are finished or declined
     ***********************************************************************/
    public static class FinishedQuizFragment extends QuizSectionFragment {

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // This adapter gets the activity, the shared quiz list and the fragment, unlike the
            // other two tabs, which use QuizRowAdapter.
            adapter = new FinishedQuizAdapter((QuizListActivity) getActivity(), quizzes, this);
            quizList.setAdapter(adapter);
        }

        @Override
        public void onResume() {
            super.onResume();

            //a friend may have finished a quiz meanwhile
            getFinishedQuizList();
        }

        public void getFinishedQuizList() {
            // Sends the base request with no keep override, so every quiz in the answer is listed.
            requestQuizzes("getFinishedQuizzes", "No finished quizzes yet");
        }
    }

    /**********************************************************************
     * A quiz row: its title, and who sent it or how many questions it has
     ***********************************************************************/
    private static class QuizRowAdapter extends ArrayAdapter<Quiz> {

        /**
         * The same list passed to super, so the base ArrayAdapter and getView read the same data.
         */
        private List<Quiz> items;
        private LayoutInflater inflater;

        //received quizzes name their sender
        private boolean received;

        QuizRowAdapter(Context context, List<Quiz> items, boolean received) {
            super(context, R.layout.list_item_quiz_row, items);
            this.items = items;
            this.received = received;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view; its two TextViews are
            // cached in a ViewHolder on the view's tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_quiz_row, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.quizName = (TextView) convertView.findViewById(R.id.quiz_name);
                viewHolder.info = (TextView) convertView.findViewById(R.id.quiz_info);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Quiz quiz = items.get(position);
            viewHolder.quizName.setText(quiz.getTitle());
            if (received) {
                viewHolder.info.setText("Sent by: " + quiz.getSender());
            } else {
                // Missing questions count as zero; for example, a quiz with three questions shows
                // "3 questions".
                int count = quiz.getQuestions() == null ? 0 : quiz.getQuestions().size();
                viewHolder.info.setText(count + " questions");
            }
            return convertView;
        }

        private class ViewHolder {
            TextView quizName, info;
        }
    }
}
