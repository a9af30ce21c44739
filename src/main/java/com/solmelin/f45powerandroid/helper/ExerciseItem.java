/*
 * Plain holder pairing an exercise name with a station number.
 */
package com.solmelin.f45powerandroid.helper;

public class ExerciseItem {
	public String exerciseName;
	public int numStation;

	public ExerciseItem() {
		super();
	}
}
