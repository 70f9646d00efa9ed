/*
 * Supplies the cards of a SwipeDeck from a list of SearchModel items, each card showing the title
 * with its full release date and a poster. The like and dislike buttons on a card do not touch the
 * list; they ask the deck to swipe its top card right or left, leaving what follows to the deck.
 * Tapping the poster opens MovieDetailsActivity with a MovieModel carrying the item's id and media
 * type under "movie". Views are reused through a tagged ViewHolder, and click listeners are set
 * again on every call so a reused card acts on its current item.
 */
package com.torvelin.cineclash.mainAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daprlabs.cardstack.SwipeDeck;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.mainActivity.MainActivity;
import com.torvelin.cineclash.movieActivity.MovieDetailsActivity;
import com.torvelin.cineclash.movieModel.MovieModel;
import com.torvelin.cineclash.movieModel.SearchModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SwipeDeckAdapter extends BaseAdapter {
    private ArrayList<SearchModel> items;
    private LayoutInflater inflater;
    private int resource;
    private ImageLoader imageLoader;

    /**
     * The deck these cards belong to, kept so the card buttons can trigger swipes.
     */
    private SwipeDeck swipeDeck;

    private MainActivity activity;

    public SwipeDeckAdapter(MainActivity activity, int resource, ArrayList<SearchModel> items, SwipeDeck swipeDeck) {
        this.items = items;
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
        this.imageLoader = ImageLoader.getInstance();

        this.swipeDeck = swipeDeck;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SearchModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id moves when items earlier in the list are
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new card is inflated and its views looked up once; a reused card gets them back from
        // its tag, saving repeated findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(resource, null);

            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.poster = (ImageView) convertView.findViewById(R.id.posterPath);

            viewHolder.dislike = (RelativeLayout) convertView.findViewById(R.id.btn_dislike);
            viewHolder.like = (RelativeLayout) convertView.findViewById(R.id.btn_like);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null release date leaves empty brackets, such as "Heat ()"; unlike the recommendation
        // list, the whole date string is shown.
        String date = "";

        if(items.get(position).getReleaseDate() != null)
            date = items.get(position).getReleaseDate();

        viewHolder.title.setText(items.get(position).getTitle() + " (" + date + ")");
        imageLoader.displayImage(items.get(position).getPosterPath(), viewHolder.poster);

        // The like button swipes whichever card is on top of the deck rather than looking up this
        // position.
        viewHolder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeDeck.swipeTopCardRight(100000);
            }
        });

        viewHolder.dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeDeck.swipeTopCardLeft(100000);
            }
        });

        // position is final so the listener captures this call's position; replacing the listener
        // when the view is reused keeps it current.
        viewHolder.poster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();

                MovieModel movieModel = new MovieModel();

                movieModel.setMediaType(items.get(position).getMediaType());
                movieModel.setId(items.get(position).getId());

                bundle.putParcelable("movie", movieModel);

                Intent secondActivityIntent = new Intent(activity, MovieDetailsActivity.class);
                secondActivityIntent.putExtras(bundle);
                activity.startActivity(secondActivityIntent);
            }
        });
        return convertView;
    }

    public class ViewHolder {
        TextView title;
        ImageView poster;
        RelativeLayout like;
        RelativeLayout dislike;
    }

}
