package com.rendazo.fullmarketing.common.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours a phrase in two colours: the parts between the separators (e.g. "{" and "}") in the
 * inner colour, the rest in the outer colour. The separators are left out of the result.
 * <p/>
 * ColorPhrase.from("共{3}件").withSeparator("{}").innerColor(red).outerColor(black).format()
 */
public class ColorPhrase {
    private CharSequence mPattern;
    private char mOpen = '{';
    private char mClose = '}';
    private int mInnerColor;
    private int mOuterColor;

    private ColorPhrase(CharSequence pattern) {
        mPattern = pattern;
    }

    public static ColorPhrase from(CharSequence pattern) {
        return new ColorPhrase(pattern);
    }

    /**
     * @param separator two characters: the first opens an inner part, the second closes it
     */
    public ColorPhrase withSeparator(String separator) {
        mOpen = separator.charAt(0);
        mClose = separator.charAt(1);
        return this;
    }

    public ColorPhrase innerColor(int color) {
        mInnerColor = color;
        return this;
    }

    public ColorPhrase outerColor(int color) {
        mOuterColor = color;
        return this;
    }

    public CharSequence format() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean inner = false;
        int partStart = 0;
        for (int i = 0; i < mPattern.length(); i++) {
            char c = mPattern.charAt(i);
            if ((c == mOpen && !inner) || (c == mClose && inner)) {
                colorPart(builder, partStart, inner);
                inner = !inner;
                partStart = builder.length();
            } else {
                builder.append(c);
            }
        }
        colorPart(builder, partStart, inner);
        return builder;
    }

    private void colorPart(SpannableStringBuilder builder, int start, boolean inner) {
        if (builder.length() > start) {
            builder.setSpan(new ForegroundColorSpan(inner ? mInnerColor : mOuterColor), start,
                    builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
