package kd.hr.hom.common.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Date;

import kd.hr.hom.common.entity.IDCardInfo;

/**
 * Reads a Chinese resident identity card number (GB 11643): 18 characters, 6-digit area code, birth date
 * yyyyMMdd, 3-digit sequence (odd = male), and an ISO 7064 MOD 11-2 check character (0-9 or X).
 */
public final class IDCardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CHARS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static final DateTimeFormatter BIRTH_FORMAT =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    private IDCardUtils() {
    }

    /** Gender and birth date of the number; null when it is not a valid identity card number. */
    public static IDCardInfo parse(String idCardNumber) {
        if (idCardNumber == null) {
            return null;
        }
        String number = idCardNumber.trim().toUpperCase();
        if (!number.matches("\\d{17}[\\dX]")) {
            return null;
        }
        LocalDate birthDay;
        try {
            birthDay = LocalDate.parse(number.substring(6, 14), BIRTH_FORMAT);
        } catch (DateTimeParseException e) {
            return null;
        }
        if (birthDay.isAfter(LocalDate.now())) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK_CHARS[sum % 11] != number.charAt(17)) {
            return null;
        }
        boolean male = (number.charAt(16) - '0') % 2 == 1;
        return new IDCardInfo(male, Date.from(birthDay.atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }
}
