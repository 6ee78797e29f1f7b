/*
 * Owns one MediaPlayer for the life of the service and plays the SOURCE of list entry musicIndex.
 * A start with a list replaces list and index and plays, unless that same song is already playing;
 * a bound client then moves with preMusic, nextMusic and playOrPause, which all work on the shared
 * static index.
 */
package com.example.tongxinyuan.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.minovan.txy.floatwindow.MyWindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays a list of songs or stories (their SOURCE URLs) one at a time, on after the player screen
 * closes. The player starts it with "list" and the 0-based "position" and binds to it for
 * play/pause, previous and next. The list, the index and the type stay in static fields, so the
 * player can come back to them with no list of its own.
 */
public class MusicService extends Service {
	public static ArrayList<HashMap<String, String>> list;
	public static int musicIndex;
	public static String type;
	public MediaPlayer mp = new MediaPlayer();
	private final IBinder binder = new MyBinder();

	public class MyBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// play only calls prepareAsync; playback starts here once the source is prepared, without
		// blocking the caller.
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				player.start();
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getSerializableExtra("list") != null) {
			ArrayList<HashMap<String, String>> newList = (ArrayList<HashMap<String, String>>) intent
					.getSerializableExtra("list");
			int position = intent.getIntExtra("position", 0);
			// The player reopened on the song playing here goes on with it.
			if (!(mp.isPlaying() && newList.equals(list) && position == musicIndex)) {
				list = newList;
				musicIndex = position;
				play();
			}
		}
		// A killed service is not recreated with a null intent.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private void play() {
		// reset returns the player to its idle state, which setDataSource requires after an
		// earlier song.
		mp.reset();
		String source = list.get(musicIndex).get("SOURCE");
		// An empty SOURCE has nothing to play; the player shows "找不到歌曲".
		if ("".equals(source)) {
			return;
		}
		try {
			mp.setDataSource(source);
			mp.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void playOrPause() {
		if (mp.isPlaying()) {
			mp.pause();
		} else {
			mp.start();
		}
	}

	public void preMusic() {
		// play reads list.get(musicIndex), so the new index has to lie within the list.
		musicIndex--;
		play();
	}

	public void nextMusic() {
		musicIndex++;
		play();
	}

	@Override
	public void onDestroy() {
		// The music stops, so the floating mini-player naming it goes too.
		MyWindowManager.removeSmallWindow(this);
		// After release the player cannot be used again.
		mp.release();
		super.onDestroy();
	}
}
