/*
 * Lets the user reorder rows by dragging. A long press records the row as draggedPosition. Later
 * move events swap that entry through the list given to setExerciseList until it sits under the
 * finger, and lifting the finger reports the final index if anything moved. The adapter has to
 * show that same list for the redraw to match the swaps.
 */
package com.solmelin.f45powerandroid.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.solmelin.f45powerandroid.model.ExercisesRelationModel;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A ListView whose rows can be dragged to a new place: a long press picks a row up, moving the
 * finger swaps it with the rows it passes in the list it was given, and letting go reports the
 * row's new position.
 */
public class DynamicListView extends ListView {
    private ArrayList<ExercisesRelationModel.ExerciseRelation> exerciseList;
    private OnPositionChangeListener positionChangeListener;
    /**
     * INVALID_POSITION means no drag is in progress.
     */
    private int draggedPosition = INVALID_POSITION;
    private boolean moved;

    public DynamicListView(Context context) {
        super(context);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                draggedPosition = position;
                moved = false;
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    public void setExerciseList(ArrayList<ExercisesRelationModel.ExerciseRelation> exerciseList) {
        this.exerciseList = exerciseList;
    }

    public void setPositionChangeListener(OnPositionChangeListener listener) {
        this.positionChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches made before a long press, or before a list is set, scroll and click as usual.
        if (draggedPosition == INVALID_POSITION || exerciseList == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                // Positions at or past the list's size are ignored, and so are points between
                // rows.
                if (target != INVALID_POSITION && target != draggedPosition && target < exerciseList.size()) {
                    // Swaps one step at a time, so the rows in between each shift by one place.
                    // For example, dragging from 1 to 4 swaps 1 with 2, then 2 with 3, then 3 with
                    // 4, which moves the entry to 4 and the others up one.
                    int step = target > draggedPosition ? 1 : -1;
                    while (draggedPosition != target) {
                        Collections.swap(exerciseList, draggedPosition, draggedPosition + step);
                        draggedPosition += step;
                    }
                    moved = true;
                    // Only a BaseAdapter is told to redraw; other adapter types show the new order
                    // only after their own refresh.
                    if (getAdapter() instanceof BaseAdapter) {
                        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both end the drag. The listener is called only if a swap happened,
                // so a long press without movement reports nothing.
                int newPosition = draggedPosition;
                draggedPosition = INVALID_POSITION;
                if (moved && positionChangeListener != null) {
                    positionChangeListener.onPositionChanged(newPosition);
                }
                return true;
            default:
                // While dragging, other events are consumed so the list does not scroll under the
                // finger.
                return true;
        }
    }

    public interface OnPositionChangeListener {
        void onPositionChanged(int newPosition);
    }
}
