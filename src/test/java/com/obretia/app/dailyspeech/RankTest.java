/*
 * Checks the ranking screen over rows saved with UserRankDAO: only the current language and level
 * are listed, best score first with rank numbers, a row without a recording file does not block
 * playback, recycled rows keep their own rank and clip, and an empty ranking toasts and closes on
 * a right fling.
 */
package com.obretia.app.dailyspeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obretia.app.dailyspeech.dao.UserRankDAO;
import com.obretia.app.dailyspeech.util.AppConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RankTest {
	ContentResolver cr;

	@Before
	public void setUp() {
		// Net.reset sets language english and level simple, which the tests expect to select rows
		// saved with language 1, level 1.
		Net.reset();
		cr = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** 打开排名页并等后台查询结束 */
	static RankActivity open() throws InterruptedException {
		// Waits up to 100 × 20 ms for the background query to hide the progress bar, idling the
		// looper each round so its result is applied.
		RankActivity a = Robolectric.buildActivity(RankActivity.class).setup().get();
		for (int i = 0; i < 100 && a.findViewById(R.id.user_rank_progressbar).getVisibility() != View.GONE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return a;
	}

	/**
	 * position counts visible child rows, not adapter positions.
	 */
	static String row(RankActivity a, int position, int id) {
		ListView list = (ListView) a.findViewById(R.id.user_rank_listview);
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheLevelsRecordingsBestFirst() throws Exception {
		UserRankDAO dao = new UserRankDAO();
		dao.save(cr, "amy", "amy.wav", 60.0, 1, 1, " a");
		dao.save(cr, "bob", "bob.wav", 90.0, 1, 1, " b");
		// cat has the best score but level 2, so only amy and bob are listed.
		dao.save(cr, "cat", "cat.wav", 99.0, 1, 2, " c");
		RankActivity a = open();
		ListView list = (ListView) a.findViewById(R.id.user_rank_listview);
		assertEquals(2, list.getAdapter().getCount());
		// bob's 90 beats amy's 60, so he is first with rank 1.
		assertEquals("1", row(a, 0, R.id.user_rank_number_textview));
		assertEquals(" bob", row(a, 0, R.id.username_textview));
		assertEquals(" amy", row(a, 1, R.id.username_textview));
		ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.user_icon_imageview);
		assertEquals(R.drawable.default_user, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// bob的录音文件不在：点了不放，也不挡住之后的播放；放完再点它后关闭
		View bobPlay = list.getChildAt(0).findViewById(R.id.play_audio_button);
		// No media info is registered for bob.wav, so this click cannot play.
		bobPlay.performClick();
		MediaPlayer amy = play(a, 1, "amy.wav");
		shadowOf(amy).invokeCompletionListener();
		// Clicking a row after playback ended is expected to release amy's player.
		bobPlay.performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(amy).getState());
		a.findViewById(R.id.rankBack).performClick();
		assertTrue(a.isFinishing());
	}

	/** 点第 position 行的播放键，它放的是 clip */
	static MediaPlayer play(RankActivity a, int position, String clip) {
		// Recordings are played from DIRPATH plus the stored path.
		DataSource source = DataSource.toDataSource(a, Uri.parse("file://" + AppConstant.DIRPATH + clip));
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
		ListView list = (ListView) a.findViewById(R.id.user_rank_listview);
		list.getChildAt(position).findViewById(R.id.play_audio_button).performClick();
		// Reads the activity's private player to confirm its source and that it started.
		MediaPlayer mp = ReflectionHelpers.getField(a, "mp");
		assertEquals(source, shadowOf(mp).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
		return mp;
	}

	@Test
	public void scrolledRowsShowTheirOwnRank() throws Exception {
		// Scores 0 to 29, so u0 scores lowest and ranks 30.
		for (int n = 0; n < 30; n++) {
			new UserRankDAO().save(cr, "u" + n, "u" + n + ".wav", n, 1, 1, " u");
		}
		RankActivity a = open();
		ListView list = (ListView) a.findViewById(R.id.user_rank_listview);
		// 一行一行往下滚，移出去的行被复用来显示新的名次
		for (int i = 0; i < 100 && list.getLastVisiblePosition() < 29; i++) {
			list.scrollListBy(40);
			shadowOf(Looper.getMainLooper()).idle();
		}
		int last = list.getChildCount() - 1;
		// The bottom row must show rank 30 for u0, not a value left from the row it was recycled
		// from.
		assertEquals("30", row(a, last, R.id.user_rank_number_textview));
		assertEquals(" u0", row(a, last, R.id.username_textview));
		play(a, last, "u0.wav");
	}

	@Test
	public void noRecordingsToasts() throws Exception {
		// With no saved rows the empty ranking toast is expected.
		RankActivity a = open();
		assertEquals("暂时没有此类排名.", ShadowToast.getTextOfLatestToast());
		ScreensTest.flingRight(a);
		assertTrue(a.isFinishing());
	}
}
