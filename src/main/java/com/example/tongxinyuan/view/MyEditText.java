/*
 * Plain EditText subclass with the two usual constructors and no behaviour of its own.
 */
package com.example.tongxinyuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The app's plain text box (withdrawal name and account, pay password). */
public class MyEditText extends EditText {
	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
