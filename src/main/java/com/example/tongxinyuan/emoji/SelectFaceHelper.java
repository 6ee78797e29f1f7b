/*
 * Builds the face panel entirely in the constructor. It turns 20 code points into strings, adds
 * the delete key as the last cell, and shows them in a 7-column GridView. That grid replaces
 * whatever the container held before. Clicks go to the listener set later with
 * setFaceOpreateListener and are ignored until one is set. The container must be a ViewGroup,
 * since it is cast without a check.
 */
package com.example.tongxinyuan.emoji;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

/**
 * The face panel: fills the given container with a grid of emoji and a delete key, and tells the
 * listener which face was picked (as the emoji character) or that delete was pressed.
 */
public class SelectFaceHelper {

	private static final int[] FACES = { 0x1F604, 0x1F60A, 0x1F602, 0x1F60D, 0x1F618, 0x1F61C,
			0x1F622, 0x1F62D, 0x1F621, 0x1F631, 0x1F44D, 0x1F44F, 0x1F64F, 0x1F4AA, 0x2764,
			0x1F339, 0x1F382, 0x1F389, 0x2600, 0x1F319 };
	private static final String DELETE = "⌫";

	private OnFaceOprateListener listener;

	public SelectFaceHelper(Context context, View faceContainer) {
		// One cell per face plus one for delete, 21 in all, so the delete key sits at index
		// FACES.length (20).
		final String[] cells = new String[FACES.length + 1];
		for (int i = 0; i < FACES.length; i++) {
			cells[i] = new String(Character.toChars(FACES[i]));
		}
		cells[FACES.length] = DELETE;
		GridView grid = new GridView(context);
		grid.setNumColumns(7);
		// simple_list_item_1 shows each string in a TextView, so each face is drawn with the
		// device's emoji glyph.
		grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, cells));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener == null) {
					return;
				}
				// Position 20 is delete; positions 0–19 map to the same index in cells and FACES.
				if (position == FACES.length) {
					listener.onFaceDeleted();
				} else {
					// The face goes out as plain emoji text wrapped in a SpannableString, the form
					// EmojiParser later codes.
					listener.onFaceSelected(new SpannableString(cells[position]));
				}
			}
		});
		((ViewGroup) faceContainer).removeAllViews();
		((ViewGroup) faceContainer).addView(grid);
	}

	public void setFaceOpreateListener(OnFaceOprateListener listener) {
		this.listener = listener;
	}

	public interface OnFaceOprateListener {
		void onFaceSelected(SpannableString spanEmojiStr);

		void onFaceDeleted();
	}
}
