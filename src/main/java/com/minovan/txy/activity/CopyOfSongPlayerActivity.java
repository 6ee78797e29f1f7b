/*
 * Plays songs from a list of string maps passed in the launching intent, and shows the current
 * song's title, size, cover image and HTML lyric text. The activity is the listener for its own
 * MediaPlayer and for the play and pause buttons. Playback state lives in which of those two
 * buttons is visible: onPrepared starts the player only while the pause button shows, and
 * onCompletion switches back to the play button. previous and next move currIndex through the
 * list, refresh the views with setData, and call start to reset and prepare the player again.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class CopyOfSongPlayerActivity extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnPreparedListener, View.OnClickListener {

	private SeekBar playback_seekbar;
	private TextView totalTime_tv, currentTime_tv;
	private ImageButton btn_pause, btn_play;
	private MediaPlayer mediaPlayer;

	private TextView tv_title, tv_name, tv_size, tv_time_song;
	private SimpleDraweeView iv_item;
	
	private TextView lyricshow;
	private TextView lyric_empty;
	/**
	 * Each entry maps keys such as "TITLE", "DES4", "IMG_SRC", "CONTENT" and "SOURCE" to strings;
	 * hm is always the entry at currIndex once it has been set.
	 */
	private ArrayList<HashMap<String, String>> list;
	private HashMap<String, String> hm;
	private int currIndex=0;		//当前播放的歌曲索引
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_songplayer);

		playback_seekbar = (SeekBar) findViewById(R.id.playback_seekbar);
		totalTime_tv = (TextView) findViewById(R.id.totalTime_tv);
		currentTime_tv = (TextView) findViewById(R.id.currentTime_tv);
		btn_pause = (ImageButton) findViewById(R.id.btn_pause);
		btn_play = (ImageButton) findViewById(R.id.btn_play);
		
		tv_title=(TextView)findViewById(R.id.tv_title);
		iv_item=(SimpleDraweeView)findViewById(R.id.iv_item);
		
		btn_pause.setOnClickListener(this);
		btn_play.setOnClickListener(this);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_size = (TextView) findViewById(R.id.tv_size);
		tv_time_song = (TextView) findViewById(R.id.tv_time_song);
		lyricshow=(TextView) findViewById(R.id.lyricshow);
		lyric_empty=(TextView) findViewById(R.id.lyric_empty);

		
		Intent intent=getIntent();
		if(intent.getExtras()!=null){
			// The list arrives as a serializable extra and is cast without a check.
			list=(ArrayList<HashMap<String, String>>) intent.getExtras().get("list");
			// "position" is 1-based
			int pos=(Integer)intent.getExtras().get("position");
			// A position of 1 selects list index 0.
			hm=list.get(pos-1);
			currIndex=pos-1;
			
			tv_title.setText(intent.getExtras().getString("type"));
			setData();
		}
		
		// The player is built after setData, so the views are filled before any audio is loaded.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		
		// An empty SOURCE leaves the player idle; onClick then only shows a toast.
		if(!"".equals(hm.get("SOURCE"))){		         // only prepare asynchronously when the song has a source
			try {
				mediaPlayer.setDataSource(hm.get("SOURCE"));
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
		/**
		 * Reads everything from the current hm, so hm must be set before each call; lyric HTML
		 * images go through imageGetter.
		 */
		private void setData(){
			tv_name.setText(hm.get("TITLE"));
			tv_size.setText("大小："+hm.get("DES4")+"M");
			Uri uri = Uri.parse(hm.get("IMG_SRC"));
			iv_item.setImageURI(uri);
			lyricshow.setText(Html.fromHtml(hm.get("CONTENT"), imageGetter,null));
		}
		// loads images referenced in the lyric HTML
		final Html.ImageGetter imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
			    Drawable drawable = null;
			    URL url;
			    try {
			        url = new URL(source);
			        drawable = Drawable.createFromStream(url.openStream(), "");
			    } catch (Exception e) {
			        e.printStackTrace();
			        return null;
			    }
			    // Giving the drawable its intrinsic size as bounds lets the text layout reserve
			    // room for it.
			    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
			            drawable.getIntrinsicHeight());
			    return drawable;
			}
		};

	@Override
	public void onClick(View v) {
		if(!"".equals(hm.get("SOURCE"))){
			if (v.getId() == R.id.btn_play) {
				mediaPlayer.start();
				btn_play.setVisibility(View.GONE);
				btn_pause.setVisibility(View.VISIBLE);

			} else if (v.getId() == R.id.btn_pause) {
				mediaPlayer.pause();
				btn_play.setVisibility(View.VISIBLE);
				btn_pause.setVisibility(View.GONE);

			}
		}else{
			Toast.makeText(CopyOfSongPlayerActivity.this, "找不到歌曲", Toast.LENGTH_SHORT).show();
		}
		
	}

	

	@Override
	public void onPrepared(MediaPlayer mp) {
		totalTime_tv.setText(getMusicTime());
		// A visible pause button means playback was requested, for example by start, so the
		// prepared song begins at once.
		if (btn_pause.getVisibility() == View.VISIBLE) {
			mp.start();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// current playback position as mm:ss
		int currTime = mp.getCurrentPosition() / 1000;
		String m = "";
		String s = "";
		if (currTime / 60 < 10) {
			m = "0" + currTime / 60;
		} else {
			m = currTime / 60 + "";
		}

		if (currTime % 60 < 10) {
			s = "0" + currTime % 60;
		} else {
			s = currTime % 60 + "";
		}

		currentTime_tv.setText(m + ":" + s);
		// The progress is in milliseconds, matching the max that getMusicTime sets from the
		// duration.
		playback_seekbar.setProgress(mp.getCurrentPosition());
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion next, which restores the play
		// button.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		btn_play.setVisibility(View.VISIBLE);
		btn_pause.setVisibility(View.GONE);
	}

	// sets up the seek bar and returns the total duration
	private String getMusicTime() {
		// For a duration of 200000 ms, the seek bar max is 200000 and the text is 200 / 60 = 3 and
		// 200 % 60 = 20, shown as "3:20".
		playback_seekbar.setMax(mediaPlayer.getDuration());
		playback_seekbar.setProgress(0);
		int time = mediaPlayer.getDuration() / 1000;
		return time / 60 + ":" + time % 60;
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	/**
	 * These overloads take a View so they can serve as click handlers.
	 */
	public void previous(View v) {
		previous();
	}

	public void next(View v) {
		next();
	}
	
	
	
	private void previous(){
		// There is no wrap-around: at index 0 only a toast appears.
		if(currIndex-1>=0){
			currIndex--;
			hm=list.get(currIndex);
			setData();
			start();
		}else{
			Toast.makeText(CopyOfSongPlayerActivity.this, "当前已经是第一首歌曲了", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void next(){
		if((currIndex+1)<list.size()){
			currIndex++;
			hm=list.get(currIndex);
			setData();
			start();
		}else{
			Toast.makeText(CopyOfSongPlayerActivity.this, "当前已经是最后一首歌曲了", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * reset returns the player to the idle state, which lets setDataSource take a new song. The
	 * buttons switch to pause so that onPrepared starts playback.
	 */
	private void start(){
		if(list.size()>0&&currIndex<list.size()){
			
			String SongPath=list.get(currIndex).get("SOURCE");
			
			mediaPlayer.reset();
			try {
				mediaPlayer.setDataSource(SongPath);
				// Prepared off the main thread; onPrepared starts it while the pause button shows.
				mediaPlayer.prepareAsync();
				btn_play.setVisibility(View.GONE);
				btn_pause.setVisibility(View.VISIBLE);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(CopyOfSongPlayerActivity.this, "播放列表为空", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
