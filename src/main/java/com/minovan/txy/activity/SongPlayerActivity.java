/*
 * Shows the current song's title, size, cover and HTML lyrics, and drives a bound MusicService
 * through play/pause, previous/next and a seek bar. The song list and position come from the
 * launching intent's extras, or else from the service's static list and index; the list is then
 * handed to the service, which is started and bound. A Handler runnable polls the service's player
 * every 100 ms to refresh the times, the seek bar and which of the play or pause buttons is
 * visible. Leaving through the back key or back icon while music plays also opens a small floating
 * window.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.service.MusicService;
import com.example.tongxinyuan.util.PrefsUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.minovan.txy.floatwindow.MyWindowManager;
import com.minovan.txy.floatwindow.ScreenUtils;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public class SongPlayerActivity extends Activity implements
		android.view.View.OnClickListener {
	private TextView currentTime_tv, totalTime_tv, tv_title, tv_name, tv_size,
			tv_time_song, lyricshow, lyric_empty;
	private SeekBar playback_seekbar;
	private ImageButton btn_play, btn_pause;
	private SimpleDraweeView iv_item;
	private MusicService musicService;
	private int currIndex = 0;
	private ArrayList<HashMap<String, String>> list;
	private HashMap<String, String> hm;
	/**
	 * Fetches each picture named in the lyric HTML by opening its URL stream, which blocks, so it
	 * is used only from the background thread in setData. Any failure returns null, and bounds are
	 * set to the picture's intrinsic size because a Drawable with no bounds draws nothing.
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			URL url;
			try {
				url = new URL(source);
				drawable = Drawable.createFromStream(url.openStream(), ""); // 获取网路图片
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};
	/**
	 * Formats millisecond positions as minutes and seconds, e.g. 185000 ms becomes 03:05.
	 */
	private SimpleDateFormat time = new SimpleDateFormat("mm:ss");
	private ServiceConnection sc = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MusicService.MyBinder binder = (MusicService.MyBinder) service;
			musicService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			musicService = null;
		}
	};

	/**
	 * Sends the list and index to the service as extras, then both starts and binds it, so
	 * playback goes on after this activity unbinds.
	 */
	private void bindServiceConnection() {
		Intent intent_song = getIntent();
		if (intent_song.getExtras() != null
				&& intent_song.getExtras().get("list") != null) {
			list = (ArrayList<HashMap<String, String>>) intent_song.getExtras()
					.get("list");
			int position = (Integer) intent_song.getExtras().get("position");
			// The extra position is 1-based, so position 3 selects list index 2.
			currIndex = position - 1;
		}
		// With no list in the extras, the service's static list and index are reused, which lets
		// the screen reopen on whatever is already playing.
		if (list == null) {
			list = MusicService.list;
			currIndex = MusicService.musicIndex;
		}
		Intent intent = new Intent(this, MusicService.class);
		intent.putExtra("list", list);
		intent.putExtra("position", currIndex);
		startService(intent);
		bindService(intent, sc, BIND_AUTO_CREATE);
		PrefsUtils.writePrefs(SongPlayerActivity.this, "isServiceRunning", "0");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_songplayer);
		// Positions are durations, not dates, so no time zone offset may shift them.
		time.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The field holds this instance until onServiceConnected replaces it with the bound
		// service's instance.
		musicService = new MusicService();
		bindServiceConnection();

		playback_seekbar = (SeekBar) findViewById(R.id.playback_seekbar);
		totalTime_tv = (TextView) findViewById(R.id.totalTime_tv);
		currentTime_tv = (TextView) findViewById(R.id.currentTime_tv);
		btn_pause = (ImageButton) findViewById(R.id.btn_pause);
		btn_play = (ImageButton) findViewById(R.id.btn_play);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_item = (SimpleDraweeView) findViewById(R.id.iv_item);
		btn_pause.setOnClickListener(this);
		btn_play.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_size = (TextView) findViewById(R.id.tv_size);
		tv_time_song = (TextView) findViewById(R.id.tv_time_song);
		lyricshow = (TextView) findViewById(R.id.lyricshow);
		lyric_empty = (TextView) findViewById(R.id.lyric_empty);
		Intent intent = getIntent();
		// The extras are read again here to set the shown song; the type is also stored on
		// MusicService so the else branch can restore the title when the screen is reopened
		// without extras.
		if (intent.getExtras() != null && intent.getExtras().get("list") != null) {
				list = (ArrayList<HashMap<String, String>>) intent.getExtras()
						.get("list");
				int position = (Integer) intent.getExtras().get("position");
				hm = list.get(position - 1);
				currIndex = position - 1;
				tv_title.setText(intent.getExtras().getString("type"));
				MusicService.type = intent.getExtras().getString("type");
				setData();
		} else if (MusicService.list != null) {
				list = MusicService.list;
				hm = list.get(MusicService.musicIndex);
				currIndex = MusicService.musicIndex;
				tv_title.setText(MusicService.type);
				setData();
		}
		// 设置返回按钮事件
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Finishes first, then opens the floating window only if playback is still
				// running.
				if (musicService.mp.isPlaying()) {
					create();
				}
			}
		});
		if (musicService.mp.isPlaying()) {
			btn_play.setVisibility(View.GONE);
			btn_pause.setVisibility(View.VISIBLE);
		} else {
			btn_play.setVisibility(View.VISIBLE);
			btn_pause.setVisibility(View.GONE);
		}
		playback_seekbar.setProgress(musicService.mp.getCurrentPosition());
		playback_seekbar.setMax(musicService.mp.getDuration());
		handler.post(runnable);
	}

	@Override
	protected void onResume() {
		// Refreshes the buttons and seek bar on return to the screen and posts the polling
		// runnable again.
		if (musicService.mp.isPlaying()) {
			btn_play.setVisibility(View.GONE);
			btn_pause.setVisibility(View.VISIBLE);
		} else {
			btn_play.setVisibility(View.VISIBLE);
			btn_pause.setVisibility(View.GONE);
		}
		playback_seekbar.setProgress(musicService.mp.getCurrentPosition());
		playback_seekbar.setMax(musicService.mp.getDuration());
		handler.post(runnable);
		super.onResume();
	}

	private void setData() {
		tv_name.setText(hm.get("TITLE"));
		// DES4 is shown as the size with an M suffix.
		tv_size.setText("大小：" + hm.get("DES4") + "M");
		Uri uri = Uri.parse(hm.get("IMG_SRC"));
		iv_item.setImageURI(uri);

		// The lyric's pictures come over the network, which the main thread may not use.
		final HashMap<String, String> song = hm;
		new Thread() {
			@Override
			public void run() {
				final Spanned lyric = Html.fromHtml(song.get("CONTENT"), imageGetter, null);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Shown only while its song is still the one on screen.
						if (song == hm) {
							lyricshow.setText(lyric);
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Play and pause both toggle through playOrPause; a song whose SOURCE is empty gets a
		// toast instead and the player is not touched.
		if (!"".equals(hm.get("SOURCE"))) {
			if (v.getId() == R.id.btn_play) {
				musicService.playOrPause();
			} else if (v.getId() == R.id.btn_pause) {
				musicService.playOrPause();
			}
		} else {
			Toast.makeText(this, "找不到歌曲", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 播放上一首
	 */
	public void previous(View v) {
		// Stops at index 0; otherwise the shown song moves back one entry and the service is told
		// to step back, so both indices move by one.
		if (currIndex - 1 >= 0) {
			currIndex--;
			hm = list.get(currIndex);
			setData();
			musicService.preMusic();
		} else {
			Toast.makeText(this, "当前已经是第一首歌曲了", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 播放下一首
	 */
	public void next(View v) {
		// Stops at the last index, list.size() - 1; e.g. with 5 songs at index 4 only the toast is
		// shown.
		if (currIndex + 1 < list.size()) {
			currIndex++;
			hm = list.get(currIndex);
			setData();
			musicService.nextMusic();
		} else {
			Toast.makeText(this, "当前已经是最后一首歌曲了", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroy() {
		unbindService(sc);
		// Removing the callback ends the 100 ms loop so it no longer runs after the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	// 新建Handler
	public Handler handler = new Handler();

	/**
	 * Each run reads the player state, updates the views and reposts itself; an exception skips
	 * the repost, so polling stops until onResume posts it again.
	 */
	public Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// 一次Runnable调用延迟100毫秒
			try {
				if (musicService.mp.isPlaying()) {
					btn_play.setVisibility(View.GONE);
					btn_pause.setVisibility(View.VISIBLE);
				} else {
					btn_play.setVisibility(View.VISIBLE);
					btn_pause.setVisibility(View.GONE);
				}

				// 获取当前位置
				currentTime_tv.setText(time.format(musicService.mp
						.getCurrentPosition()));
				totalTime_tv.setText(time.format(musicService.mp.getDuration()));
				playback_seekbar.setMax(musicService.mp.getDuration());
				playback_seekbar.setProgress(musicService.mp
						.getCurrentPosition());
				// The listener is set again on every tick.
				playback_seekbar
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							// 停止拖动时调用
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
							}

							// 开始拖动时调用
							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							// 进度改变时调用，fromUser 表示是不是用户去改变的这个
							@Override
							public void onProgressChanged(SeekBar seekbar,
									int progress, boolean fromUser) {
								// The poll's own setProgress calls also fire this method with
								// fromUser false, so only a user drag seeks, and only to a
								// position below the duration.
								if (fromUser) {
									if (progress < musicService.mp
											.getDuration()) {
										musicService.mp.seekTo(seekbar
												.getProgress());
									}
								}

							}
						});
				handler.postDelayed(runnable, 100);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Acting only when the repeat count is 0 keeps a held key from firing more than once;
		// returning true consumes the key so the default back handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (musicService.mp.isPlaying()) {
				create();
			}
			SongPlayerActivity.this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 创建悬浮框
	 */
	public void create() {
		// The check prevents a second floating window; the work is posted to the handler and given
		// the application context rather than the activity, which is finishing.
		if (!MyWindowManager.isWindowShowing()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					ScreenUtils.initScreen(SongPlayerActivity.this);
					MyWindowManager
							.createSmallWindow(getApplicationContext());
				}
			});
		}
	}
}
