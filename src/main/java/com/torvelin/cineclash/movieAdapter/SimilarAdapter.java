/*
 * Binds a list of SimilarModel items to rows inflated from the layout resource passed in. Each row
 * shows the title with the release date in parentheses, and a poster that Universal Image Loader
 * loads asynchronously; the loader uses one placeholder for loading, empty and failed images, and
 * caches in memory and on disk. Tapping the poster or its layout wraps that item's media type and
 * id in a MovieModel. It then closes the hosting MovieDetailsActivity and opens a fresh one for
 * that item.
 */
package com.torvelin.cineclash.movieAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvelin.cineclash.R;
import com.torvelin.cineclash.movieActivity.MovieDetailsActivity;
import com.torvelin.cineclash.movieModel.MovieModel;
import com.torvelin.cineclash.movieModel.SimilarModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Similar Movies Adapter
 *
 */
public class SimilarAdapter extends RecyclerView.Adapter<SimilarAdapter.SimilarViewHolder> {
    private LayoutInflater vi;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ArrayList<SimilarModel> moviesList;
    private MovieDetailsActivity activity;
    private int resource;

    /**
     * The resource id is inflated for every row. The items list is stored as given, so later
     * changes the caller makes to it are seen by getItemCount and onBindViewHolder.
     */
    public SimilarAdapter(MovieDetailsActivity activity, int resource, ArrayList<SimilarModel> items) {
        vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.resource = resource;
        moviesList = items;
        imageLoader = ImageLoader.getInstance();

        // RGB_565 stores two bytes per pixel and no alpha, so a decoded poster takes half the
        // memory of ARGB_8888. EXACTLY scales the image to the target view size.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.placeholder_default)
                .showImageForEmptyUri(R.drawable.placeholder_default)
                .showImageOnFail(R.drawable.placeholder_default)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public SimilarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds each row to the parent itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(resource, parent, false);
        SimilarViewHolder holder = new SimilarViewHolder(v);
        // Storing the holder as the row's tag lets code that has only the row view get its holder
        // back.
        holder.itemView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(SimilarViewHolder holder, int position) {
        String title = moviesList.get(position).getTitle();
        String year = moviesList.get(position).getReleaseDate();

        // The release date goes in unchanged, so a title "Heat" with a date "1995-12-15" shows as
        // "Heat (1995-12-15)". A null value prints as "null".
        holder.title.setText(title + " (" + year + ")");

        // The poster path is used as the image URI; a null or empty path shows the placeholder.
        imageLoader.displayImage(moviesList.get(position).getPosterPath(), holder.poster, options);
    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }

    class SimilarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView title;
        private ImageView poster;
        private LinearLayout main;

        public SimilarViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            poster = (ImageView) itemView.findViewById(R.id.posterPath);
            main = (LinearLayout) itemView.findViewById(R.id.posterLayout);

            // Both the layout and the poster get the listener, so a tap on either opens the same
            // item.
            main.setOnClickListener(this);
            poster.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view == poster || view == main) {
                Bundle bundle = new Bundle();
                MovieModel movieModel = new MovieModel();
                // getLayoutPosition picks the item shown in this row at the moment of the tap.
                // Only media type and id are copied into the model passed on.
                movieModel.setMediaType(moviesList.get(getLayoutPosition()).getMediaType());
                movieModel.setId(moviesList.get(getLayoutPosition()).getId());
                bundle.putParcelable("movie", movieModel);

                Intent intent = new Intent(activity, MovieDetailsActivity.class);
                intent.putExtras(bundle);
                // Finishing before starting replaces the current details screen rather than
                // stacking one per hop, so Back skips past it.
                activity.finish();
                activity.startActivity(intent);
            }
        }
    }
}
