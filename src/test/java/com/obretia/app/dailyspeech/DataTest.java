/*
 * Checks the data layer under Robolectric: resource XML is parsed into Resources, ResourceDAO
 * stores each sentence once and filters by language and level, and Pcm2wav writes a byte-exact WAV
 * header followed by the samples.
 */
package com.obretia.app.dailyspeech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;

import com.obretia.app.dailyspeech.dao.ResourceDAO;
import com.obretia.app.dailyspeech.model.Resource;
import com.obretia.app.dailyspeech.util.AppConstant;
import com.obretia.app.dailyspeech.util.Pcm2wav;
import com.obretia.app.dailyspeech.xml.InitXML;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
	/**
	 * Two resources: the first has every field and an escaped ampersand in its content; the second
	 * lacks audio and translation, so those come back null.
	 */
	static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?><data>"
			+ "<resource><resourceId>4</resourceId><language>2</language><level>3</level>"
			+ "<content>Salt &amp; pepper</content><audio>http://127.0.0.1:1/4.mp3</audio>"
			+ "<translation>盐和胡椒</translation></resource>"
			+ "<resource><resourceId>5</resourceId><language>7</language><level>1</level>"
			+ "<content>你好</content></resource></data>";

	@Test
	public void initXmlGivesResourcesInDocumentOrder() {
		// The list must follow document order, which the handler's append-on-close gives.
		List<Resource> infos = new InitXML().updateList2(XML);
		assertEquals(2, infos.size());
		Resource r = infos.get(0);
		assertEquals(4, r.getResourceId());
		assertEquals(2, r.getLanguage());
		assertEquals(3, r.getLevel());
		// 文本分几次送达也要拼完整
		assertEquals("Salt & pepper", r.getContent());
		assertEquals("http://127.0.0.1:1/4.mp3", r.getAudio());
		assertEquals("盐和胡椒", r.getTranslation());
		assertEquals("你好", infos.get(1).getContent());
		assertNull(infos.get(1).getAudio());
		// 读不了的xml得到空列表
		assertEquals(0, new InitXML().updateList2("not xml").size());
	}

	@Test
	public void resourceDaoInsertsEachContentOnce() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ResourceDAO rd = new ResourceDAO();
		List<Resource> infos = new InitXML().updateList2(XML);
		// IFXML 0 selects the inserting path of update that the assertions below rely on.
		AppConstant.IFXML = 0;
		rd.update(infos, cr);
		// Updating twice with the same list must still leave only 2 rows, one per distinct
		// content.
		rd.update(infos, cr);
		assertEquals(2, rd.queryAll(cr));
		// Language 2, level 3 matches only the first resource; the second is language 7, level 1.
		assertArrayEquals(new String[] { "Salt & pepper" },
				rd.queryForList(RuntimeEnvironment.getApplication(), 2, 3));
		// IFXML 不为0时只数行数
		AppConstant.IFXML = 2;
		rd.update(new ArrayList<Resource>(), cr);
		// With IFXML at 2 and an empty list, update is expected to leave IFXML at 1.
		assertEquals(1, AppConstant.IFXML);
	}

	@Test
	public void pcm2wavWritesHeaderAndSamples() throws Exception {
		File dir = Files.createTempDirectory("wav").toFile();
		byte[] samples = { 1, 2, 3, 4, 5, 6 };
		File pcm = new File(dir, "a.pcm");
		Files.write(pcm.toPath(), samples);
		File wav = new File(dir, "a.wav");
		assertEquals(1, new Pcm2wav().convertAudioFiles(pcm.getPath(), wav.getPath()));
		byte[] out = Files.readAllBytes(wav.toPath());
		// WAV numbers are little-endian, so the buffer is read in that order at absolute header
		// offsets.
		ByteBuffer b = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(out, 0, 4, "US-ASCII"));
		// 36 bytes of header fields after the size field plus the 6 sample bytes.
		assertEquals(36 + 6, b.getInt(4));
		assertEquals("WAVEfmt ", new String(out, 8, 8, "US-ASCII"));
		assertEquals(16, b.getInt(16));
		assertEquals(1, b.getShort(20)); // PCM
		assertEquals(1, b.getShort(22)); // 单声道
		assertEquals(16000, b.getInt(24));
		// 16000 Hz times 2 bytes per sample.
		assertEquals(32000, b.getInt(28));
		assertEquals(2, b.getShort(32));
		assertEquals(16, b.getShort(34));
		assertEquals("data", new String(out, 36, 4, "US-ASCII"));
		assertEquals(6, b.getInt(40));
		// Samples start at offset 44, right after the header.
		assertArrayEquals(samples, Arrays.copyOfRange(out, 44, out.length));
		// 没有pcm文件时不返回1
		assertNotEquals(1, new Pcm2wav().convertAudioFiles(new File(dir, "none.pcm").getPath(),
				new File(dir, "none.wav").getPath()));
	}
}
