/*
 * Launches the start screen twice with every server URL pointing at a closed port: the first
 * launch is expected to show the first-run toast, clear the first-run preference, store the
 * bundled sentences and open language choice; the second must neither toast nor store again.
 */
package com.obretia.app.dailyspeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obretia.app.dailyspeech.dao.ResourceDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		// AppConstant fields are static, so URLs and paths changed by other tests are restored
		// first.
		Net.reset();
	}

	/** 启动 MainActivity 并等它的加载线程打开下一页、结束自己 */
	static MainActivity start() throws InterruptedException {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Polls up to 400 × 50 ms = 20 s for the loading thread to finish the activity.
		for (int i = 0; i < 400 && !a.isFinishing(); i++) {
			Thread.sleep(50);
		}
		// Runs whatever the background thread posted to the main looper before the caller inspects
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		return a;
	}

	@Test
	public void startStoresRawDataOnceAndOpensLanguageChoice() throws Exception {
		MainActivity a = start();
		assertEquals("程序第一次运行！\n加载数据，请稍候", ShadowToast.getTextOfLatestToast());
		assertFalse(a.getSharedPreferences("IS_FIRST_TIME", 0).getBoolean("IS_FIRST_TIME", true));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ChooseLanActivity.class.getName(), next.getComponent().getClassName());
		ResourceDAO rd = new ResourceDAO();
		// 27 rows is the count expected from the bundled data when no server answers.
		assertEquals(27, rd.queryAll(a.getContentResolver()));
		assertEquals("Good morning.", rd.queryForList(a, 1, 1)[0]);
		assertEquals(7, rd.queryForList(a, 1, 1).length);

		// 第二次启动：不再提示，也不重复存入
		ShadowToast.reset();
		MainActivity again = start();
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(27, rd.queryAll(again.getContentResolver()));
	}
}
