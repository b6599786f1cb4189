/*
 * Drives the screens in Robolectric: ChooseLanActivity sets AppConstant.LANGUAGE and opens
 * LevelActivity, LevelActivity switches level tabs and opens RankActivity, and LowActivity lists
 * stored sentences in pages and opens RecognitionActivity. Sentences enter through store and
 * ResourceDAO, and swipes come from flingRight. The screens share state through AppConstant fields
 * such as IFSLIDE and IFSLIDE2, so each test sets them before the action that reads them.
 */
package com.obretia.app.dailyspeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obretia.app.dailyspeech.dao.ResourceDAO;
import com.obretia.app.dailyspeech.model.Resource;
import com.obretia.app.dailyspeech.util.AppConstant;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() {
		Net.reset();
	}

	/** 存入英语 simple 级别的 n 个句子 */
	static void store(int n) {
		List<Resource> infos = new ArrayList<Resource>();
		for (int i = 1; i <= n; i++) {
			// Ids run from 1 and the two 1 arguments set English and simple, which LowActivity
			// later lists.
			infos.add(new Resource(i, 1, 1, "Sentence " + i, null, null));
		}
		// IFXML is set to 0 on every call so that update runs with the same setting whatever an
		// earlier test left.
		AppConstant.IFXML = 0;
		new ResourceDAO().update(infos, RuntimeEnvironment.getApplication().getContentResolver());
	}

	/** 向右快速滑动 */
	static void flingRight(android.app.Activity a) {
		long t = SystemClock.uptimeMillis();
		// One finger goes from x 10 to 300 on a fixed row within 40 ms, a fast sideways move read
		// as a swipe to the right.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 100, 0));
	}

	@Test
	public void languageButtonSetsLanguageAndOpensLevels() {
		ChooseLanActivity a = Robolectric.buildActivity(ChooseLanActivity.class).setup().get();
		a.findViewById(R.id.japanese_btn).performClick();
		assertEquals("japanese", AppConstant.LANGUAGE);
		assertEquals(LevelActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.german_btn).performClick();
		assertEquals("german", AppConstant.LANGUAGE);
	}

	@Test
	public void backAndFlingAskBeforeLeaving() {
		ChooseLanActivity a = Robolectric.buildActivity(ChooseLanActivity.class).setup().get();
		// Both the press and the release are sent, since a back key normally completes on release.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定要退出程序?", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The main looper is run so that the dismissal posted by the button has taken effect
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(a.isFinishing());

		// Swiping raises the same exit dialog; this time the positive button closes the screen.
		flingRight(a);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void levelsSwitchTabsAndMarkTheChosenButton() {
		LevelActivity a = Robolectric.buildActivity(LevelActivity.class).setup().get();
		TabHost tabs = a.getTabHost();
		assertEquals("low", tabs.getCurrentTabTag());
		// The chosen level shows its "_2" image; choosing another level returns the old button to
		// "_1".
		assertEquals(R.drawable.level_sim_2, shadowOf(a.findViewById(R.id.btnSimple).getBackground()).getCreatedFromResId());
		a.findViewById(R.id.btnMid).performClick();
		assertEquals("mid", tabs.getCurrentTabTag());
		assertEquals(R.drawable.level_sim_1, shadowOf(a.findViewById(R.id.btnSimple).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.level_mid_2, shadowOf(a.findViewById(R.id.btnMid).getBackground()).getCreatedFromResId());
		a.findViewById(R.id.btnHigh).performClick();
		assertEquals("high", tabs.getCurrentTabTag());
		a.findViewById(R.id.rank).performClick();
		assertEquals(RankActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// 向右滑动：标记滑动并关闭
		AppConstant.IFSLIDE2 = 0;
		flingRight(a);
		// The swipe sets IFSLIDE to 1 so that the click it also produces in the next screen can be
		// skipped.
		assertEquals(1, AppConstant.IFSLIDE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void sentenceListPagesByFiveAndOpensTheSentence() throws Exception {
		store(12);
		// 只创建不布局：布局时列表自己会报告滚动到底
		LowActivity a = Robolectric.buildActivity(LowActivity.class).create().get();
		ListView list = (ListView) a.findViewById(R.id.baseList);
		// Twelve sentences are stored but the first page holds only 5.
		assertEquals(5, list.getAdapter().getCount());
		// Rows are numbered from 1, so row 0 reads "1. Sentence 1".
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.sentence);
		assertEquals("1. Sentence 1", row.getText().toString());
		// Each scroll to the bottom loads 5 more, so 5 becomes 10, then 12; once all 12 are shown
		// a further scroll leaves the count at 12.
		for (int expected : new int[] { 10, 12, 12 }) {
			// First visible 0 with visible equal to total means the last row is on screen.
			a.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
			// The wait lets the background load finish, and idling then delivers its result to the
			// list.
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(expected, list.getAdapter().getCount());
		}
		// 滑动带来的点击被忽略一次
		AppConstant.IFSLIDE = 1;
		list.performItemClick(null, 2, 2);
		assertNull(shadowOf(a).getNextStartedActivity());
		// The skipped click resets IFSLIDE to 0, so the next click goes through.
		assertEquals(0, AppConstant.IFSLIDE);
		list.performItemClick(null, 2, 2);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RecognitionActivity.class.getName(), next.getComponent().getClassName());
		// Position 2 is the third sentence, passed on as the "source" extra.
		assertEquals("Sentence 3", next.getStringExtra("source"));
	}

	@Test
	public void emptySentenceListToasts() {
		// No mid-level sentence is stored in this test, so the list has nothing to show.
		Robolectric.buildActivity(MidActivity.class).setup();
		assertEquals("正在加载, 请稍等...", ShadowToast.getTextOfLatestToast());
		// The empty list sets IFSLIDE2 to 1, the opposite of the 0 that
		// levelsSwitchTabsAndMarkTheChosenButton sets before its swipe.
		assertEquals(1, AppConstant.IFSLIDE2);
	}
}
