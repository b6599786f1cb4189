/*
 * Checks the app's scoring and mapping rules without any screen: StringOpera.match turns a spoken
 * answer into a percentage string, Switch maps AppConstant.LANGUAGE and LEVEL to numbers and
 * locale tags, and UserRankDAO keeps one best recording per name, language and level. Each test
 * sets the AppConstant values it relies on.
 */
package com.obretia.app.dailyspeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;

import com.obretia.app.dailyspeech.dao.ResourceDAO;
import com.obretia.app.dailyspeech.dao.UserRankDAO;
import com.obretia.app.dailyspeech.model.Recoding;
import com.obretia.app.dailyspeech.util.AppConstant;
import com.obretia.app.dailyspeech.util.StringOpera;
import com.obretia.app.dailyspeech.util.Switch;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void setUp() {
		Net.reset();
	}

	@Test
	public void matchScoresWordsInOrder() {
		// "good" and "Tom" match despite case and punctuation but "morning" does not, so 2 of 3
		// words gives 66.7.
		assertEquals("66.7", StringOpera.match("Good morning, Tom.", " good evening TOM"));
		// Swapped words count only once in order, so 1 of 2 gives 50.0.
		assertEquals("50.0", StringOpera.match("good morning", " morning good"));
		assertEquals("0", StringOpera.match("good morning", null));
	}

	@Test
	public void matchScoresCharactersForJapaneseAndChinese() {
		AppConstant.LANGUAGE = "japanese";
		// Characters are compared instead of words: 4 of the 7 characters before the full stop
		// match, so 4/7 gives 57.1.
		assertEquals("57.1", StringOpera.match("駅はどこですか。", " 駅はどこ"));
		AppConstant.LANGUAGE = "chinese";
		// Three of the four characters match, giving 75.0.
		assertEquals("75.0", StringOpera.match("今天很好！", " 今天真好"));
		assertEquals("0", StringOpera.match("今天很好", null));
	}

	@Test
	public void switchMapsLanguageAndLevel() {
		Application app = RuntimeEnvironment.getApplication();
		String[] keys = { "english", "korean", "japanese", "russia", "french", "german", "chinese" };
		String[] actions = { "en-US", "ko_KR", "ja_JP", "ru_RU", "fr_FR", "de_DE", "zh_CN" };
		for (int i = 0; i < keys.length; i++) {
			AppConstant.LANGUAGE = keys[i];
			// Keys map to 1 through 7 in array order, each with its locale tag.
			assertEquals(i + 1, Switch.switchLan(app));
			assertEquals(actions[i], Switch.switchLanAction(app));
		}
		// An unknown language falls back to English, 1 and en-US.
		AppConstant.LANGUAGE = "latin";
		assertEquals(1, Switch.switchLan(app));
		assertEquals("en-US", Switch.switchLanAction(app));
		String[] levels = { "simple", "mid", "high", "expert" };
		// "expert" is not a known level and falls back to 1, like "simple".
		int[] numbers = { 1, 2, 3, 1 };
		for (int i = 0; i < levels.length; i++) {
			AppConstant.LEVEL = levels[i];
			assertEquals(numbers[i], Switch.switchLev(app));
		}
	}

	@Test
	public void saveKeepsTheBestScorePerNameLanguageAndLevel() throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		UserRankDAO dao = new UserRankDAO();
		// The folder and first file must exist so that the later replacement has a real file to
		// delete.
		new File(AppConstant.DIRPATH).mkdirs();
		File first = new File(AppConstant.DIRPATH + "1.wav");
		first.createNewFile();
		assertTrue(dao.save(cr, "amy", "1.wav", 50.0, 1, 1, " one"));
		// The first number differs, so this is a separate record, which is why queryAll later
		// counts 2.
		assertTrue(dao.save(cr, "amy", "1b.wav", 40.0, 2, 1, " other language"));
		// 更高的成绩替换旧记录并删除旧文件
		assertTrue(dao.save(cr, "amy", "2.wav", 70.0, 1, 1, " two"));
		assertFalse(first.exists());
		// 更低的成绩不保存
		assertFalse(dao.save(cr, "amy", "3.wav", 60.0, 1, 1, " three"));
		List<Recoding> rank = UserRankDAO.rank(cr, 1, 1);
		assertEquals(1, rank.size());
		assertEquals("2.wav", rank.get(0).getPath());
		assertEquals(2, UserRankDAO.queryAll(cr).size());

		// 经记录表的URI删除：删掉的是记录，句子还在
		ScreensTest.store(1);
		new ResourceDAO().deleteAll(cr);
		assertEquals(0, UserRankDAO.queryAll(cr).size());
		// Here queryAll returns a count: the one sentence just stored.
		assertEquals(1, new ResourceDAO().queryAll(cr));
	}
}
