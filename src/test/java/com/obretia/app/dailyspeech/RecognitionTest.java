package com.obretia.app.dailyspeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obretia.app.dailyspeech.dao.ResourceDAO;
import com.obretia.app.dailyspeech.model.Resource;
import com.obretia.app.dailyspeech.util.AppConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {

	@Before
	public void setUp() {
		Net.reset();
		AppConstant.IFXML = 0;
		new ResourceDAO().update(Arrays.asList(new Resource(8, 1, 1, "Good morning, Tom.",
				"http://127.0.0.1:1/8.mp3", "早上好，汤姆。")),
				RuntimeEnvironment.getApplication().getContentResolver());
		// 设备上装有语音识别服务
		ComponentName service = new ComponentName("com.example.recognizer", "Recognizer");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
	}

	static RecognitionActivity open(String source) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecognitionActivity.class);
		intent.putExtra("source", source);
		return Robolectric.buildActivity(RecognitionActivity.class, intent).setup().get();
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
	}

	static String text(RecognitionActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsSentenceTranslationAndPlayState() {
		RecognitionActivity a = open("Good morning, Tom.");
		assertEquals("原文：Good morning, Tom.\n\n译文：早上好，汤姆。", text(a, R.id.source));
		assertTrue(a.findViewById(R.id.playButton).isEnabled());

		RecognitionActivity none = open("No such sentence");
		assertEquals("原文：No such sentence", text(none, R.id.source));
		View play = none.findViewById(R.id.playButton);
		assertFalse(play.isEnabled());
		assertEquals(R.drawable.recog_play_2, shadowOf(play.getBackground()).getCreatedFromResId());
	}

	@Test
	public void speakingScoresTheSentenceAndSavesTheRecording() throws Exception {
		RecognitionActivity a = open("Good morning, Tom.");
		View start = a.findViewById(R.id.startButton);
		touch(start, MotionEvent.ACTION_DOWN);
		SpeechRecognizer sr = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		assertEquals("en-US", shadowOf(sr).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		shadowOf(sr).triggerOnReadyForSpeech(new Bundle());
		assertEquals("\n	\n请讲话...", text(a, R.id.score));
		a.onBufferReceived(new byte[] { 1, 2, 3, 4 });
		touch(start, MotionEvent.ACTION_UP);
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
				new ArrayList<String>(Arrays.asList("good evening Tom")));
		shadowOf(sr).triggerOnResults(results);

		TextView score = (TextView) a.findViewById(R.id.score);
		assertEquals("\n	\n成绩：66.7", score.getText().toString());
		assertEquals(Color.RED, score.getCurrentTextColor());
		assertEquals(View.VISIBLE, a.findViewById(R.id.scorePlay).getVisibility());
		File wav = new File(AppConstant.DIRPATH + "-1.wav");
		for (int i = 0; i < 100 && wav.length() != 48; i++) {
			Thread.sleep(50);
		}
		assertEquals(44 + 4, wav.length());
		assertFalse(new File(AppConstant.DIRPATH + "-1.pcm").exists());

		// 有成绩时第一次右滑只清除成绩，第二次才关闭
		ScreensTest.flingRight(a);
		assertFalse(a.isFinishing());
		ScreensTest.flingRight(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void recogniserErrorsShowTheirMessage() {
		RecognitionActivity a = open("Good morning, Tom.");
		touch(a.findViewById(R.id.startButton), MotionEvent.ACTION_DOWN);
		SpeechRecognizer sr = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		shadowOf(sr).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		assertEquals("\n	\n未找到句子。", text(a, R.id.score));
		shadowOf(sr).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
		assertEquals("\n	\n网络连接超时", text(a, R.id.score));
		shadowOf(sr).triggerOnError(SpeechRecognizer.ERROR_CLIENT);
		assertEquals("\n	\n语音识别出错", text(a, R.id.score));
		assertTrue(a.findViewById(R.id.startButton).isEnabled());
	}
}
