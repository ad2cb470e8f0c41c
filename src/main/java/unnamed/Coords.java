package unnamed;

/**
 * Converts coordinates between fixed point integers and decimal text.
 */
public class Coords {
	/**
	 * write a fixed point value as decimal text, such as 40409300 with 6
	 * decimals as "40.409300". The sign is kept for values between -1 and 0.
	 */
	public static final String format(int value, int decimals) {
		// Works on the magnitude as a long, so Integer.MIN_VALUE negates without overflow.
		StringBuffer text = new StringBuffer(Long.toString(Math.abs((long) value)));
		// Pads to at least one digit before the point: 5 with 6 decimals becomes "0000005", then
		// "0.000005".
		while (text.length() <= decimals)
			text.insert(0, '0');
		if (decimals > 0)
			text.insert(text.length() - decimals, '.');
		if (value < 0)
			text.insert(0, '-');
		return text.toString();
	}

	/**
	 * read decimal text as a fixed point value. Missing decimals count as 0,
	 * extra decimals are cut off.
	 * 
	 * @exception NumberFormatException
	 *                if the text is no decimal number
	 */
	public static final int parse(String text, int decimals) {
		String value = text.trim();
		int dot = value.indexOf('.');
		if (dot < 0)
			dot = value.length();
		// Starts with the integer part and its sign, then the decimals are appended. For example,
		// "-20.25" with 6 decimals gives "-20" + "25" + "0000" = -20250000.
		StringBuffer digits = new StringBuffer(value.substring(0, dot));
		int digitCount = 0;
		// The leading minus is skipped in the digit check.
		for (int i = value.startsWith("-") ? 1 : 0; i < value.length(); i++) {
			if (i == dot)
				continue;
			if (!Character.isDigit(value.charAt(i)))
				throw new NumberFormatException(text);
			digitCount++;
			if (i > dot && i - dot <= decimals)
				digits.append(value.charAt(i));
		}
		// Rejects "", "-" and ".", which contain no digit.
		if (digitCount == 0)
			throw new NumberFormatException(text);
		// value.length() - dot - 1 is the number of decimals typed, or 0 with no dot.
		// Integer.parseInt throws NumberFormatException for values beyond int.
		for (int i = Math.max(0, value.length() - dot - 1); i < decimals; i++)
			digits.append('0');
		return Integer.parseInt(digits.toString());
	}
}
