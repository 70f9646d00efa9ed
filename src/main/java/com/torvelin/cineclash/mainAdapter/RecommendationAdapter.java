/*
 * Feeds a RecyclerView of recommended titles, one row per SearchModel, each showing the title with
 * its release year and a poster loaded through Universal Image Loader. Tapping the poster or its
 * layout opens MovieDetailsActivity with a MovieModel holding the item's media type and id under
 * the key "movie". The like and hide buttons send a status of 1 or 0 for that item to the server
 * through answerRecommendation and drop the row at once, without waiting for the reply. The
 * adapter keeps the caller's ArrayList itself, so these removals also change the list the caller
 * passed in.
 */
package com.torvelin.cineclash.mainAdapter;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.mainActivity.MainActivity;
import com.torvelin.cineclash.mainModel.ServerRequest;
import com.torvelin.cineclash.mainModel.ServerResponse;
import com.torvelin.cineclash.mainUtilities.Recommendation;
import com.torvelin.cineclash.mainUtilities.RequestInterface;
import com.torvelin.cineclash.movieActivity.MovieDetailsActivity;
import com.torvelin.cineclash.movieModel.MovieModel;
import com.torvelin.cineclash.movieModel.SearchModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RecommendationAdapter extends RecyclerView.Adapter<RecommendationAdapter.RecommendationViewHolder> {
    /**
     * The same list object the caller handed in; rows are removed from it in place as the user
     * answers them.
     */
    private ArrayList<SearchModel> moviesList;
    private int resource;
    private LayoutInflater vi;

    /**
     * Display settings shared by every row's poster load, built once in the constructor.
     */
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    /**
     * Serves as the Context for starting the details screen and for the failure toast, and as the
     * source of the current user sent with each answer.
     */
    private MainActivity activity;

    /**
     * Holds one row's views and handles all four clickable views with a single listener, telling
     * them apart by object identity.
     */
    class RecommendationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView title;
        private ImageView poster;
        private RelativeLayout like;
        private RelativeLayout hide;

        private LinearLayout main;

        public RecommendationViewHolder(View itemView) {
            super(itemView);
            like = (RelativeLayout) itemView.findViewById(R.id.btn_like);
            hide = (RelativeLayout) itemView.findViewById(R.id.btn_dislike);

            title = (TextView) itemView.findViewById(R.id.title);
            poster = (ImageView) itemView.findViewById(R.id.posterPath);

            main = (LinearLayout) itemView.findViewById(R.id.posterLayout);

            like.setOnClickListener(this);
            hide.setOnClickListener(this);

            main.setOnClickListener(this);
            poster.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Opening details passes a fresh MovieModel with just the id and media type copied
            // from the tapped item; its position comes from getLayoutPosition, unlike the answer
            // branches below.
            if(view == poster || view == main){
                Bundle bundle = new Bundle();

                MovieModel movieModel = new MovieModel();

                movieModel.setMediaType(moviesList.get(getLayoutPosition()).getMediaType());
                movieModel.setId(moviesList.get(getLayoutPosition()).getId());

                bundle.putParcelable("movie", movieModel);

                Intent secondActivityIntent = new Intent(activity, MovieDetailsActivity.class);
                secondActivityIntent.putExtras(bundle);
                activity.startActivity(secondActivityIntent);
            }
            // The adapter position is gone at once when the row is removed, so a second tap does nothing
            int position = getAdapterPosition();
            // The answer is sent before removal because answerRecommendation reads the item, and
            // removal shifts later items down; answering position 2 of five leaves four, with the
            // old position 3 now at 2.
            if (view == like && position != RecyclerView.NO_POSITION) {
                answerRecommendation(moviesList.get(position), 1);
                moviesList.remove(position);
                // notifyItemRemoved, rather than a full refresh, lets RecyclerView animate the row
                // out and renumber the rows after it.
                RecommendationAdapter.this.notifyItemRemoved(position);
            }

            if (view == hide && position != RecyclerView.NO_POSITION) {
                // Same flow as liking, but sends status 0.
                answerRecommendation(moviesList.get(position), 0);
                moviesList.remove(position);
                RecommendationAdapter.this.notifyItemRemoved(position);
            }
        }
    }

    public RecommendationAdapter(MainActivity activity, int resource, ArrayList<SearchModel> moviesList) {
        this.vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.resource = resource;
        this.moviesList = moviesList;

        imageLoader = ImageLoader.getInstance();
        // RGB_565 uses two bytes per pixel instead of four, halving bitmap memory; the placeholder
        // shows while loading, for an empty URI and on failure, and posters are cached in memory
        // and on disk so scrolling back does not fetch them again.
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
    public RecommendationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params
        // while leaving the attaching to RecyclerView.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(resource, parent, false);

        RecommendationViewHolder holder = new RecommendationViewHolder(v);
        // Storing the holder as the view's tag lets code that only has the row view get its holder
        // back.
        holder.itemView.setTag(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecommendationViewHolder holder, int position) {
        // Starts empty so a missing or too short date still yields a title such as "Heat ()".
        String date = "";

        // Only the year is shown
        if(moviesList.get(position).getReleaseDate() != null && moviesList.get(position).getReleaseDate().length() >= 4)
            date = moviesList.get(position).getReleaseDate().substring(0,4);

        // For example a title "Heat" with release date "1995-12-15" becomes "Heat (1995)".
        String title = moviesList.get(position).getTitle() + " (" + date + ")";
        holder.title.setText(title);

        imageLoader.displayImage(moviesList.get(position).getPosterPath(), holder.poster, options);
    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }

    /**
     * Sends one answer to the server asynchronously; status 1 comes from the like button and 0
     * from the hide button, as the callers above set it.
     */
    private void answerRecommendation(SearchModel searchModel, int status) {
        Recommendation recommendation = new Recommendation();
        recommendation.setId(searchModel.getId());
        recommendation.setMediaType(searchModel.getMediaType());
        recommendation.setStatus(status);

        // A new Retrofit client and interface proxy are built on every answer, with Gson
        // converting the request and the reply.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        ServerRequest request = new ServerRequest();
        request.setOperation("answerRecommendation");
        request.setRecommendation(recommendation);
        // The request names the operation and carries the answer together with the activity's
        // current user.
        request.setUser(activity.getCurrentUser());

        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // Retrofit on Android runs this callback on the main thread, so showing a toast
                // here is allowed; the removed row is not put back.
                Toast.makeText(activity, R.string.connection_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
