package com.xiaomi.mms.utils.log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

	/**
	 * <p>Joins the elements of the provided array into a single String
	 * containing the provided list of elements.</p>
	 *
	 * <p>No delimiter is added before or after the list.
	 * A <code>null</code> separator is the same as an empty String ("").</p>
	 *
	 * <pre>
	 * StringUtils.join(null, *)               = null
	 * StringUtils.join([], *)                 = ""
	 * StringUtils.join([null], *)             = ""
	 * StringUtils.join(["a", "b", "c"], ";")  = "a;b;c"
	 * StringUtils.join(["a", "b", "c"], null) = "abc"
	 * StringUtils.join([null, "", "a"], ";")  = ";;a"
	 * </pre>
	 *
	 * @param array  the array of values to join together, may be null
	 * @param separator  the separator to use, null treated as ""
	 * @return the joined String, <code>null</code> if null array input
	 */
	public static String join(Object[] array, String separator) {
		return array == null ? null : join( array, separator, 0, array.length );
	}

	// Joining
	// -----------------------------------------------------------------------
	/**
	 * <p>Joins the elements of the provided array into a single String
	 * containing the provided list of elements.</p>
	 *
	 * <p>No delimiter is added before or after the list.
	 * A <code>null</code> separator is the same as an empty String ("").</p>
	 *
	 * <pre>
	 * StringUtils.join(null, *)               = null
	 * StringUtils.join([], *)                 = ""
	 * StringUtils.join([null], *)             = ""
	 * StringUtils.join(["a", "b", "c"], ";")  = "a;b;c"
	 * StringUtils.join(["a", "b", "c"], null) = "abc"
	 * StringUtils.join([null, "", "a"], ";")  = ";;a"
	 * </pre>
	 *
	 * @param array  the array of values to join together, may be null
	 * @param separator  the separator to use, null treated as ""
	 * @param startIndex the first index to start joining from.
	 * @param endIndex the index to stop joining from (exclusive).
	 * @return the joined String, <code>null</code> if null array input; or the empty string
	 * if endIndex - startIndex <= 0. The number of joined entries is given by endIndex - startIndex
	 */
	public static String join(Object[] array, String separator, int startIndex, int endIndex) {
		if (array == null) {
			return null;
		}
		if (separator == null) {
			separator = "";
		}
		// endIndex - startIndex > 0:   Len = NofStrings *(len(firstString) + len(separator))
		//           (Assuming that all Strings are roughly equally long)
		int bufSize = (endIndex - startIndex);
		// An empty or reversed range returns "" before array[startIndex] is read, so an empty
		// array is never indexed.
		if (bufSize <= 0) {
			return "";
		}

		// Capacity guess is count times (first element's length plus separator length), with 16
		// used when the first element is null. Three elements, first "ab", separator ";" gives 3 *
		// (2 + 1) = 9. The buffer still grows if the guess is short.
		bufSize *= ((array[startIndex] == null ? 16 : array[startIndex].toString().length())
				+ separator.length());

		StringBuffer buf = new StringBuffer(bufSize);

		for (int i = startIndex; i < endIndex; i++) {
			// The separator goes only between elements, never before the first or after the last.
			if (i > startIndex) {
				buf.append(separator);
			}
			// Null elements add nothing, but their separators are still written, so [null, "",
			// "a"] with ";" gives ";;a".
			if (array[i] != null) {
					buf.append(array[i]);
			}
		}
		return buf.toString();
	}

	public static String getHexString(byte[] b) {
		String hexs = "";
		for (int i = 0; i < b.length; i++) {
			// Adding 0x100 forces three hex digits, and dropping the leading "1" leaves exactly
			// two lowercase digits per byte: 0x0A gives "10a", then "0a".
			String hex = Integer.toString((b[i] & 0xFF) + 0x100, 16).substring(1);
			hexs += hex;
		}
		return hexs;
	}

	public static String md5(String string) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(getBytes(string));
			// Signum 1 reads the digest as a positive number, and the format pads it to 32
			// uppercase hex digits so leading zero bytes are kept.
			return String.format("%1$032X", new BigInteger(1, md.digest()));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	public static byte[] getBytes(String string) {
		byte[] bValue;
		try {
			// UTF-8 keeps the hash independent of the device charset; the platform default is only
			// a fallback.
			bValue = string.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bValue = string.getBytes();
		}
		return bValue;
	}
}
