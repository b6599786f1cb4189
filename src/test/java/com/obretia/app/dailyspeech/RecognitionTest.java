/*
 * Tests the recognition screen: it shows the chosen sentence and translation, records while the
 * start button is held, scores the recognizer's answer, turns the captured PCM into a WAV, offers
 * to save the attempt to the ranking, replays the recording and shows recognizer errors. setUp
 * stores one sentence with id 8 and registers a recognition service so a SpeechRecognizer can be
 * made.
 */
package com.obretia.app.dailyspeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obretia.app.dailyspeech.dao.DBProvider;
import com.obretia.app.dailyspeech.dao.FileColumn;
import com.obretia.app.dailyspeech.dao.ResourceDAO;
import com.obretia.app.dailyspeech.dao.UserRankDAO;
import com.obretia.app.dailyspeech.model.Recoding;
import com.obretia.app.dailyspeech.model.Resource;
import com.obretia.app.dailyspeech.util.AppConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {

	@Before
	public void setUp() {
		Net.reset();
		// IFXML 0 makes update insert this sentence so the activity finds it by its text.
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
		// The activity looks the sentence up by this exact text.
		intent.putExtra("source", source);
		return Robolectric.buildActivity(RecognitionActivity.class, intent).setup().get();
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// A single event at (5, 5) inside the view, with no meta state.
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

		// An unknown sentence shows only the original line, and play is disabled with the
		// recog_play_2 background.
		RecognitionActivity none = open("No such sentence");
		assertEquals("原文：No such sentence", text(none, R.id.source));
		View play = none.findViewById(R.id.playButton);
		assertFalse(play.isEnabled());
		assertEquals(R.drawable.recog_play_2, shadowOf(play.getBackground()).getCreatedFromResId());
	}

	/** 按住录音键说话，识别器返回 heard */
	static SpeechRecognizer speak(RecognitionActivity a, String heard) {
		View start = a.findViewById(R.id.startButton);
		// Pressing the button is expected to start listening; the latest recognizer is the one it
		// made.
		touch(start, MotionEvent.ACTION_DOWN);
		SpeechRecognizer sr = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		shadowOf(sr).triggerOnReadyForSpeech(new Bundle());
		assertEquals("\n	\n请讲话...", text(a, R.id.score));
		// Four PCM bytes fed as audio, the recording that later becomes the WAV.
		a.onBufferReceived(new byte[] { 1, 2, 3, 4 });
		touch(start, MotionEvent.ACTION_UP);
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
				new ArrayList<String>(Arrays.asList(heard)));
		shadowOf(sr).triggerOnResults(results);
		return sr;
	}

	static void waitFor(File f) throws InterruptedException {
		// 48 bytes is Pcm2wav's 44-byte header plus the 4 buffered bytes; polls up to 100 × 50 ms
		// for the background write.
		for (int i = 0; i < 100 && f.length() != 48; i++) {
			Thread.sleep(50);
		}
		assertEquals(44 + 4, f.length());
	}

	@Test
	public void speakingScoresTheSentenceAndSavesTheRecording() throws Exception {
		RecognitionActivity a = open("Good morning, Tom.");
		SpeechRecognizer sr = speak(a, "good evening Tom");
		// With LANGUAGE set to english by Net.reset, the recognizer is expected to be asked for
		// en-US.
		assertEquals("en-US", shadowOf(sr).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		TextView score = (TextView) a.findViewById(R.id.score);
		// The score expected for this phrase, shown in red.
		assertEquals("\n	\n成绩：66.7", score.getText().toString());
		assertEquals(Color.RED, score.getCurrentTextColor());
		assertEquals(View.VISIBLE, a.findViewById(R.id.scorePlay).getVisibility());
		// An attempt not yet saved is written as -1.wav, and its PCM must be gone after
		// conversion.
		waitFor(new File(AppConstant.DIRPATH + "-1.wav"));
		assertFalse(new File(AppConstant.DIRPATH + "-1.pcm").exists());

		// 录音还放不了时点回放：不卡住之后的回放和录音
		View scorePlay = a.findViewById(R.id.scorePlay);
		// No media info is registered for -1.wav yet, so this play fails; the start button must
		// stay usable.
		scorePlay.performClick();
		assertTrue(a.findViewById(R.id.startButton).isEnabled());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, Uri.parse("file://" + AppConstant.DIRPATH + "-1.wav")),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		scorePlay.performClick();
		MediaPlayer first = ReflectionHelpers.getField(a, "mp");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());

		// 有成绩时第一次右滑只清除成绩并停下回放，之后还能再放、再录；第二次才关闭
		ScreensTest.flingRight(a);
		assertFalse(a.isFinishing());
		assertTrue(a.findViewById(R.id.startButton).isEnabled());
		scorePlay.performClick();
		// Starting playback again must release the earlier player and start a new one.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		MediaPlayer second = ReflectionHelpers.getField(a, "mp");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(second).getState());
		ScreensTest.flingRight(a);
		assertTrue(a.isFinishing());
	}

	/** 回答保存对话框：name 为 null 时取消 */
	static void answerSave(String name) {
		// Cancels when name is null, else types the name and confirms, then runs the posted work.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("保存本次录音到排名?", shadowOf(dialog).getTitle());
		if (name == null) {
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		} else {
			((EditText) dialog.findViewById(R.id.save)).setText(name);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void keptAttemptsGoToTheRanking() throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		RecognitionActivity a = open("Good morning, Tom.");
		speak(a, "good evening Tom");
		answerSave(null);
		// Cancelling must store nothing.
		assertEquals(0, UserRankDAO.queryAll(cr).size());

		speak(a, "good evening Tom");
		answerSave("amy");
		List<Recoding> rank = UserRankDAO.rank(cr, 1, 1);
		assertEquals(1, rank.size());
		assertEquals("amy", rank.get(0).getUserName());
		// The saved path is relative to DIRPATH and must name a WAV that gets written.
		String path = rank.get(0).getPath();
		assertTrue(path.endsWith(".wav"));
		waitFor(new File(AppConstant.DIRPATH + path));
		Cursor c = cr.query(DBProvider.CONTENT_URI, new String[] { FileColumn.SCORE }, null, null, null);
		c.moveToFirst();
		// The stored score equals the shown 66.7 within 1e-9.
		assertEquals(66.7, c.getDouble(0), 1e-9);
		c.close();

		// 更低的成绩不改变记录
		speak(a, "good Tom");
		answerSave("amy");
		// Saving the same user with a lower score keeps the earlier row and its path.
		assertEquals(path, UserRankDAO.rank(cr, 1, 1).get(0).getPath());
		// 等先前交给 AsyncTask 的写文件任务都做完：没被保存的成绩不留下录音
		CountDownLatch written = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so once this task runs every earlier
		// write has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(written::countDown);
		assertTrue(written.await(5, TimeUnit.SECONDS));
		String[] files = new File(AppConstant.DIRPATH).list();
		// Sorted so the comparison does not depend on directory listing order.
		Arrays.sort(files);
		assertEquals(Arrays.asList("-1.wav", path), Arrays.asList(files));

		RankActivity r = RankTest.open();
		// The kept attempt shows on the ranking with a space before the name.
		assertEquals(" amy", RankTest.row(r, 0, R.id.username_textview));
	}

	@Test
	public void recogniserErrorsShowTheirMessage() {
		RecognitionActivity a = open("Good morning, Tom.");
		touch(a.findViewById(R.id.startButton), MotionEvent.ACTION_DOWN);
		SpeechRecognizer sr = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		// Each error replaces the status text; after all three the start button must be enabled
		// again.
		shadowOf(sr).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		assertEquals("\n	\n未找到句子。", text(a, R.id.score));
		shadowOf(sr).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
		assertEquals("\n	\n网络连接超时", text(a, R.id.score));
		shadowOf(sr).triggerOnError(SpeechRecognizer.ERROR_CLIENT);
		assertEquals("\n	\n语音识别出错", text(a, R.id.score));
		assertTrue(a.findViewById(R.id.startButton).isEnabled());
	}
}
