package com.torvelin.cineclash.gameAdapter;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameActivity.ChallengeActivity;
import com.torvelin.cineclash.gameFragment.ChallengeFriendsFragment;
import com.torvelin.cineclash.gameFragment.ChallengeQuestionFragment;
import com.torvelin.cineclash.mainModel.User;

import java.util.ArrayList;
import java.util.Locale;

/**********************************************************************
 * The friends the user can challenge; a tap starts the challenge
 * with that friend
 ***********************************************************************/

public class ChallengeFriendsAdapter extends BaseAdapter implements Filterable {

    //friends shown, and all friends for the filter
    private ArrayList<User> items;
    private ArrayList<User> allItems;
    private ChallengeActivity activity;
    private ChallengeFriendsFragment fragment;
    private LayoutInflater inflater;
    private FriendFilter filter;

    public ChallengeFriendsAdapter(ChallengeActivity activity, ArrayList<User> items,
                                   ChallengeFriendsFragment fragment) {
        this.activity = activity;
        this.items = items;
        this.allItems = new ArrayList<>(items);
        this.fragment = fragment;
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

        //challenge this friend
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startChallenge(friend.getName(), view);
            }
        });

        return convertView;
    }

    private void startChallenge(String friendName, View view) {
        if (!fragment.isAdded()) return;

        //close the keyboard of the search field
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        Bundle bundle = new Bundle();
        bundle.putString("friendName", friendName);
        Fragment questionFragment = new ChallengeQuestionFragment();
        questionFragment.setArguments(bundle);

        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.content_frame, questionFragment, "challengeQuestion");
        ft.addToBackStack(null);
        ft.commit();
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
