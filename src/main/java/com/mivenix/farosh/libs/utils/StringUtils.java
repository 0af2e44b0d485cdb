package com.mivenix.farosh.libs.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Input checks and small text helpers.
 */
public final class StringUtils {
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern VERIFICATION_CODE = Pattern.compile("^\\d{4,6}$");
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,16}$");
    private static final Pattern NUMERIC = Pattern.compile("^\\d+$");
    private static final Pattern ACTIVE_CODE = Pattern.compile("^[A-Za-z0-9]{16}$");
    private static final Pattern NAME = Pattern.compile("^[\\p{L}\\p{N}·._-]{1,20}$");

    private StringUtils() {
    }

    /**
     * An 11-digit mobile number starting with 1.
     */
    public static boolean isMobile(final @Nullable String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    public static boolean isEmail(final @Nullable String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    /**
     * 4 to 6 digits.
     */
    public static boolean isVerificationCode(final @Nullable String s) {
        return s != null && VERIFICATION_CODE.matcher(s).matches();
    }

    /**
     * 6 to 16 characters, no white space.
     */
    public static boolean isPassword(final @Nullable String s) {
        return s != null && PASSWORD.matcher(s).matches();
    }

    /**
     * One or more digits and nothing else.
     */
    public static boolean isNumeric(final @Nullable String s) {
        return s != null && NUMERIC.matcher(s).matches();
    }

    /**
     * An activation code: 16 letters or digits (entered in blocks of four, dashes removed).
     */
    public static boolean isActiveCode(final @Nullable String s) {
        return s != null && ACTIVE_CODE.matcher(s).matches();
    }

    /**
     * A person's name: 1 to 20 letters or digits of any script, with · . _ - allowed.
     */
    public static boolean isName(final @Nullable String s) {
        return s != null && NAME.matcher(s).matches();
    }

    /**
     * The recognised text to keep as a transfer's source: trimmed, and "" for none.
     */
    public static @NonNull String handleTransferSource(final @Nullable String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * The text with every occurrence of keyword (ignoring case) in the given colour.
     */
    public static @NonNull CharSequence highlightKeyword(final int color, final @Nullable String text, final @Nullable String keyword) {
        if (text == null) return "";
        final SpannableString spannable = new SpannableString(text);
        if (TextUtils.isEmpty(keyword)) return spannable;
        final String lowerText = text.toLowerCase(Locale.ROOT);
        final String lowerKeyword = keyword.toLowerCase(Locale.ROOT);
        int index = lowerText.indexOf(lowerKeyword);
        while (index >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), index, index + lowerKeyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lowerText.indexOf(lowerKeyword, index + lowerKeyword.length());
        }
        return spannable;
    }
}
