package com.torvelin.cineclash.gameAdapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameActivity.QuizActivity;
import com.torvelin.cineclash.gameFragment.QuizFriendsFragment;
import com.torvelin.cineclash.gameModel.Quiz;
import com.torvelin.cineclash.mainModel.ServerRequest;
import com.torvelin.cineclash.mainModel.ServerResponse;
import com.torvelin.cineclash.mainModel.User;
import com.torvelin.cineclash.mainUtilities.RequestInterface;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**********************************************************************
 * The friends a quiz can be sent to; a tap sends the quiz to that
 * friend
 ***********************************************************************/

public class QuizFriendsAdapter extends BaseAdapter implements Filterable {

    //friends shown, and all friends for the filter
    private ArrayList<User> items;
    private ArrayList<User> allItems;
    private QuizActivity activity;
    private QuizFriendsFragment fragment;
    private LayoutInflater inflater;
    private FriendFilter filter;

    //the quiz to send
    private Quiz quiz;

    //a quiz is being sent, further taps wait for it
    private boolean sending;

    public QuizFriendsAdapter(QuizActivity activity, ArrayList<User> items,
                              QuizFriendsFragment fragment, Quiz quiz) {
        this.activity = activity;
        this.items = items;
        this.allItems = new ArrayList<>(items);
        this.fragment = fragment;
        this.quiz = quiz;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public User getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void clearData() {
        items.clear();
        allItems.clear();
        notifyDataSetChanged();
    }

    public void addItem(User user) {
        items.add(user);
        allItems.add(user);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_pick_friend, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.username = (TextView) convertView.findViewById(R.id.user_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final User friend = items.get(position);
        viewHolder.username.setText(friend.getName());

        //send the quiz to this friend
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendQuiz(friend.getName());
            }
        });

        return convertView;
    }

    private void sendQuiz(String friendName) {
        if (sending) return;

        //the quiz is gone from the phone
        if (quiz == null) {
            showAlert(activity.getString(R.string.unexpected_error));
            return;
        }
        sending = true;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        quiz.setSender(activity.getUser_2().getName());
        quiz.setReceiver(friendName);

        ServerRequest request = new ServerRequest();
        request.setOperation("sendQuiz");
        request.setQuiz(quiz);

        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                sending = false;
                ServerResponse resp = response.body();
                if (!fragment.isAdded()) return;
                //the server says whether the quiz was sent
                if (resp == null || resp.getMessage() == null) {
                    showAlert(activity.getString(R.string.unexpected_error));
                } else {
                    showAlert(resp.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                sending = false;
                if (!fragment.isAdded()) return;
                showAlert(activity.getString(R.string.connection_error));
            }
        });
    }

    @SuppressLint("InflateParams")
    private void showAlert(String message) {
        View promptsView = LayoutInflater.from(activity).inflate(R.layout.dialog_show_message, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(promptsView);
        TextView text = (TextView) promptsView.findViewById(R.id.info);
        text.setText(message);
        alertDialogBuilder
                .setPositiveButton(activity.getString(R.string.dialog_ok), null);

        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setTextColor(activity.getResources().getColor(R.color.primary));
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.cancel();
                    }
                });
            }
        });
        // show it
        alertDialog.show();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new FriendFilter();
        }
        return filter;
    }

    //keeps the friends whose name holds the typed text
    private class FriendFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<User> found = new ArrayList<>();
            String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
            for (User friend : new ArrayList<>(allItems)) {
                if (friend.getName() != null &&
                        friend.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                    found.add(friend);
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            items.clear();
            items.addAll((ArrayList<User>) results.values);
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        TextView username;
    }
}
