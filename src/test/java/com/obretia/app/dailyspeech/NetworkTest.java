/*
 * Runs the app against a local HttpServer: sentence download and a phone report on start, fallback
 * to bundled data on an empty answer, the update check with a signature-checked install, the
 * reference audio download service and its failures, and user icons on the ranking list. Each test
 * gets a fresh server, points only the needed AppConstant URLs at it through Net.url, and idles
 * the main looper to apply results posted by app threads.
 */
package com.obretia.app.dailyspeech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.obretia.app.dailyspeech.dao.ResourceDAO;
import com.obretia.app.dailyspeech.dao.UserRankDAO;
import com.obretia.app.dailyspeech.model.Resource;
import com.obretia.app.dailyspeech.util.AppConstant;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Net.reset first points every URL at the closed port, so only paths a test sets reach
		// this server.
		Net.reset();
		server = Net.server();
	}

	@After
	public void tearDown() {
		// Stopping with delay 0 frees the port at once; the next test starts its own server.
		server.stop(0);
	}

	/**
	 * One sentence with id 100, language 1, level 1, distinct from the bundled data so the origin
	 * of stored rows is visible.
	 */
	static final String XML = "<data><resource><resourceId>100</resourceId><language>1</language><level>1</level>"
			+ "<content>From the server.</content><audio>x</audio><translation>来自服务器。</translation></resource></data>";

	@Test
	public void startStoresTheServersSentencesAndReportsThePhone() throws Exception {
		Net.answer(server, "/data.xml", 200, XML.getBytes("UTF-8"));
		Net.answer(server, "/report", 200, "ok".getBytes());
		AppConstant.WEBURL = Net.url(server, "/data.xml");
		AppConstant.REPORTURL = Net.url(server, "/report");
		MainActivity a = MainActivityTest.start();
		ResourceDAO rd = new ResourceDAO();
		// Exactly one row shows that server sentences replace the bundled set instead of adding to
		// it.
		assertEquals(1, rd.queryAll(a.getContentResolver()));
		assertArrayEquals(new String[] { "From the server." }, rd.queryForList(a, 1, 1));
		// The report is expected to carry the first 14 characters of the local MAC address.
		String mac = MainActivity.getLocalMacAddress(a).substring(0, 14);
		// The recorded requests must be exactly the data GET with empty body, then one
		// form-encoded report POST with app and OS type, model plus release, and MAC, in that
		// order.
		assertEquals(Arrays.asList("GET /data.xml ", "POST /report apptype=7&ostype=1&phonename="
				+ URLEncoder.encode(Build.MODEL + " " + Build.VERSION.RELEASE, "UTF-8")
				+ "&mac=" + URLEncoder.encode(mac, "UTF-8")), Net.received);
	}

	@Test
	public void emptyAnswerFallsBackToRawData() throws Exception {
		// A 200 with no body is handled like no server, so the 27 bundled rows are stored.
		Net.answer(server, "/data.xml", 200, new byte[0]);
		AppConstant.WEBURL = Net.url(server, "/data.xml");
		MainActivity a = MainActivityTest.start();
		assertEquals(27, new ResourceDAO().queryAll(a.getContentResolver()));
	}

	/** 让服务器返回版本信息后打开语言选择页 */
	ChooseLanActivity chooseWithUpdate(String json) throws Exception {
		// Serves the given version answer at /update, then creates the language choice activity,
		// which is expected to check it.
		Net.answer(server, "/update", 200, json.getBytes("UTF-8"));
		AppConstant.UPGRADEURL = Net.url(server, "/update");
		return Robolectric.buildActivity(ChooseLanActivity.class).setup().get();
	}

	/** 确认更新，等下载线程结束 */
	static void confirmUpdate(ChooseLanActivity a) throws Exception {
		// Expects the update dialog, confirms it, then polls up to 100 × 50 ms while pBar shows,
		// idling the looper each round so the download thread's posts run.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("发现新版本，请更新！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 100 && a.pBar.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** 安装包信息（宿主的包解析器给出的部分） */
	static void archive(String packageName, String signature) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Gives the installed package a signature to compare the downloaded archive against.
		shadowOf(pm).getInternalMutablePackageInfo("com.obretia.app.dailyspeech").signatures =
				new Signature[] { new Signature("0a0b") };
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.signatures = new Signature[] { new Signature(signature) };
		// The archive info is keyed to the path under external storage where the update is
		// expected to be saved.
		shadowOf(pm).setPackageArchiveInfo(
				Environment.getExternalStorageDirectory() + "/YesHJ/apk/new.apk", info);
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		// Starts with the zip header bytes, though only the byte-exact copy is checked.
		byte[] apk = { 'P', 'K', 3, 4, 9 };
		Net.answer(server, "/new.apk", 200, apk);
		// Same package and signature as the installed app, so the install should go ahead.
		archive("com.obretia.app.dailyspeech", "0a0b");
		// Version 2 brings up the dialog, while version 1 in the same-version test does not.
		ChooseLanActivity a = chooseWithUpdate("{\"ver\":2,\"url\":\"" + Net.url(server, "/new.apk") + "\"}");
		confirmUpdate(a);
		File file = new File(Environment.getExternalStorageDirectory(), "YesHJ/apk/new.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// The install is expected as an ACTION_VIEW intent with the package archive type on the
		// saved file's URI.
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(file), install.getData());
	}

	@Test
	public void otherSignaturesAreNotInstalled() throws Exception {
		Net.answer(server, "/new.apk", 200, new byte[] { 1 });
		// A different signature must stop the install and lead to the download failure toast.
		archive("com.obretia.app.dailyspeech", "0c0d");
		confirmUpdate(chooseWithUpdate("{\"ver\":2,\"url\":\"" + Net.url(server, "/new.apk") + "\"}"));
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noUpdateDialogForSameVersionOrUnreadableAnswer() throws Exception {
		chooseWithUpdate("{\"ver\":1,\"url\":\"x\"}");
		assertNull(ShadowAlertDialog.getLatestDialog());
		// HttpServer refuses a second context on the same path, so the old one is removed before
		// registering again.
		server.removeContext("/update");
		// A non-JSON answer must also bring up no dialog.
		chooseWithUpdate("<html>busy</html>");
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	/** 打开有服务器音频的句子并点播放键，返回启动下载服务的 Intent */
	static Intent clickPlay(RecognitionActivity[] out, String audioUrl) throws InterruptedException {
		// IFXML 0 makes update insert this row, giving resource 8 a server audio URL.
		AppConstant.IFXML = 0;
		new ResourceDAO().update(Arrays.asList(new Resource(8, 1, 1, "Good morning.", audioUrl, null)),
				RuntimeEnvironment.getApplication().getContentResolver());
		RecognitionActivity a = RecognitionTest.open("Good morning.");
		a.findViewById(R.id.playButton).performClick();
		Intent service = shadowOf(a).getNextStartedService();
		// The service intent carries the audio URL as path and the resource id as rename, which
		// names the saved file.
		assertEquals(audioUrl, service.getStringExtra("path"));
		assertEquals(8, service.getIntExtra("rename", 0));
		out[0] = a;
		// 服务器等 onStartCommand 返回后才回答：下载不在主线程里进行；被杀后也不以空intent重启
		Net.gate = new CountDownLatch(1);
		DownloadService s = Robolectric.buildService(DownloadService.class, service).create().get();
		assertEquals(Service.START_NOT_STICKY, s.onStartCommand(service, 0, 1));
		Net.gate.countDown();
		// Waits up to 100 × 50 ms until the download thread posts something to the main looper,
		// then runs it.
		for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	@Test
	public void referenceAudioIsDownloadedThenPlayed() throws Exception {
		byte[] mp3 = { 'I', 'D', '3', 4 };
		Net.answer(server, "/8.mp3", 200, mp3);
		// The expected local file is RESPATH plus the resource id and .mp3.
		Uri local = Uri.parse("file://" + AppConstant.RESPATH + "8.mp3");
		// Registers a 1000 ms clip with no preparation delay so the shadow MediaPlayer can play
		// that URI.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), local),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		RecognitionActivity[] a = new RecognitionActivity[1];
		clickPlay(a, Net.url(server, "/8.mp3"));
		assertArrayEquals(mp3, Files.readAllBytes(new File(AppConstant.RESPATH + "8.mp3").toPath()));
		// Reads the activity's private player field to check its source and state.
		MediaPlayer mp = ReflectionHelpers.getField(a[0], "mp");
		assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), local), shadowOf(mp).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
	}

	@Test
	public void failedAudioDownloadDisablesPlay() throws Exception {
		// A 404 must leave no file, show the network error toast and disable the play button.
		Net.answer(server, "/8.mp3", 404, "missing".getBytes());
		RecognitionActivity[] a = new RecognitionActivity[1];
		clickPlay(a, Net.url(server, "/8.mp3"));
		assertFalse(new File(AppConstant.RESPATH + "8.mp3").exists());
		assertEquals("下载出错，请检查网络状态", ShadowToast.getTextOfLatestToast());
		assertFalse(a[0].findViewById(R.id.playButton).isEnabled());

		// 只收到一部分音频连接就断了：报告出错，也不留下会被当成完整的文件
		server.removeContext("/8.mp3");
		server.createContext("/8.mp3", exchange -> {
			// Length 0 starts a chunked body; two bytes go out and the exception then cuts the
			// connection mid-file.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[] { 'I', 'D' });
			exchange.getResponseBody().flush();
			throw new IOException("断开");
		});
		// Cleared so the assertion below sees a toast from this second attempt.
		ShadowToast.reset();
		clickPlay(a, Net.url(server, "/8.mp3"));
		assertFalse(new File(AppConstant.RESPATH + "8.mp3").exists());
		assertEquals("下载出错，请检查网络状态", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userPicturesReplaceTheDefaultIcon() throws Exception {
		// A 3 × 2 picture whose width later proves the icon came from the server.
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		Net.answer(server, "/amy.png", 200, png.toByteArray());
		// 只有amy有头像，bob的请求得到空回答
		Net.answer(server, "/face/amy", 200, Net.url(server, "/amy.png").getBytes());
		Net.answer(server, "/face/bob", 200, new byte[0]);
		// The user name is appended to this prefix, giving /face/amy and /face/bob.
		AppConstant.DOWNLOADUSERICON = Net.url(server, "/face/");
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		new UserRankDAO().save(cr, "bob", "bob.wav", 90.0, 1, 1, " b");
		new UserRankDAO().save(cr, "amy", "amy.wav", 60.0, 1, 1, " a");
		// 排名长过一屏时头像也要加载
		for (int n = 0; n < 20; n++) {
			new UserRankDAO().save(cr, "u" + n, "u" + n + ".wav", n, 1, 1, " u");
		}
		RankActivity r = RankTest.open();
		ListView list = (ListView) r.findViewById(R.id.user_rank_listview);
		ImageView bob = (ImageView) list.getChildAt(0).findViewById(R.id.user_icon_imageview);
		ImageView amy = (ImageView) list.getChildAt(1).findViewById(R.id.user_icon_imageview);
		// Polls up to 100 × 50 ms until amy's icon is no longer the default drawable.
		for (int i = 0; i < 100 && shadowOf(amy.getDrawable()).getCreatedFromResId() == R.drawable.default_user; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, ((BitmapDrawable) amy.getDrawable()).getBitmap().getWidth());
		// Bob's empty answer must leave the default icon in place.
		assertEquals(R.drawable.default_user, shadowOf(bob.getDrawable()).getCreatedFromResId());
	}
}
