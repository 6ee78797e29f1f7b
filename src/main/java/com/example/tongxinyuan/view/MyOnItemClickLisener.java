/*
 * Callback for a tap on a MyLinearlayout child, with its index.
 */
package com.example.tongxinyuan.view;

import android.view.View;

/** A tap on the child at position of a MyLinearlayout. */
public interface MyOnItemClickLisener {
	void click(int position, View v);
}
