/*
 * Lists a profile's titles in a RecyclerView for ProfileActivity, each row showing the title with
 * its full release date and a poster. Tapping the poster or its surrounding layout opens
 * MovieDetailsActivity, passing a MovieModel with the item's id and media type under "movie". The
 * rows are read-only: nothing here changes the list it was given.
 */
package com.torvelin.cineclash.mainAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvelin.cineclash.R;
import com.torvelin.cineclash.mainActivity.ProfileActivity;
import com.torvelin.cineclash.movieActivity.MovieDetailsActivity;
import com.torvelin.cineclash.movieModel.MovieModel;
import com.torvelin.cineclash.movieModel.SearchModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class UserProfileAdapter extends RecyclerView.Adapter<UserProfileAdapter.UserProfileViewHolder> {
    private ArrayList<SearchModel> searchList;
    /**
     * Layout resource id inflated for every row.
     */
    private int Resource;
    private LayoutInflater vi;
    private ImageLoader imageLoader;

    private ProfileActivity activity;

    /**
     * Binds one row's views and routes taps on the layout and the poster to the same handler.
     */
    public class UserProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout mainLayout;
        public TextView title;
        public ImageView posterPath;

        public UserProfileViewHolder(View itemView) {
            super(itemView);

            mainLayout = (LinearLayout) itemView.findViewById(R.id.posterLayout);
            title = (TextView) itemView.findViewById(R.id.title);
            posterPath = (ImageView) itemView.findViewById(R.id.posterPath);

            mainLayout.setOnClickListener(this);
            posterPath.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Both tap targets lead to the same screen; the item is found by getLayoutPosition,
            // the position in the layout the user currently sees.
            if(view == posterPath || view == mainLayout){
                Bundle bundle = new Bundle();

                MovieModel movieModel = new MovieModel();

                // Only the id and media type are copied, so the details screen gets these two
                // fields and nothing else from the list item.
                movieModel.setMediaType(searchList.get(getLayoutPosition()).getMediaType());
                movieModel.setId(searchList.get(getLayoutPosition()).getId());

                bundle.putParcelable("movie", movieModel);

                Intent secondActivityIntent = new Intent(activity, MovieDetailsActivity.class);
                secondActivityIntent.putExtras(bundle);
                activity.startActivity(secondActivityIntent);
            }
        }
    }

    public UserProfileAdapter(ProfileActivity activity, int resource, ArrayList<SearchModel> objects) {
        this.vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.Resource = resource;
        this.searchList = objects;
        this.imageLoader = ImageLoader.getInstance();

        this.activity = activity;
    }

    @Override
    public UserProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // applies its layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(Resource, parent, false);
        UserProfileViewHolder uws = new UserProfileViewHolder(v);
        // The holder is kept in the view's tag so code holding only the row view can recover it.
        uws.itemView.setTag(uws);
        return uws;
    }

    @Override
    public void onBindViewHolder(UserProfileViewHolder holder, int position) {
        String date = "";

        // A null release date leaves empty brackets, such as "Heat ()"; a date of "1995-12-15"
        // gives "Heat (1995-12-15)".
        if(searchList.get(position).getReleaseDate() != null)
            date = searchList.get(position).getReleaseDate();

        holder.title.setText(searchList.get(position).getTitle() + " (" + date + ")");
        // Uses the loader's default display options, unlike the recommendation list, which passes
        // its own placeholders and caching.
        imageLoader.displayImage(searchList.get(position).getPosterPath(), holder.posterPath);
    }

    @Override
    public int getItemCount() {
        return searchList.size();
    }
}
