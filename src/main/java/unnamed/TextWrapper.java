package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {
	/**
	 * Breaks text into lines no wider than width in the given font. A line breaks after the last
	 * space that fits, or between characters when it has none (so text without spaces, such as
	 * Chinese, wraps anywhere); '\n' always breaks. Every line keeps at least one character, so a
	 * width smaller than one character gives one character a line. Empty text gives no lines.
	 */
	public static final String[] wrap(String text, int width, Font font) {
		Vector lines = new Vector();
		int length = text.length();
		int start = 0;
		while (start < length) {
			int lineWidth = 0;
			int lastSpace = -1;
			int end = start;
			int next = -1;
			while (end < length) {
				char c = text.charAt(end);
				// The '\n' belongs to neither line; the next line starts after it.
				if (c == '\n') {
					next = end + 1;
					break;
				}
				int charWidth = font.charWidth(c);
				// end > start keeps at least one character a line, so the outer loop always
				// advances.
				if (lineWidth + charWidth > width && end > start) {
					// A space at the break point is dropped, and the next line starts after it.
					if (c == ' ') {
						next = end + 1;
					} else if (lastSpace >= 0) {
						// The line ends before the last space that fit, and that space is dropped.
						end = lastSpace;
						next = lastSpace + 1;
					} else {
						next = end;
					}
					break;
				}
				if (c == ' ') {
					lastSpace = end;
				}
				lineWidth += charWidth;
				end++;
			}
			// Reached only when the text ran out, so start becomes length and the loop ends.
			if (next < 0) {
				next = end;
			}
			lines.addElement(text.substring(start, end));
			start = next;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
