/*
 * Turns the raw touch events a RecyclerView passes to it into press, release and tap calls on one
 * OnItemClickListener. It remembers the pressed row from ACTION_DOWN until the matching UP or
 * CANCEL. It only observes: onInterceptTouchEvent always returns false, and the other two
 * callbacks do nothing.
 */
package com.application.xeropan.presentation;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports touches on the items of a RecyclerView: a press (tapped), its end (released) and a
 * completed single tap (click). Touches outside any item are ignored.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemTapped(View view, int position);

        void onItemReleased(View view, int position);
    }

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;
    private View pressedChild;
    private int pressedPosition = RecyclerView.NO_POSITION;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent report true on the ACTION_UP
                // that completes a tap, and that is the point where onItemClick fires.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        int action = e.getActionMasked();
        // The release runs before the hit test, so a finger lifted outside every item still ends
        // the press that began on one.
        if (pressedChild != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            listener.onItemReleased(pressedChild, pressedPosition);
            pressedChild = null;
            pressedPosition = RecyclerView.NO_POSITION;
        }
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            // false lets the RecyclerView keep handling the gesture, so scrolling is never
            // blocked.
            return false;
        }
        // This can be RecyclerView.NO_POSITION for a child that is not bound to an adapter
        // position; that value is passed to the listener unchanged.
        int position = recyclerView.getChildAdapterPosition(child);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressedChild = child;
                pressedPosition = position;
                listener.onItemTapped(child, position);
                break;
        }
        // The detector only receives events that land on an item, so a tap whose UP falls between
        // items produces no click.
        if (gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, position);
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
