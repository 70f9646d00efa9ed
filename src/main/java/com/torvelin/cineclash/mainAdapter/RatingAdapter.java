/*
 * Binds ranking rows, each showing a one-based place number, a user name and points, and
 * highlights the row whose name equals the activity's current user. Rows are recycled through a
 * ViewHolder, so every bind sets text, colour and typeface for all three fields.
 */
package com.torvelin.cineclash.mainAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torvelin.cineclash.R;
import com.torvelin.cineclash.mainActivity.RankingActivity;
import com.torvelin.cineclash.mainModel.User;
import com.torvelin.cineclash.mainUtilities.FontCache;

import java.util.List;

public class RatingAdapter extends ArrayAdapter<User> {

    /**
     * Also passed to ArrayAdapter; getCount reads its size directly, and the list's order gives
     * the displayed places.
     */
    private List<User> items;
    private int resourse;
    private RankingActivity activity;
    private SharedPreferences preferences;
    private LayoutInflater inflater;
    /**
     * Set to the row being bound on each getView call.
     */
    private User user;

    @Override
    public int getCount() {
        return items.size();
    }

    public RatingAdapter(RankingActivity context, int resource, List<User> items) {
        super(context, resource, items);
        this.activity = context;
        resourse = resource;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        preferences = context.getSharedPreferences(
                "mysettings", Context.MODE_PRIVATE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        user = items.get(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {
            convertView = inflater.inflate(resourse, parent, false);
            // Lookup view for data population
            viewHolder = new ViewHolder();
            viewHolder.username = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.position = (TextView) convertView.findViewById(R.id.position);
            viewHolder.points = (TextView) convertView.findViewById(R.id.points);
            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Places below ten get a leading zero: position 0 shows "01", position 8 shows "09", and
        // position 9 shows "10".
        if (position < 9)
            viewHolder.position.setText("0" + String.valueOf(position + 1));
        else
            viewHolder.position.setText(String.valueOf(position + 1));
        // Matching is by name only, so any other entry with the same name is highlighted too.
        if (user.getName().equals(activity.getCurrentUser().getName())) {
            // The current user's row uses the accent colour and the 700 font file on all three
            // fields.
            viewHolder.username.setTextColor(ContextCompat.getColor(activity, R.color.accent));
            viewHolder.points.setTextColor(ContextCompat.getColor(activity, R.color.accent));
            viewHolder.position.setTextColor(ContextCompat.getColor(activity, R.color.accent));
            viewHolder.username.setTypeface(FontCache.getTypeface("MuseoSansCyrl-700.otf", activity));
            viewHolder.points.setTypeface(FontCache.getTypeface("MuseoSansCyrl-700.otf", activity));
            viewHolder.position.setTypeface(FontCache.getTypeface("MuseoSansCyrl-700.otf", activity));
        } else {
            // Other rows are reset to white and the 300 font file; without this branch, a recycled
            // row that once held the current user would keep its accent styling.
            viewHolder.username.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
            viewHolder.points.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
            viewHolder.position.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
            viewHolder.username.setTypeface(FontCache.getTypeface("MuseoSansCyrl-300.otf", activity));
            viewHolder.points.setTypeface(FontCache.getTypeface("MuseoSansCyrl-300.otf", activity));
            viewHolder.position.setTypeface(FontCache.getTypeface("MuseoSansCyrl-300.otf", activity));
        }
        // Name and points are set after styling; points are shown as a decimal string from
        // getPoints.
        viewHolder.username.setText(user.getName());
        viewHolder.points.setText(String.valueOf(user.getPoints()));
        return convertView;
    }

    /**
     * Caches the three text views in the row tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView username;
        TextView position;
        TextView points;
    }
}
