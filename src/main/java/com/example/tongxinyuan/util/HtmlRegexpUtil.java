/*
 * Rewrites every img tag in an HTML string so a WebView shows it no wider than the screen. The
 * first width number found in the tag caps an explicit CSS width. Fixed width and height
 * attributes and style declarations are removed, and max-width:100% with height:auto keeps the
 * aspect ratio. Only img tags change; the rest of the text is copied unchanged.
 */
package com.example.tongxinyuan.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Rewrites HTML so its images fit the screen width in a WebView. */
public class HtmlRegexpUtil {

    private static final Pattern IMG = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern SIZE_ATTR = Pattern.compile(
            "\\s(width|height)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern SIZE_STYLE = Pattern.compile(
            "(?<![-\\w])(width|height)\\s*:\\s*[^;\"']*;?", Pattern.CASE_INSENSITIVE);
    /**
     * The lookbehind stops "max-width" or "data-width" from matching. The number may come from an
     * attribute or from a style, whichever appears first in the tag.
     */
    private static final Pattern WIDTH = Pattern.compile(
            "(?<![-\\w])width\\s*[=:]\\s*[\"']?\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern STYLE = Pattern.compile(
            "\\sstyle\\s*=\\s*(\"([^\"]*)\"|'([^']*)')", Pattern.CASE_INSENSITIVE);

    /**
     * Drops each img's fixed width/height and gives it a width of at most the screen width
     * (in CSS px) with the height following the aspect ratio.
     */
    public static String changeWidthAndHeight(String html, Context context) {
        if (html == null) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Screen width in CSS pixels: 1080 px at density 3.0 gives 360.
        int screenWidth = (int) (dm.widthPixels / dm.density);
        Matcher m = IMG.matcher(html);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String tag = m.group();
            // 原图宽度(属性或 style 里的数字)
            int width = -1;
            Matcher w = WIDTH.matcher(tag);
            if (w.find()) {
                width = Integer.parseInt(w.group(1));
            }
            // A tag with no width number, or with width 0, gets no explicit width and relies on
            // max-width alone.
            String style = "max-width:100%;height:auto;";
            if (width > 0) {
                // For <img src="a.png" width="800" height="600"> on a 360-wide screen, the width
                // is 800 and the style becomes width:360px;max-width:100%;height:auto;. Both
                // attributes are then dropped and the style is inserted before the closing
                // bracket.
                style = "width:" + Math.min(width, screenWidth) + "px;" + style;
            }
            tag = SIZE_ATTR.matcher(tag).replaceAll("");
            Matcher s = STYLE.matcher(tag);
            if (s.find()) {
                String old = s.group(2) != null ? s.group(2) : s.group(3);
                // Width and height declarations are removed from the old style, and what remains
                // is appended after the new rules, so "width:500px; border:0" keeps only
                // "border:0".
                old = SIZE_STYLE.matcher(old).replaceAll("").trim();
                tag = tag.substring(0, s.start()) + " style=\"" + style + old + "\""
                        + tag.substring(s.end());
            } else {
                // Inserts before "/>" for self-closing tags and before ">" otherwise.
                int end = tag.endsWith("/>") ? tag.length() - 2 : tag.length() - 1;
                tag = tag.substring(0, end) + " style=\"" + style + "\"" + tag.substring(end);
            }
            // quoteReplacement keeps a $ or backslash in the tag from being read as a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(tag));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
