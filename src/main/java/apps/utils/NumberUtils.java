package apps.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Bytes, hex and time stamps as the band frames and the cloud's JSON carry them. */
public class NumberUtils
{
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Big-endian: [0] is the high byte, [3] the low byte. */
	public static byte[] intToByteArray(int value)
	{
		// For example, 0x01020304 gives {1, 2, 3, 4}.
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/** Upper-case hex, two digits a byte. */
	public static String bytes2HexString(byte[] bytes)
	{
		if (bytes == null)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
		{
			// The & 0xff keeps negative bytes to two digits, e.g. (byte) 0x9A is "9A".
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/** Hex bytes separated by spaces, for the log. */
	public static String binaryToHexString(byte[] bytes)
	{
		if (bytes == null)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
		{
			sb.append(String.format("%02X ", b & 0xff));
		}
		// The trim drops the space after the last byte.
		return sb.toString().trim();
	}

	/** A string of binary digits, eight to a byte, the first digit the highest bit. */
	public static byte[] binaryStr2Bytes(String binary)
	{
		// Rounds up to whole bytes, e.g. 9 digits make 2 bytes.
		int n = (binary.length() + 7) / 8;
		byte[] bytes = new byte[n];
		for (int i = 0; i < n; i++)
		{
			int end = Math.min(binary.length(), (i + 1) * 8);
			// A short last group is read as a plain number, so "1" becomes 0x01. Eight ones give
			// (byte) 255, which is -1.
			bytes[i] = (byte) Integer.parseInt(binary.substring(i * 8, end), 2);
		}
		return bytes;
	}

	/** "yyyy-MM-dd HH:mm:ss" to milliseconds, 0 when it cannot be read. */
	public static long stringToLong(String time)
	{
		try
		{
			// Read in the default time zone.
			return new SimpleDateFormat(TIME_FORMAT).parse(time).getTime();
		}
		catch (ParseException e)
		{
			return 0;
		}
	}

	/** Milliseconds to "yyyy-MM-dd HH:mm:ss". */
	public static String timeStamp2format(long time)
	{
		return new SimpleDateFormat(TIME_FORMAT).format(new Date(time));
	}
}
