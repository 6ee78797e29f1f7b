/*
 * Checks the song and story lists and the song player under Robolectric, with list data coming
 * from a running server. Setup registers the three song files with ShadowMediaPlayer so they can
 * be prepared and played, and it gives every new player a source of length 0. playSecondSong wires
 * a real MusicService into bindService and delivers its start command by hand, because Robolectric
 * only records startService. The player screen and the service then share the MediaPlayer read as
 * service.mp. The tests cover next and previous, the floating mini player left on exit, the timer
 * after destroy, duration text across time zones and load-more without a network.
 */
package com.minovan.txy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.service.MusicService;
import com.example.tongxinyuan.view.AbPullListView;
import com.minovan.txy.floatwindow.MyWindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** Songs, stories and the player against the backend stand-in (stubs/start.sh must be running). */
@RunWith(RobolectricTestRunner.class)
public class SongsAndStoriesTest {
    /**
     * The base of each song's file URL; setup registers these exact addresses, and assertPlaying
     * compares the player's source against them.
     */
    private static final String FILES = "http://files.schoolapp.example/yuer/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service the player binds to, kept so tests can inspect its MediaPlayer.
     */
    private MusicService service;
    /**
     * The player's controller, kept so a test can drive it through pause, stop and destroy.
     */
    private ActivityController<SongPlayerActivity> shown;

    @Before
    public void audioFilesPlay() {
        // A player with no song yet reports a duration of 0, as on a device.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("none"), new ShadowMediaPlayer.MediaInfo(0, 0));
        // Every new MediaPlayer is given the registered 0-length source at once, so a duration
        // read before any song is set returns 0 instead of failing for want of a data source.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                shadow.doSetDataSource(DataSource.toDataSource("none"));
            }
        });
        // Each file gets 60000 ms of length and 0 ms of preparation delay; ShadowMediaPlayer
        // rejects any data source it has no info for.
        for (String name : new String[] {"s101", "s102", "s103"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + name + ".wav"),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    @After
    public void closeWindow() {
        // The mini player window is reached through static MyWindowManager calls and outlives the
        // activity, so it is removed after each test.
        MyWindowManager.removeSmallWindow(app);
    }

    private static void idle() {
        // Runs every task already queued on the main looper, such as UI updates posted from server
        // replies.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> titles(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lv_song);
        // lv_song wraps its adapter with header and footer views; the wrapped adapter gives only
        // the song rows.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            out.add(text(rows.getView(i, null, list), R.id.tv_song_name));
        }
        return out;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits for the list the stand-in sends, then checks it. */
    private static void assertRows(Activity activity, String... expected) throws InterruptedException {
        // Polls up to 200 × 25 ms, about 5 s, and idles the looper each time so that replies
        // posted to the main thread reach the adapter; if time runs out, the final assertEquals
        // shows the last list seen.
        for (int i = 0; i < 200 && !titles(activity).equals(Arrays.asList(expected)); i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(Arrays.asList(expected), titles(activity));
    }

    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    @Test
    public void listsShowEachCategoryTheRankingByPlaysAndSearchResults() throws Exception {
        SongActivity songs = start(SongActivity.class);
        assertRows(songs, "小星星", "两只老虎", "小兔子乖乖");
        // Each radio button reloads the list for its category; rb_paihang gives the ranking by
        // plays, which mixes the songs of both other categories.
        songs.findViewById(R.id.rb_ying).performClick();
        assertRows(songs, "Twinkle Twinkle Little Star", "ABC Song");
        songs.findViewById(R.id.rb_paihang).performClick();
        assertRows(songs, "两只老虎", "ABC Song", "世上只有妈妈好", "数鸭子", "小星星", "Twinkle Twinkle Little Star",
                "小兔子乖乖");
        songs.findViewById(R.id.rb_zhong).performClick();
        assertRows(songs, "世上只有妈妈好", "数鸭子");
        // Opening the search bar and typing filters the titles by substring; "鸭" matches only one
        // title.
        songs.findViewById(R.id.ll_search).performClick();
        ((EditText) songs.findViewById(R.id.et_search)).setText("鸭");
        assertRows(songs, "数鸭子");

        // StoryActivity uses the same view ids, so the same helpers read its rows.
        StoryActivity stories = start(StoryActivity.class);
        assertRows(stories, "小红帽", "三只小猪", "龟兔赛跑");
        stories.findViewById(R.id.rb_paihang).performClick();
        assertRows(stories, "三只小猪", "小红帽", "龟兔赛跑");
        stories.findViewById(R.id.ll_search).performClick();
        ((EditText) stories.findViewById(R.id.et_search)).setText("小");
        assertRows(stories, "小红帽", "三只小猪");
    }

    /** Taps the second 童谣 song; the player plays it through a MusicService bound to it. */
    private SongPlayerActivity playSecondSong() throws Exception {
        // setupService runs onCreate; registering its binder for MusicService makes the player's
        // bindService connect to this very instance.
        service = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(null));
        SongActivity songs = start(SongActivity.class);
        assertRows(songs, "小星星", "两只老虎", "小兔子乖乖");
        ((ListView) songs.findViewById(R.id.lv_song)).performItemClick(null, 2, 2);
        SongPlayerActivity player = (shown = Robolectric.buildActivity(SongPlayerActivity.class,
                shadowOf(songs).getNextStartedActivity())).setup().get();
        // The player asks for MusicService with startService, which Robolectric only records;
        // onStartCommand is called here with that intent (flags 0, startId 1) to begin playback.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // 200 ms of main-looper time lets preparation finish and the player's timed updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return player;
    }

    private void assertPlaying(SongPlayerActivity player, String title, String file) {
        idle();
        assertEquals(title, text(player.getWindow().getDecorView(), R.id.tv_name));
        // The data source must be the chosen song's full URL, so the service's player holds that
        // song's file.
        assertEquals(DataSource.toDataSource(FILES + file), shadowOf(service.mp).getDataSource());
        assertTrue(service.mp.isPlaying());
    }

    @Test
    public void tappingASongPlaysItThroughMusicServiceAndMovesNextAndPrevious() throws Exception {
        SongPlayerActivity player = playSecondSong();
        assertPlaying(player, "两只老虎", "s102.wav");
        assertEquals("儿歌", text(player.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_pause).getVisibility());

        // Next moves to the third song; a second next on the last song only shows a toast, and the
        // following previous lands on the second song.
        player.findViewById(R.id.btn_next).performClick();
        assertPlaying(player, "小兔子乖乖", "s103.wav");
        player.findViewById(R.id.btn_next).performClick();
        assertEquals("当前已经是最后一首歌曲了", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.btn_previous).performClick();
        assertPlaying(player, "两只老虎", "s102.wav");
    }

    @Test
    public void leavingThePlayerWhileItPlaysLeavesTheFloatingMiniPlayer() throws Exception {
        SongPlayerActivity player = playSecondSong();
        player.findViewById(R.id.iv_back).performClick();
        idle();
        assertTrue(player.isFinishing());
        // The mini player is a view added through WindowManager; the shadow lists the added views,
        // and the newest is the mini player.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Application.WINDOW_SERVICE)))
                .getViews();
        View mini = windows.get(windows.size() - 1);
        assertEquals("两只老虎", text(mini, R.id.tv_float_song));
        assertTrue(service.mp.isPlaying());

        // A tap on it reopens the player on the song, which goes on playing.
        int position = service.mp.getCurrentPosition();
        mini.performClick();
        // Tapping the mini player removes its window before the player opens again.
        assertFalse(MyWindowManager.isWindowShowing());
        SongPlayerActivity again = Robolectric.buildActivity(SongPlayerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // As in playSecondSong, the start request is delivered by hand; the song must carry on
        // rather than start over.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        assertPlaying(again, "两只老虎", "s102.wav");
        assertTrue(service.mp.getCurrentPosition() >= position && position > 0);
    }

    @Test
    public void aClosedPlayerNoLongerUpdatesItsTimes() throws Exception {
        SongPlayerActivity player = playSecondSong();
        player.findViewById(R.id.iv_back).performClick();
        // By default Robolectric calls onServiceDisconnected on unbind, which a device does not,
        // so destroying the player gets no extra disconnect callback here.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as on a device
        // The back click only marks the activity finishing; the kept controller runs the rest of
        // its teardown.
        shown.pause().stop().destroy();
        String at = text(player.getWindow().getDecorView(), R.id.currentTime_tv);
        // Two seconds of looper time would run any timer still posting updates, so the shown time
        // must stay the same.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(at, text(player.getWindow().getDecorView(), R.id.currentTime_tv));
    }

    @Test
    public void aSongsLengthShowsInMinutesInAHalfHourTimeZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata is UTC+5:30: 60000 ms formatted as a date with mm:ss in this zone would
        // read 31:00, because the half-hour offset adds 30 minutes; 01:00 shows the length is
        // formatted without any zone offset.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            assertEquals("01:00", text(playSecondSong().getWindow().getDecorView(), R.id.totalTime_tv));
        } finally {
            // The default zone is process-wide, and restoring it in finally keeps later tests
            // unaffected even when the assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void loadingMoreWithNoNetworkStopsTheSpinner() throws Exception {
        SongActivity songs = start(SongActivity.class);
        assertRows(songs, "小星星", "两只老虎", "小兔子乖乖");
        // A null active network makes the app's connectivity check see no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AbPullListView list = (AbPullListView) songs.findViewById(R.id.lv_song);
        // Tapping the footer asks for the next page; with no network it must toast and put child 1
        // of the footer back to its idle text.
        list.getFooterView().performClick();
        assertEquals("没有网络", ShadowToast.getTextOfLatestToast());
        assertEquals("加载更多", ((TextView) list.getFooterView().getChildAt(1)).getText().toString());
    }

    @Test
    public void leavingThePlayerPausedLeavesNoWindow() throws Exception {
        SongPlayerActivity player = playSecondSong();
        // The song is paused before leaving, so no mini player window is shown.
        player.findViewById(R.id.btn_pause).performClick();
        player.findViewById(R.id.iv_back).performClick();
        idle();
        assertFalse(service.mp.isPlaying());
        assertFalse(MyWindowManager.isWindowShowing());
    }
}
