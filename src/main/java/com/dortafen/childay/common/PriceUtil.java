package com.dortafen.childay.common;

import java.text.NumberFormat;
import java.text.ParseException;

public class PriceUtil {
	
	private static final double FACTOR = 100.0;
	
	private static final int FRACTION_DIGITS = 2;

	/**
	 * Price is in hundredths: 1234 formats as 12.34, 1200 as 12, with no grouping separators.
	 */
	public static String formatPrice(long price) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setGroupingUsed(false);
		return nf.format(price / FACTOR);
	}
	
	public static long parsePrice(String price){
		return parsePrice(price, 0L);
	}
	
	/**
	 * The inverse of formatPrice: "12.34" gives 1234. The product is rounded to the nearest
	 * hundredth, so 0.29 gives 29 and prices above the int range keep their value.
	 */
	public static long parsePrice(String price, long defaultValue){
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(FRACTION_DIGITS);
		nf.setMinimumFractionDigits(FRACTION_DIGITS);
		nf.setGroupingUsed(false);
		try{ 
			return Math.round(nf.parse(price).doubleValue() * FACTOR); 
		}catch(ParseException e){
			return defaultValue; 
		}
	}
}
