/*
 * Calls the static checks of ValidataeUtils directly with fixed inputs and no Android or SDK
 * setup. checkUserName gets names, checkCredentialsNo gets 18- and 15-digit card numbers, and
 * getAgeByCard gets an explicit "now" date so the age never depends on the day the test runs.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import static com.xiaomi.mgp.sdk.plugins.protection.utils.ValidataeUtils.checkCredentialsNo;
import static com.xiaomi.mgp.sdk.plugins.protection.utils.ValidataeUtils.checkUserName;
import static com.xiaomi.mgp.sdk.plugins.protection.utils.ValidataeUtils.getAgeByCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.GregorianCalendar;

/** The real-name form's rules: the name, the card number's date and check digit, the age (under 14 needs the guardian). */
public class ValidataeUtilsTest {

	@Test
	public void namesAreChineseWithTransliterationDots() {
		assertTrue(checkUserName("张三"));
		assertTrue(checkUserName("阿依·古丽"));
		assertFalse(checkUserName("张"));
		assertFalse(checkUserName("Tom"));
		assertFalse(checkUserName("张3"));
		assertFalse(checkUserName("·张三"));
	}

	@Test
	public void cardNumbersNeedADateAndTheCheckDigit() {
		// Digits 7 to 14 are the birth date 19491231, and the final X is the check digit, which is
		// accepted in either case.
		assertTrue(checkCredentialsNo("11010519491231002X"));
		assertTrue(checkCredentialsNo("11010519491231002x"));
		// These are the same digits with a check digit of 1 instead of X, so the checksum fails.
		assertFalse(checkCredentialsNo("110105194912310021"));
		// The date 19490230 is February 30, so the date check rejects it.
		assertFalse(checkCredentialsNo("110105194902300020"));
		assertFalse(checkCredentialsNo("11010519491231002"));
		// The 15-digit form has a two-digit year and no check digit, so 491231 reads as 1949-12-31
		// and passes.
		assertTrue(checkCredentialsNo("110105491231002"));
		// Month 13 in 491331 fails the date check.
		assertFalse(checkCredentialsNo("110105491331002"));
	}

	@Test
	public void ageCountsWholeYearsToTheBirthday() {
		String born = "110105201006150017";
		// GregorianCalendar counts months from 0, so 5 is June. One day before the birth digits
		// 20100615 the age is 13, and on that day it is 14.
		assertEquals(13, getAgeByCard(born, new GregorianCalendar(2024, 5, 14).getTime()));
		assertEquals(14, getAgeByCard(born, new GregorianCalendar(2024, 5, 15).getTime()));
		// 2025 minus 1949 is 76, but the December 31 birthday has not come yet on the first day of
		// 2025, so the age is 75.
		assertEquals(75, getAgeByCard("110105491231002", new GregorianCalendar(2025, 0, 1).getTime()));
	}
}
