/*
 * Static checks built on regular expressions and a strict date parse; getBirthday is shared by the
 * number check and the age calculation, so both reject the same impossible dates.
 */
package com.xiaomi.mgp.sdk.plugins.protection.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Checks of the real-name form: a Chinese name, an identity card number (18 digits with its check
 * digit, or the old 15 digits), and the age that the card's birth date gives at a time.
 */
public class ValidataeUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * Two to twenty Chinese characters; parts of a transcribed name are joined by a middle dot.
     */
    public static boolean checkUserName(String name) {
        // Length counts the dots too; a dot must sit between two runs of characters, so a leading,
        // trailing or doubled dot fails.
        return name != null && name.length() >= 2 && name.length() <= 20
                && name.matches("[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*");
    }

    public static boolean checkCredentialsNo(String idNo) {
        if (idNo == null) {
            return false;
        }
        // A 15 digit number has no check digit, so only its date is verified.
        if (idNo.matches("\\d{15}")) {
            return getBirthday(idNo) != null;
        }
        if (!idNo.matches("\\d{17}[\\dXx]") || getBirthday(idNo) == null) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
        }
        // Each of the first 17 digits is weighted and the sum modulo 11 picks the expected last
        // character: a remainder of 2 expects X, accepted in either case.
        return Character.toUpperCase(idNo.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }

    /**
     * Whole years from the birth date to now; -1 when the number holds no date.
     */
    public static int getAgeByCard(String idNo, Date now) {
        Date birthday = getBirthday(idNo);
        if (birthday == null) {
            return -1;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        Calendar today = Calendar.getInstance();
        today.setTime(now);
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // One year less when the birthday has not come yet this year: born in June, checked in May
        // eighteen years later, gives 17.
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    private static Date getBirthday(String idNo) {
        String date;
        if (idNo != null && idNo.length() == 18) {
            date = idNo.substring(6, 14);
        } else if (idNo != null && idNo.length() == 15) {
            // Old numbers hold a two digit year, taken as 19xx.
            date = "19" + idNo.substring(6, 12);
        } else {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing rejects dates such as month 13 or day 32 instead of rolling them over
        // into a valid date.
        format.setLenient(false);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
