/*
 * Restricts typed or pasted text to a non-negative decimal with no leading point, at most one
 * point, at most two digits after it, and a value no larger than Integer.MAX_VALUE. Android calls
 * filter with the incoming text and the span of dest it replaces. Returning "" discards the input,
 * returning that replaced span leaves the field unchanged, and returning the source accepts it.
 */
package com.example.tongxinyuan.filter;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CashierInputFilter implements InputFilter {
    Pattern mPattern;

    private static final String POINTER = ".";
    private static final String ZERO = "0";
    private static final int POINTER_LENGTH = 2;
    private static final int MAX_VALUE = Integer.MAX_VALUE;

    public CashierInputFilter() {
        mPattern = Pattern.compile("([0-9]|\\.)*");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        String sourceText = source.toString();

        // 选中的文字会被替换掉，只看替换后留下的部分
        String destText = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());

        // An empty source means a deletion, and returning "" lets it go ahead.
        if (TextUtils.isEmpty(sourceText)) {
            return "";
        }

        Matcher matcher = mPattern.matcher(source);
        //已经输入小数点的情况下，只能输入数字

        if (destText.contains(POINTER)) {

            if (!matcher.matches()) {

                return "";
            } else {
                if (POINTER.equals(source.toString())) { // 只能输入一个小数点

                    return "";

                }

            }

            //验证小数位精度是否正确

            int index = destText.indexOf(POINTER);

            // This is the distance from the point to the cursor. In "1.23" the point is at index
            // 1, so typing at dstart 4 gives 3 > 2 and is refused, while typing at dstart 3 gives
            // 2 and passes.
            int length = dstart - index;

            if (length > POINTER_LENGTH) {
                return dest.subSequence(dstart, dend);
            }

        } else {//没有输入小数点的情况下，只能输入小数点和数字,但首位不能输入小数点,0后面只能输入小数点

            if (!matcher.matches()) {

                return "";
            } else {

                if (POINTER.equals(source.toString()) && TextUtils.isEmpty(destText)) {
                    return "";
                }

                // After a lone "0" only a point is allowed, so "00" or "05" cannot form.
                if (!POINTER.equals(source.toString()) && ZERO.equals(destText)) {
                    return "";
                }

            }

        }


        double sumText;
        try {
            // The number checked is the remaining text with the input appended at its end,
            // wherever the cursor is.
            sumText = Double.parseDouble(destText + sourceText);
        } catch (NumberFormatException e) { // 粘贴的内容带来第二个小数点
            return dest.subSequence(dstart, dend);
        }

        if (sumText > MAX_VALUE) {

            return dest.subSequence(dstart, dend);

        }

        return sourceText;

    }
}
