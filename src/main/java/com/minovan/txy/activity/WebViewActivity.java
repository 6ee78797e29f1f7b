/*
 * Shows one web page whose address comes from the intent's "url" extra, and titles the screen from
 * the "activity" and "baby" extras. The WebViewClient keeps every followed link inside this
 * WebView and shows a loading label while a page loads. On an error it turns isSuccess off, so the
 * label stays up as a retry prompt. While isSuccess is off, a touch that reaches the activity's
 * onTouchEvent reloads the starting url. The back key and the title back button step back through
 * WebView history and finish only when none is left.
 */
package com.minovan.txy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.umi.R;

import org.jivesoftware.smack.util.LogUtils;

public class WebViewActivity extends Activity {
	protected static final String TAG= "WebViewActivity";
	private String activity;
	private WebView wb_content;
	private TextView tv_loading;
	private RelativeLayout rr_title_back;
	private TextView tv_title_name;
	private String url;
	private String baby;
	/**
	 * Starts true and is set true again at each page start; only onReceivedError clears it, which
	 * keeps the label up and arms the reload on touch.
	 */
	private boolean isSuccess = true;
	private String adurl;
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// Must run before the title choice and the final loadUrl, because both read the extras it
		// stores.
		initData();
		
		tv_loading = (TextView) findViewById(R.id.tv_loading);
		TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_ok.setText("关闭");
		tv_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		View tv_add = findViewById(R.id.tv_add);
		tv_add.setVisibility(View.GONE);
		wb_content = (WebView) findViewById(R.id.wb_content);
		// The caller's name picks the title; a missing or unmatched name falls through to the last
		// branch, "分享详情".
		if("SetActivity".equals(activity)){
			tv_title_name.setText("帮助");
		}else if("TeacherCircleActivity".equals(activity)||"StudentCircleActivity".equals(activity)){
			tv_title_name.setText("");
		}else if("KindergartenConsulteListActivity".equals(activity)||"ClassNewsPublishListActivity".equals(activity)||"ClassNewsPublishDetailActivity".equals(activity)|| "KindergartenConsulteDetail".equals(activity) ){
			tv_title_name.setText("");
		}else if ("MainActivity".equals(activity)) {
			tv_title_name.setText("商城");
			tv_ok.setVisibility(View.VISIBLE);
		}else if ("WelcomeActivity".equals(activity)) {
			tv_title_name.setText("优米微校");
		}
		else{
			tv_title_name.setText("分享详情");
		}
		// Runs after the name check, so a "baby" extra overrides whatever title that check chose.
		if ("baby".equals(baby)) {
			tv_title_name.setText("育儿知识");
		}
		rr_title_back = (RelativeLayout) findViewById(R.id.rr_title_back);
		
		WebSettings settings = wb_content.getSettings();
		wb_content.getSettings().setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);//支持使用js
		wb_content.setWebChromeClient(new WebChromeClient());
		wb_content.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				LogUtils.e("onPageStarted", url);
				tv_loading.setVisibility(View.VISIBLE);
				// Clearing the failure at each start lets a later load that succeeds hide the
				// label in onPageFinished.
				isSuccess = true;
				tv_loading.setText("加载中...");
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtils.e("onReceivedError", description + ":" + failingUrl);
				tv_loading.setText("加载页面失败，点击页面重新加载！");
				isSuccess = false;
            }
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogUtils.e("onPageFinished", url);
				// A failed page keeps its retry message up.
				if (isSuccess) {
					tv_loading.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				LogUtils.e("onLoadResource", url);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of leaving it to the system.
				wb_content.loadUrl(url);
				LogUtils.e("shouldOverrideUrlLoading", url);
				return true;
			}
			
		});
		rr_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(wb_content.canGoBack()){
					wb_content.goBack();
				}else {
					finish();
				}
			}

			
		});
		wb_content.loadUrl(url);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isSuccess) {
			// Reloads the url from the intent, not the page that failed.
			wb_content.loadUrl(url);
		}
		return super.onTouchEvent(event);
	}
	private void initData() {
		url = getIntent().getStringExtra("url");
		activity = getIntent().getStringExtra("activity");
		baby = getIntent().getStringExtra("baby");
	}

	@Override
	public void onPause() {
		super.onPause();
		wb_content.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		wb_content.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while WebView history remains; otherwise it falls to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wb_content.canGoBack()) {
        	wb_content.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
