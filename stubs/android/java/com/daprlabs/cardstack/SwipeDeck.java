/*
 * A small stand-in for com.daprlabs.cardstack.SwipeDeck (the "SwipeDeck" card stack library),
 * written for this app because no registry serves that library. It holds only the members this
 * app calls: it shows the adapter's top card, and a swipe (from code, or a horizontal drag or
 * fling on the card) drops that card, shows the next one and tells the callback.
 */
package com.daprlabs.cardstack;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

public class SwipeDeck extends FrameLayout {

    /**
     * The library's callback also has cardsDepleted(), which is called when the last card is gone.
     * This stub has no such call; an empty deck just shows nothing.
     */
    public interface SwipeEventCallback {
        void cardSwipedLeft(int position);

        void cardSwipedRight(int position);
    }

    // A drag further than this share of the deck's width swipes the card
    private static final float SWIPE_WIDTH_SHARE = 0.3f;
    // The dropped card flies out for at most this long
    private static final int MAX_FLY_OUT_MS = 300;

    private final int touchSlop;
    private final int minFlingVelocity;
    private BaseAdapter adapter;
    private SwipeEventCallback callback;
    // Adapter position of the card on top
    private int position;
    private View topCard;

    private float downX;
    private float downY;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showTopCard();
        }

        @Override
        public void onInvalidated() {
            showTopCard();
        }
    };

    public SwipeDeck(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * Shows the adapter's cards from position 0; a change of its data shows the top card again.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        position = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        showTopCard();
    }

    public void setEventCallback(SwipeEventCallback callback) {
        this.callback = callback;
    }

    /**
     * Drops the top card to the left and tells the callback its adapter position. The card flies
     * out for the given time, capped so the deck never waits long.
     */
    public void swipeTopCardLeft(int duration) {
        swipeTopCard(false, duration);
    }

    /**
     * Drops the top card to the right and tells the callback its adapter position.
     */
    public void swipeTopCardRight(int duration) {
        swipeTopCard(true, duration);
    }

    private void swipeTopCard(boolean right, int duration) {
        if (topCard == null) {
            return;
        }
        int swiped = position;
        flyOut(topCard, right, duration);
        position++;
        showTopCard();

        if (callback != null) {
            if (right) {
                callback.cardSwipedRight(swiped);
            } else {
                callback.cardSwipedLeft(swiped);
            }
        }
    }

    // The card leaves the deck at once; only a picture of it slides away on the overlay
    private void flyOut(final View card, boolean right, int duration) {
        removeView(card);
        topCard = null;
        if (getWidth() == 0) {
            return;
        }
        getOverlay().add(card);
        float distance = right ? getWidth() : -getWidth();
        card.animate()
                .translationX(distance)
                .setDuration(Math.max(0, Math.min(duration, MAX_FLY_OUT_MS)))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        getOverlay().remove(card);
                    }
                });
    }

    /**
     * Only the one top card is ever in the deck. The library keeps several cards stacked beneath
     * it, as many as its max_visible attribute allows. This stub reads none of that attribute set.
     */
    private void showTopCard() {
        if (topCard != null) {
            removeView(topCard);
            topCard = null;
        }
        if (adapter != null && position < adapter.getCount()) {
            topCard = adapter.getView(position, null, this);
            addView(topCard);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (topCard == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Only a mostly horizontal move takes the touch from the card's buttons
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (topCard == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // The card follows the finger, leaning the way it goes
                    topCard.setTranslationX(dx);
                    if (getWidth() > 0) {
                        topCard.setRotation(15f * dx / getWidth());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                trackVelocity(ev);
                release(ev.getX() - downX);
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (topCard != null) {
                    topCard.setTranslationX(0);
                    topCard.setRotation(0);
                }
                endDrag();
                return true;
            default:
                return true;
        }
    }

    // Past the threshold, or flung sideways fast enough, the card is swiped; else it goes back
    private void release(float dx) {
        float velocityX = 0;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            velocityX = velocityTracker.getXVelocity();
        }
        boolean far = Math.abs(dx) > getWidth() * SWIPE_WIDTH_SHARE;
        boolean flung = dragging && Math.abs(velocityX) > minFlingVelocity
                && Math.signum(velocityX) == Math.signum(dx);

        if (dragging && (far || flung)) {
            swipeTopCard(dx > 0, MAX_FLY_OUT_MS);
        } else if (topCard != null) {
            topCard.animate().translationX(0).rotation(0).setDuration(MAX_FLY_OUT_MS / 2);
        }
    }

    private void startDrag(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
    }

    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
