/*
 * Transformation method that shows each lowercase ASCII letter as its uppercase form while the
 * stored text keeps the case that was typed.
 */
package com.example.wholeprocess.widget;

import android.text.method.ReplacementTransformationMethod;

/**
 * 输入框小写字母显示成大写（只改显示，取值仍需 toUpperCase）
 */
public class UppercaseEdittext extends ReplacementTransformationMethod {
    /**
     * Paired by index with UPPER, so both arrays must keep the same length and order; index 0 maps
     * a to A.
     */
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
