/*
 * Plain JUnit checks, with no Android runtime, of static helpers in DateUtils and StringUtils and
 * of KeyWordComparator; each test feeds in fixed values and asserts the results.
 */
package com.galroria.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galroria.app.comparator.KeyWordComparator;
import com.galroria.app.entity.KeyWord;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Date rules of the splash picture and the special sale (those HomeTest's screen does not reach), and the
 * phone/code checks of login, and the order of the search screen's keywords.
 */
public class RulesTest {
	/**
	 * JUnit makes a new instance for each test method, so this formatter is never shared between
	 * tests.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private Date date(String text) throws Exception {
		return format.parse(text);
	}

	@Test
	public void dateRules() throws Exception {
		Date begin = date("2024-05-01 10:00:00");
		Date end = date("2024-05-01 12:00:00");
		// Both ends count as inside: begin and end themselves are between, while one second
		// outside either end is not.
		assertTrue(DateUtils.isBetweenInTwoTimes(begin, end, begin));
		assertTrue(DateUtils.isBetweenInTwoTimes(begin, end, end));
		assertFalse(DateUtils.isBetweenInTwoTimes(begin, end, date("2024-05-01 09:59:59")));
		assertFalse(DateUtils.isBetweenInTwoTimes(begin, end, date("2024-05-01 12:00:01")));

		// Hours are not folded into days: from 2024-04-30 10:00 to 2024-05-01 12:00 is 26 hours.
		assertEquals("26:00:00", DateUtils.getDifferentTime(date("2024-04-30 10:00:00"), end));
		// An end that has already passed, here by five seconds, gives zero rather than a negative
		// time.
		assertEquals("00:00:00", DateUtils.getDifferentTime(date("2024-05-01 12:00:05"), end));

		// 2024-05-01 fell on a Wednesday and 2024-05-05 on a Sunday.
		assertEquals("周三", DateUtils.getWeekOfDate(begin));
		assertEquals("周日", DateUtils.getWeekOfDate(date("2024-05-05 00:00:00")));
		assertEquals("10:00", DateUtils.getHourAndMinuteTime(begin));
	}

	@Test
	public void phoneAndCodeRules() {
		assertTrue(StringUtils.isMobile("13812345678"));
		// Spaces inside the number are accepted; ten digits, a leading 2 or a letter are not.
		assertTrue(StringUtils.isMobile("138 1234 5678"));
		assertFalse(StringUtils.isMobile("138 1234 567"));
		assertFalse(StringUtils.isMobile("23812345678"));
		assertFalse(StringUtils.isMobile("1381234567a"));
		assertEquals("13812345678", StringUtils.trimString("138 1234 5678"));

		// Codes of four and of six digits pass; three digits or a letter do not.
		assertTrue(StringUtils.isVerCoder("1234"));
		assertTrue(StringUtils.isVerCoder("123456"));
		assertFalse(StringUtils.isVerCoder("123"));
		assertFalse(StringUtils.isVerCoder("12a4"));
	}

	@Test
	public void keywordsSortByRouterTypeWithManyAlike() {
		List<KeyWord> words = new ArrayList<KeyWord>();
		// 32 is the size at which Java's TimSort stops relying on binary insertion sort alone and
		// merges runs, so the comparator is exercised on that path with many equal keys.
		for (int i = 0; i < 32; i++) {
			KeyWord word = new KeyWord();
			word.setRouterType(i % 2);
			words.add(word);
		}
		Collections.sort(words, new KeyWordComparator());
		// Router type 1 sorts first: the sixteen ones fill indices 0 to 15, and the zeros follow.
		assertEquals(1, words.get(15).getRouterType());
		assertEquals(0, words.get(16).getRouterType());
	}
}
