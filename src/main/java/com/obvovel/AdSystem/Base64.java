package com.obvovel.AdSystem;

/**
 * Decodes the base64 values of the server's configuration (the DLC mirror addresses).
 */
public class Base64
{
	public static byte[] decode(String source) throws Base64DecoderException
	{
		try
		{
			return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
		}
		catch (IllegalArgumentException e)
		{
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
