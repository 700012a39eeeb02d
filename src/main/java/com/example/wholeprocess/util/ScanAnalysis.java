/*
 * Classifies a scanned code string by testing it against a fixed order of case-insensitive
 * patterns and returning the first hit as a typed ScanResult. analyseScan takes barcode text as it
 * is. analyseUHF strips whitespace first, and for its first pattern it passes the match through
 * analysisRFID, which reads a length byte and returns the payload either raw or converted from hex
 * to decimal. The hex and decimal helpers are stateless, and analyseIsCounter is a separate test
 * for a marker substring.
 */
package com.example.wholeprocess.util;

import android.util.Log;

import com.example.wholeprocess.bean.ScanDetail;
import com.example.wholeprocess.bean.ScanResult;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanAnalysis {
	public static ScanResult analyseScan(String str) {

		Log.i("ajax", str);
		Matcher matcher;
		Matcher matcherBx;
		Matcher matcherCk;
		Matcher matcherTp;
		Matcher matcherCd;
		Matcher matcherAke;

		String result = "";
		Boolean condition = false;
		matcher = Pattern.compile("^[0-9]{10}$", Pattern.CASE_INSENSITIVE)
				.matcher(str);
		matcherBx = Pattern.compile("^BX[0-9]{4}$", Pattern.CASE_INSENSITIVE)
				.matcher(str);
		matcherCk = Pattern.compile("^CK[0-9]{2}$", Pattern.CASE_INSENSITIVE)
				.matcher(str);
		matcherTp = Pattern.compile("^TP[0-9]{4}$", Pattern.CASE_INSENSITIVE)
				.matcher(str);
		matcherCd = Pattern.compile("^CD[a-z|A-Z|0-9]+$",
				Pattern.CASE_INSENSITIVE).matcher(str);
		matcherAke = Pattern.compile("^AKE[a-z|A-Z|0-9]+$",
				Pattern.CASE_INSENSITIVE).matcher(str);

		// The order decides the type, with the 10-digit case tried first. Because every pattern
		// here is anchored with ^ and $, group(0) is the whole input, so "bx0042" gives
		// ScanDetail("bx0042","BX") with its case kept.
		if ((condition = matcher.find())) {
			result = matcher.group(0);
			return new ScanResult(true, new ScanDetail(result, "XL"));
		} else {
			if ((condition = matcherBx.find())) {
				result = matcherBx.group(0);
				return new ScanResult(true, new ScanDetail(result, "BX"));
			} else {
				if ((condition = matcherCk.find())) {

					result = matcherCk.group(0);
					return new ScanResult(true, new ScanDetail(result, "CK"));
				} else {
					if ((condition = matcherTp.find())) {
						result = matcherTp.group(0);
						return new ScanResult(true, new ScanDetail(result,
								"TP"));
					} else {
						if ((condition = matcherCd.find())) {
							result = matcherCd.group(0);
							return new ScanResult(true, new ScanDetail(result,
									"CD"));
						} else {

							if ((condition = matcherAke.find())) {
								result = matcherAke.group(0);
								return new ScanResult(true, new ScanDetail(
										result, "AKE"));
							} else {
								// Input that matches none of the six patterns, including the empty
								// string, falls through to ScanResult(false).
								return new ScanResult(false);
							}
						}
					}

				}

			}
		}
	}

	public static ScanResult analyseUHF(String str) {

		Log.i("ajax", str);
		Matcher matcher;
		Matcher matcherBx;
		Matcher matcherCk;
		Matcher matcherTp;
		Matcher matcherCd;
		Matcher matcherAke;

		String result = "";
		Boolean condition = false;
		// Whitespace is removed first, so spaced reader output such as "0C 11 04 ..." is tested
		// the same as a compact string.
		str = str.replaceAll("\\s*", "");
		// This pattern is unanchored, so find() may start anywhere, and group(0) runs from the
		// match to the end of the string. analysisRFID reads its fixed positions from the start of
		// that match.
		matcher = Pattern.compile("0C[1|2]1.*", Pattern.CASE_INSENSITIVE)
				.matcher(str);
		matcherBx = Pattern.compile("^BX[0-9]{4}$", Pattern.CASE_INSENSITIVE)
				.matcher(str);
		matcherCk = Pattern.compile("^CK[0-9]{2}$", Pattern.CASE_INSENSITIVE)
				.matcher(str);
		matcherTp = Pattern.compile("^TP[0-9]{4}$", Pattern.CASE_INSENSITIVE)
				.matcher(str);
		matcherCd = Pattern.compile("^CD[a-z|A-Z|0-9]+$",
				Pattern.CASE_INSENSITIVE).matcher(str);
		matcherAke = Pattern.compile("^AKE[a-z|A-Z|0-9]+$",
				Pattern.CASE_INSENSITIVE).matcher(str);

		if ((condition = matcher.find())) {
			result = analysisRFID(matcher.group(0));
			return new ScanResult(true, new ScanDetail(result, "XL"));
		} else {
			if ((condition = matcherBx.find())) {
				result = matcherBx.group(0);
				return new ScanResult(true, new ScanDetail(result, "BX"));
			} else {
				if ((condition = matcherCk.find())) {

					result = matcherCk.group(0);
					return new ScanResult(true, new ScanDetail(result, "CK"));
				} else {
					if ((condition = matcherTp.find())) {
						result = matcherTp.group(0);
						return new ScanResult(true, new ScanDetail(result,
								"TP"));
					} else {
						if ((condition = matcherCd.find())) {
							result = matcherCd.group(0);
							return new ScanResult(true, new ScanDetail(result,
									"CD"));
						} else {

							if ((condition = matcherAke.find())) {
								result = matcherAke.group(0);
								return new ScanResult(true, new ScanDetail(
										result, "AKE"));
							} else {
								return new ScanResult(false);
							}
						}
					}

				}

			}
		}
	}

	public static String decToHex(String dec) {

		// Parses base 10 into an int and prints it in lower-case base 16, so "255" gives "ff".
		// Input outside the int range throws NumberFormatException.
		return Integer.toString(Integer.parseInt(dec, 10), 16);
	}

	public static String hexToDecString(String hex) {

		return new BigInteger(hex, 16).toString();
	}

	public static BigInteger hexToDecBigInt(String hex) {

		return new BigInteger(hex, 16);
	}

	public static int hexToDecInt(String hex) {
		BigInteger bigint = new BigInteger(hex, 16);
		// The value goes through BigInteger and then Integer, so values above 7fffffff, such as
		// "80000000", throw NumberFormatException instead of wrapping.
		return Integer.valueOf(bigint.toString());
	}

	public static String analysisRFID(String str) {

		String dec = "";
		Matcher matcher;
		Boolean flag = false;
		matcher = Pattern.compile("0C[1|2]1.*", Pattern.CASE_INSENSITIVE)
				.matcher(str);

		// Positions are counted from index 0 of str, so the input must begin with the header. The
		// length check ensures characters 4-6 exist, and hexToDecInt throws if they are not hex.
		if ((flag = matcher.find()) && str.length() > 7) {
			// characters 4-6 hold the payload length in bytes (hex)
			Integer del = hexToDecInt(str.substring(4, 6));
			// The length is in bytes, two hex characters each. For example, "0C1104000000FF" has
			// length byte 04, so it needs 6 + 8 = 14 characters, has 14, and continues.
			if (6 + del * 2 > str.length()) {
				return dec;
			}

			// Type "21" returns the payload hex unchanged, and type "11" converts it to decimal,
			// so "000000FF" becomes "255". Any other type code leaves the result empty.
			if (str.substring(2, 4).equals("21")) {
				dec = str.substring(6, 6 + del * 2);
			} else if (str.substring(2, 4).equals("11")) {

				dec = hexToDecString(str.substring(6, 6 + del * 2));
			}
		}
		return dec;
	}

	public static String analyseIsCounter(String str) {
		if (str == null) {
			return "";
		}
		Matcher matcher;
		Boolean condition = false;
		matcher = Pattern.compile(".*超大.*", Pattern.CASE_INSENSITIVE).matcher(
				str);
		// The test succeeds when 超大 appears anywhere, and then the whole original string is
		// returned, not only the marker.
		if ((condition = matcher.find())) {
			return str;
		} else {
			return "";
		}
	}

}
