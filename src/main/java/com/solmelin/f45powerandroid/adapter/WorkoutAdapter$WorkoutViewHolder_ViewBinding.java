/*
 * Binds the five view fields of a WorkoutAdapter.WorkoutViewHolder to the views with matching ids
 * under a row's root view, and clears them again. The constructor assigns every field straight
 * away, and unbind then detaches the target and nulls those same fields.
 */
package com.solmelin.f45powerandroid.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solmelin.f45powerandroid.R;

public class WorkoutAdapter$WorkoutViewHolder_ViewBinding implements Unbinder {
  private WorkoutAdapter.WorkoutViewHolder target;

  public WorkoutAdapter$WorkoutViewHolder_ViewBinding(WorkoutAdapter.WorkoutViewHolder target,
      View source) {
    this.target = target;

    target.workoutDay = Utils.findRequiredViewAsType(source, R.id.day, "field 'workoutDay'", TextView.class);
    target.workoutDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'workoutDate'", TextView.class);
    target.workoutLogo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'workoutLogo'", ImageView.class);
    target.selectorView = Utils.findRequiredView(source, R.id.daySelector, "field 'selectorView'");
    target.parentView = Utils.findRequiredView(source, R.id.parentView, "field 'parentView'");
  }

  @Override
  public void unbind() {
    WorkoutAdapter.WorkoutViewHolder target = this.target;
    // The target is read once and then nulled, so a second unbind throws instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.workoutDay = null;
    target.workoutDate = null;
    target.workoutLogo = null;
    target.selectorView = null;
    target.parentView = null;
  }
}
