/*
 * Reverses EmojiParser's coding with one regular expression and returns a SpannableString that
 * carries no spans. convertToMsg only turns the typed text into a String. Both methods ignore the
 * Context.
 */
package com.example.tongxinyuan.emoji;

import android.content.Context;
import android.text.SpannableString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shows coded emoji ("[e]hex[/e]", see EmojiParser) as the emoji, and reads typed text back. */
public class ParseEmojiMsgUtil {

	/**
	 * Matches 1 to 6 hex digits in either case, which is enough for any code point up to 0x10FFFF.
	 */
	private static final Pattern CODE = Pattern.compile("\\[e\\]([0-9a-fA-F]{1,6})\\[/e\\]");

	/** The text to show: every emoji code replaced by its emoji. */
	public static SpannableString getExpressionString(Context context, String str) {
		StringBuffer out = new StringBuffer();
		Matcher m = CODE.matcher(str == null ? "" : str);
		while (m.find()) {
			// Turns each match back into its character, e.g. "[e]1f604[/e]" becomes U+1F604. A
			// value above 0x10FFFF, such as "ffffff", is not a valid code point, so the code text
			// is kept as it was.
			int cp = Integer.parseInt(m.group(1), 16);
			m.appendReplacement(out, Character.isValidCodePoint(cp)
					? new String(Character.toChars(cp)) : Matcher.quoteReplacement(m.group()));
		}
		// Copies the text after the last match; with no matches, the whole input comes back
		// unchanged.
		m.appendTail(out);
		return new SpannableString(out);
	}

	/** The message text of what was typed (faces are typed as emoji characters). */
	public static String convertToMsg(CharSequence cs, Context context) {
		return cs == null ? "" : cs.toString();
	}
}
