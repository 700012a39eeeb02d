/*
 * Static string formatting helpers with no shared state. One reparses a fixed-format timestamp
 * into another pattern, several join array or list elements with newlines or commas, one renders
 * comma-separated records as slash-separated lines, and two pull out the first run of digits.
 */
package com.example.wholeprocess.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringHelper {
	public static final String NETTAG = "ajax";

	public static String getTimeString(String str, String pattern) {
		// The input must match yyyy-MM-dd HH:mm:ss. A parse failure prints the stack trace and
		// returns "", and null or empty input also returns "".
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String str1 = "";
		if (str == null || str.equals("")) {
			return "";
		} else {
			try {
				Date date = df.parse(str);
				df = new SimpleDateFormat(pattern);
				str1 = df.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return str1;
		}
	}

	// 如果传入的数组有多个值的话，返回时使用\n连接起来，没有值返回空置，只有一个值返回该值
	public static String getStringArr(String[] str) {
		String backStr = "";
		// A null array throws NullPointerException. A single element is returned as it is, and in
		// the loop a null element is appended as the text "null".
		if (str.length > 1) {
			for (int i = 0; i < str.length; i++) {
				if (i == 0) {
					backStr = str[0];
				} else {
					backStr = backStr + "\n" + str[i];
				}
			}
		} else if (str.length == 1) {
			backStr = str[0];
		}
		return backStr;
	}
	public static String getStringArrLast(String[] str) {
		String backStr = "";
		// Returns the last element, or "" for an empty array.
		if (str.length > 0) {
			return str[str.length-1];
		} else {
			return backStr;
		}
	}

	public static String getStringArrByComma(String[] str) {
		String backStr = "";
		// Joins the same way as getStringArr but with commas, so {"a","b","c"} gives "a,b,c".
		if (str.length > 1) {
			for (int i = 0; i < str.length; i++) {
				if (i == 0) {
					backStr = str[0];
				} else {
					backStr = backStr + "," + str[i];
				}
			}
		} else if (str.length == 1) {
			backStr = str[0];
		}
		return backStr;
	}

	// 如果传入的List有多个值的话，返回时使用逗号连接起来，没有值返回空值，只有一个值返回该值
	public static String getListWithComma(List<String> str) {
		String backStr = "";
		if (str.size() > 1) {
			for (int i = 0; i < str.size(); i++) {
				if (i == 0) {
					backStr = str.get(0);
				} else {
					backStr = backStr + "," + str.get(i);
				}
			}
		} else if (str.size() == 1) {
			backStr = str.get(0);
		}
		return backStr;
	}

	public static String getListWithCommaLoadCar(List<String> str) {
		String backStr = "";
		if (str.size() > 1) {
			for (int i = 0; i < str.size(); i++) {
				// Each record is split on commas, its fields are joined with " / " with empty
				// fields shown as "-", and records are separated by newlines. split drops trailing
				// empty fields, so "A,,C" gives "A / - / C" but "A,," gives only "A".
				String[] strs = str.get(i).split(",");
				if (i == 0) {
					if (strs.length == 3) {
						backStr = (strs[0].equals("") ? "-" : strs[0]) + " / "
								+ (strs[1].equals("") ? "-" : strs[1]) + " / "
								+ (strs[2].equals("") ? "-" : strs[2]);
					} else if (strs.length == 2) {
						backStr = (strs[0].equals("") ? "-" : strs[0]) + " / "
								+ (strs[1].equals("") ? "-" : strs[1]);
					} else {
						// A record with one field, or with more than three, shows only its first
						// field, and an empty record shows "-".
						backStr = strs[0].equals("") ? "-" : strs[0];
					}
				} else {
					if (strs.length == 3) {
						backStr = backStr
								+ "\n"
								+ (strs[0].equals("") ? "-" : strs[0])
								+ " / "
								+ (strs[1].equals("") ? "-" : strs[1])
								+ " / "
								+ (strs[2].equals("") ? "-" : strs[2]);
					} else if (strs.length == 2) {
						backStr = backStr + "\n"
								+ (strs[0].equals("") ? "-" : strs[0]) + " / "
								+ (strs[1].equals("") ? "-" : strs[1]);
					} else {
						backStr = backStr + "\n"
								+ (strs[0].equals("") ? "-" : strs[0]);
					}
				}
			}
		} else if (str.size() == 1) {
			// A single record gets the same formatting, with no newline.
			String[] strs = str.get(0).split(",");
			if (strs.length == 3) {
				backStr = (strs[0].equals("") ? "-" : strs[0]) + " / "
						+ (strs[1].equals("") ? "-" : strs[1]) + " / "
						+ (strs[2].equals("") ? "-" : strs[2]);
			} else if (strs.length == 2) {
				backStr = (strs[0].equals("") ? "-" : strs[0]) + " / "
						+ (strs[1].equals("") ? "-" : strs[1]);
			} else {
				backStr = strs[0].equals("") ? "-" : strs[0];
			}
		}
		return backStr;
	}

	// 如果传入的数组有多个值的话，先取出每个值中的第一段数字，返回时使用\n连接起来，没有值返回空值，只有一个值返回该值
	public static String getNumberInStringArr(String[] str) {
		String backStr = "";
		if (str.length > 1) {
			for (int i = 0; i < str.length; i++) {
				Matcher matcher = Pattern.compile("[0-9]+",
						Pattern.CASE_INSENSITIVE).matcher(str[i]);
				// Elements without digits are skipped. If the first element has none, the result
				// begins with a newline, so {"ab","x12"} gives "\n12".
				if (matcher.find()) {
					if (i == 0) {
						backStr = matcher.group(0);
					} else {
						backStr = backStr + "\n" + matcher.group(0);
					}
				}
			}
		} else if (str.length == 1) {
			Matcher matcher = Pattern.compile("[0-9]+",
					Pattern.CASE_INSENSITIVE).matcher(str[0]);
			if (matcher.find()) {
				backStr = matcher.group(0);
			}
		}
		return backStr;
	}

	// 返回字符串中的第一段数字，没有则返回空字符串
	public static String getNumberInStr(String str) {
		Matcher matcher = Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE)
				.matcher(str);
		// Only the first run of digits counts, so "A12B34" gives "12".
		if (matcher.find()) {
			return matcher.group(0);
		}
		return "";
	}
}
