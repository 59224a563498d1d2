package mobi.ixvolio.thachdau.util;

import java.text.Normalizer;
import java.util.Locale;

public class StringUtils {

    /**
     * Whether text contains search, ignoring case and Vietnamese accents ("Lịch sử" matches
     * "lich su"). A null text matches nothing.
     */
    public static boolean compare2String(String text, String search) {
        if (text == null || search == null) return false;
        return removeAccents(text).contains(removeAccents(search));
    }

    private static String removeAccents(String s) {
        String result = Normalizer.normalize(s, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return result.replace('đ', 'd').replace('Đ', 'D').toLowerCase(Locale.ROOT);
    }
}
