package apps.utils;

import java.security.MessageDigest;

/** Hashes a password before it is sent. */
public class CryptoTool
{
	/** The MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits. */
	public String encryptMD5(String text)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
			{
				// The & 0xff gives 0 to 255, so each byte is two digits, e.g. -1 is "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			// Any failure gives "".
			return "";
		}
	}
}
