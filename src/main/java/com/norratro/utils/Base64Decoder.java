/*
 * Decodes Base64 text, accepting both the standard and the URL-safe alphabets and skipping any
 * other character. Each group of four 6-bit values becomes three bytes written to a byte stream.
 * decode creates the stream, runs the decoder and then resets the state, so one instance can be
 * reused across calls.
 */
package com.norratro.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base64のデコードするためのクラス
 */
public final class Base64Decoder
{
	private byte[] outBytes = new byte[3];

	private int[]  sextets = new int[4];
	private int sextetCount = 0;

	private ByteArrayOutputStream output = null;

	private void decodeChars( CharSequence src )
	{
		// Base64の文字列をバイナリに戻す
		// sextets に 6ビット値が格納される

		int len = src.length();
		int pad = 0;
		for ( int i = 0; i < len; ++i) {
			int val = src.charAt(i);

			if (val >= 'A' && val <= 'Z') {
				val -= 'A';
			} else if (val >= 'a' && val <= 'z') {
				val -= 'a';
				val += 26;
		    } else if (val >= '0' && val <= '9') {
				val -= '0';
				val += (26 + 26);
		    } else if (val == '+' || val == '-') {
				val = 62;
		    } else if (val == '/' || val == '_') {
				val = 63;
		    } else if (val == '=') {
				++pad;
				val = 0;
		    } else {
		    	continue;
		    }

		    sextets[sextetCount++] = val;

		    // 4文字(24ビット)ごとに3バイトへ変換
		    if ( sextetCount == 4 ) {
				// Example: "TWFu" gives 19, 22, 5, 46, which pack into 77, 97, 110, the bytes of
				// "Man".
				outBytes[0] = (byte) (sextets[0] << 2 | sextets[1] >>> 4);
				outBytes[1] = (byte) ((sextets[1] & 0xf) << 4 | sextets[2] >>> 2);
				outBytes[2] = (byte) ((sextets[2] & 3) << 6 | sextets[3]);

				// Each "=" drops one byte: "TQ==" has pad 2 and writes only the byte 77.
				if ( pad != 3 ) {
					output.write( outBytes, 0, 3 - pad );
				}

				sextetCount = 0;
				pad = 0;
		    }

		}
	}


	/**
	 * base64文字列をデコード
	 * @param srcData base64文字列
	 * @return デコード済み
	 */
	public final byte[] decode( String srcData )
	{
		if( srcData != null ){
			if( output == null ){
				output = new ByteArrayOutputStream();
			}
			decodeChars( srcData );
		}

		byte[] ret = null;
		if( output != null ) {
			ret = output.toByteArray();
			try {
				output.close();
			} catch(IOException e) {}
		} else {
			ret = new byte[0];
		}

		output = null;
		// Values left from an unfinished group of fewer than four are discarded here rather than
		// carried into the next call.
		sextetCount = 0;

		return ret;
	}
}
