/*
 * Static helpers that convert between dp and px using the context's display density, read the
 * default display's width and height in either unit, mask phone numbers and test a string against
 * a phone number pattern.
 */
package com.alritra.gamecenter.android.third;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * Matches an optional "+86" or "0086" prefix, optional whitespace, then "1" and ten more
	 * digits. phoneRegx uses matches(), so the whole string must fit: "+86 13812345678" passes but
	 * "13812345678x" fails.
	 */
	private static final String regex = "((\\+86|0086)?\\s*)(1\\d{10})";

	public static int dip2px(Context context, float dipValue) {
		int px = 0;
		float scale;
		try {
			scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 before the int cast rounds to the nearest pixel: 10.3 dp at density 2.0
			// gives 20.6 + 0.5 = 21.1, stored as 21.
			px = (int) (dipValue * scale + 0.5f);
			return px;
		} catch (Exception e) {
			// If the density can't be read, the dp value is returned truncated, as if the density
			// were 1.
			px = (int) dipValue;
		}
		return px;
	}

	public static float px2dip(Context context, float pxValue) {
		float scale;
		scale = context.getResources().getDisplayMetrics().density;
		return (pxValue / scale);
	}

	public static int getScreenPxWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int widthPixels = outMetrics.widthPixels;
		return widthPixels;
	}

	public static int getScreenDpWidth(Context context) {
		// The pixel width is divided by density and truncated, so 1080 px at density 3.0 yields
		// 360 dp.
		return (int) px2dip(context, getScreenPxWidth(context));
	}

	public static int getScreenPxHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int heightPixels = outMetrics.heightPixels;
		return heightPixels;
	}

	public static int getScreenDpHeight(Context context) {
		return (int) px2dip(context, getScreenPxHeight(context));
	}

	public static String getMaskedPhoneNumber(String phoneNumber) {
		// Every run of eleven digits keeps its first three and last four digits, so "13812345678"
		// becomes "138****5678"; shorter digit runs are left unchanged.
		return phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
	}

	public static boolean phoneRegx(String num) {
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(num);
		return m.matches();
	}
}
