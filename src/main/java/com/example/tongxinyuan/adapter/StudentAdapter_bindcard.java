/*
 * Reuses StudentAdapter unchanged, with the same student list and the same name-and-photo cells.
 */
package com.example.tongxinyuan.adapter;

import android.content.Context;

import com.example.tongxinyuan.entry.StudentEntry;

import java.util.List;

/** The students to pick for binding a card: the same cells as StudentAdapter. */
public class StudentAdapter_bindcard extends StudentAdapter {

	public StudentAdapter_bindcard(Context context, List<StudentEntry> list) {
		super(context, list);
	}
}
