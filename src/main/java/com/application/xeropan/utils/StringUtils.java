package com.application.xeropan.utils;

import android.util.Patterns;

import com.application.xeropan.classroom.model.NameRequest;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers: emoji placeholders, name and email checks, and answer comparison.
 */
public class StringUtils {

    /**
     * Emoji are written in texts as code point placeholders, for example "U+1F600".
     */
    private static final Pattern EMOJI_PLACEHOLDER = Pattern.compile("U\\+([0-9A-Fa-f]{4,6})");

    private StringUtils() {
    }

    /**
     * Replaces every "U+XXXX" placeholder with the character it names. Null gives an empty text.
     */
    public static CharSequence parseEmoji(String text) {
        if (text == null) {
            return "";
        }
        Matcher matcher = EMOJI_PLACEHOLDER.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            int codePoint = Integer.parseInt(matcher.group(1), 16);
            String emoji = Character.isValidCodePoint(codePoint) ? new String(Character.toChars(codePoint)) : matcher.group();
            matcher.appendReplacement(result, Matcher.quoteReplacement(emoji));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    public static boolean isBlankString(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
    }

    /**
     * A name is valid when it has at least one character that is not white space.
     */
    public static boolean isNameValid(String name) {
        return !isBlankString(name);
    }

    /**
     * The first word is the first name and the rest is the last name. For example "Anna Maria
     * Kiss" gives "Anna" and "Maria Kiss"; a single word gives an empty last name.
     */
    public static NameRequest getNameRequestFromString(String name) {
        String trimmed = name == null ? "" : name.trim();
        int separator = trimmed.indexOf(' ');
        if (separator < 0) {
            return new NameRequest(trimmed, "");
        }
        return new NameRequest(trimmed.substring(0, separator), trimmed.substring(separator + 1).trim());
    }

    /**
     * With exact match the two texts must be equal after trimming. Otherwise case, accents,
     * repeated spaces and punctuation at the ends are ignored.
     */
    public static boolean isAcceptable(String correctAnswer, String userAnswer, boolean hasToUseExactMatch) {
        if (correctAnswer == null || userAnswer == null) {
            return false;
        }
        if (hasToUseExactMatch) {
            return correctAnswer.trim().equals(userAnswer.trim());
        }
        return normalize(correctAnswer).equals(normalize(userAnswer));
    }

    private static String normalize(String text) {
        String withoutAccents = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        String collapsed = withoutAccents.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
        return collapsed.replaceAll("^\\p{Punct}+|\\p{Punct}+$", "").trim();
    }
}
