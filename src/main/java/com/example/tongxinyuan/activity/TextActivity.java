/*
 * Shows the text passed in the "text" extra, with its emoji shown through ParseEmojiMsgUtil, under
 * a fixed title.
 */
package com.example.tongxinyuan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.emoji.ParseEmojiMsgUtil;

/** 全文: the whole text ("text") of a circle post, its emoji shown. */
public class TextActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		((TextView) findViewById(R.id.tv_title_name)).setText("全文");
		((TextView) findViewById(R.id.tv_text))
				.setText(ParseEmojiMsgUtil.getExpressionString(this, getIntent().getStringExtra("text")));
		// The back area of the title bar only closes this screen, and no result goes back to the
		// caller.
		findViewById(R.id.rr_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
