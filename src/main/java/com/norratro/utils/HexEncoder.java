/*
 * Encodes bytes as lowercase hex, two digits per byte.
 */
package com.norratro.utils;

/**
 * バイト列を16進文字列にするためのクラス
 */
public final class HexEncoder
{
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * 16進文字列にエンコード
	 * @param data バイト列
	 * @return 16進文字列(小文字)
	 */
	public final String encode( byte[] data )
	{
		StringBuilder out = new StringBuilder( data.length * 2 );
		for ( byte b : data ) {
			// The masks drop sign extension: byte -1 gives (b >> 4) & 0xf = 15 and b & 0xf = 15,
			// so "ff".
			out.append( DIGITS[(b >> 4) & 0xf] ).append( DIGITS[b & 0xf] );
		}
		return out.toString();
	}
}
