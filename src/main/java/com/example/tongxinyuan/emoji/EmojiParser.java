/*
 * Walks the text one code point at a time. Characters in two emoji ranges are replaced with a text
 * code, and the variation selector U+FE0F is dropped. The singleton holds no state and ignores its
 * Context.
 */
package com.example.tongxinyuan.emoji;

import android.content.Context;

/**
 * Codes emoji for sending and storing: each emoji character of a text becomes "[e]hex[/e]" (its
 * code point in hex, e.g. "[e]1f604[/e]"), which ParseEmojiMsgUtil turns back into the emoji.
 */
public class EmojiParser {

	private static EmojiParser instance;

	public static synchronized EmojiParser getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiParser();
		}
		return instance;
	}

	/** The text with its emoji coded; text already coded stays as it is. */
	public String parseEmoji(String input) {
		if (input == null) {
			// null gives an empty string, so callers always get a non-null result.
			return "";
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < input.length();) {
			int cp = input.codePointAt(i);
			// Advances by 2 for a surrogate pair, e.g. U+1F604 spans two chars, so the pair is
			// never split.
			i += Character.charCount(cp);
			if (cp == 0xFE0F) {
				continue; // 表情变体选择符: 随表情一起省去
			}
			// Covers U+1F000–U+1FAFF and U+2600–U+27BF. E.g. U+1F604 becomes "[e]1f604[/e]" in
			// lowercase hex, while letters and CJK text pass through unchanged.
			if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)) {
				out.append("[e]").append(Integer.toHexString(cp)).append("[/e]");
			} else {
				out.appendCodePoint(cp);
			}
		}
		return out.toString();
	}
}
