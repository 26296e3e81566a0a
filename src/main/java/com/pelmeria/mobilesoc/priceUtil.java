package com.pelmeria.mobilesoc;

import java.math.BigDecimal;

public class priceUtil {
	public static int decimalpos = 2;
	public static BigDecimal getFormatDouble(BigDecimal d, int dpos) {
		// HALF_UP rounding: 2.345 gives 2.35, 2.344 gives 2.34.
		return d.setScale(dpos, BigDecimal.ROUND_HALF_UP);
	}
	public static BigDecimal getFormatDouble(BigDecimal d) {
		return getFormatDouble(d, decimalpos);
	}
	/** An empty field, a lone point or the "null" shown for a missing price means no extra price. */
	public static BigDecimal parseExtraPrice(String text) {
		try {
			return new BigDecimal(text);
		} catch (NumberFormatException e) {
			return new BigDecimal(0);
		}
	}
}
