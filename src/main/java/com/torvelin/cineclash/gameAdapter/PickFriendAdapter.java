/*
 * Base adapter for a friend list that can be filtered by typed text, leaving the tap action to
 * each subclass. It keeps the shown list, which is the caller's own list changed in place, and a
 * full copy that the filter matches against. clearData and addItem change both lists so the copy
 * stays complete. The filter builds matches on a worker thread and swaps them into the shown list
 * on the UI thread.
 */
package com.torvelin.cineclash.gameAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torvelin.cineclash.R;
import com.torvelin.cineclash.mainModel.User;

import java.util.ArrayList;
import java.util.Locale;

/**********************************************************************
 * The user's friends, filtered by the typed text; a tap picks one,
 * for a challenge or a quiz
 ***********************************************************************/

public abstract class PickFriendAdapter extends BaseAdapter implements Filterable {

    //friends shown, and all friends for the filter
    private ArrayList<User> items;
    /**
     * The full list the filter searches; it is copied once at construction and then kept in step
     * by clearData and addItem.
     */
    private ArrayList<User> allItems;
    private LayoutInflater inflater;
    private FriendFilter filter;

    /**
     * The caller's list becomes the shown list and is modified in place, so filtering and
     * clearData also change it for the caller.
     */
    PickFriendAdapter(Context context, ArrayList<User> items) {
        this.items = items;
        this.allItems = new ArrayList<>(items);
        this.inflater = LayoutInflater.from(context);
    }

    //what a tap on a friend does
    protected abstract void pick(String friendName, View view);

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
        // The position is used as the id, so ids are not stable across filtering.
        return position;
    }

    public void clearData() {
        items.clear();
        allItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to both lists, so a new friend is shown even if it does not match the current filter
     * text, until the next filtering.
     */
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

        // The listener is set again on every bind, so a recycled row picks the friend now shown in
        // it, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pick(friend.getName(), view);
            }
        });

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and reused for all later calls.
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
            // Both sides are lowercased with the default locale, so matching ignores case; a null
            // constraint becomes an empty string, which matches every friend with a name. For
            // example, "an" matches "Hannah".
            String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
            // Iterates over a copy of the full list, because this runs on the filter's worker
            // thread while addItem and clearData change allItems on the UI thread.
            for (User friend : new ArrayList<>(allItems)) {
                // Friends with a null name are skipped rather than matched.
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
            // Runs on the UI thread and refills the shown list in place, so the caller's list
            // reflects the filter result.
            items.clear();
            items.addAll((ArrayList<User>) results.values);
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        TextView username;
    }
}
