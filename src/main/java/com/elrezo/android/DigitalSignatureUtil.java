package com.elrezo.android;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The class creates and validates the digital signature.
 */
public class DigitalSignatureUtil
{
	private static final char[] intToHexChar = { 
		'0', '1', '2', '3', 
		'4', '5', '6', '7', 
		'8', '9', 'a', 'b', 
		'c', 'd', 'e', 'f' };
	
	private static transient MessageDigest	md;
	private static final String CHARSET_ENCODING = "UTF-8";
	
	/**
	 * 8 bytes of secret key.
	 */
	private static final byte [] KEY_64_BYTES={0,0,0,0,0,0,0,0};
	
	/**
	 * 16 bytes, the key repeated.
	 */
	private static final byte [] KEY_BYTES=new byte[16];
	
	static
	{
		try
		{
			md = MessageDigest.getInstance("MD5");
			
		}
		catch (final NoSuchAlgorithmException ignore)
		{
		}
		
		for(int i=0;i< KEY_BYTES.length;i++){
			KEY_BYTES[i]=KEY_64_BYTES[i % KEY_64_BYTES.length];
		}
	}

	/**
	 * Creates the signature from the raw data. The signature is a MD5 digest
	 * of the raw data converted to toString() representation
	 * @param digestRawData The raw data to create the signature on
	 * @return The digital signature
	 */
	public static String createSignature(final String digestRawData)
	{
		byte[] bytes = null;
		try
		{
			if (digestRawData==null){
				bytes = "empty".getBytes(CHARSET_ENCODING);
			} else{
				bytes = digestRawData.getBytes(CHARSET_ENCODING);
			}
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new RuntimeException("cannot create bytes from string due to error ", e);
		}
		final byte[] digest = createDigest(bytes);
		return toString(digest);
	}
	
	public static String createSecretSignature(final String digestRawData){
		return createSignature(digestRawData + toString(KEY_BYTES));
	}

	private static byte[] createDigest(final byte[] idDataBytes)
	{
		synchronized (md)
		{
			md.reset();
			md.update(idDataBytes);
			final byte[] digest = md.digest();
			return digest;
		}
	}

	/**
	 * Returns the String representation of a byte array
	 * @param data data to get its representation
	 * @return the string representation of the byte array
	 */
	public static String toString(final byte[] data)
	{
		if (data == null)
		{
			throw new IllegalArgumentException(
					"The input data is not a toString result of the DigitalSignatureUtil got: null");
		}
		
		char[] ret = new char[32];
		for (int i = 0; i < data.length; i++)
		{
			ret[i * 2] = intToHexChar[(data[i] >> 4) & 0xf];
			ret[i * 2 + 1] = intToHexChar[data[i] & 0xf];
		}
		
		return new String(ret);
	}

	/**
	 * Converts the toString representation of a byte array
	 * @param data the toString representation of a byte array
	 * @return The byte array represented by the input data
	 * @throws {@link IllegalArgumentException} if the input data is not a toString representation
	 * of the byte array
	 */
	public static byte[] fromToStringDataToBytes(final String data)
	{
		if (data == null || data.length() != 32)
		{
			throw new IllegalArgumentException(
					"The input data is not a toString result of the DigitalSignatureUtil: " + data);
		}
		final byte[] ret = new byte[data.length() / 2];
		try
		{
			for (int i = 0; i < ret.length; i++)
			{
				ret[i] = (byte) (hexCharToInt(data.charAt(i << 1)) << 4);
				ret[i] += hexCharToInt(data.charAt((i << 1) + 1));
			}
		}
		catch (final IllegalArgumentException e)
		{
			throw new IllegalArgumentException(
					"The input data is not a toString result of the DigitalSignatureUtil: " + data);
		}
		return ret;
	}

	/*
	 * Converts a hex char to its int representation
	 */
	private static int hexCharToInt(final char c)
	{
		int ret = 0;
		if ((c <= '9') && (c >= '0'))
		{
			ret = c - '0';
		}
		else if ((c >= 'a') && (c <= 'f'))
		{
			ret = c - 'a' + 10;
		}
		else
		{
			throw new IllegalArgumentException("Not a Hex character: " + c);
		}
		return ret;
	}
}
