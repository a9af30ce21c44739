/*
 * Empty marker interface; it declares no methods to implement.
 */
package com.solmelin.f45powerandroid.helper.interfaces;

public interface WorkoutChangeListener {
}
