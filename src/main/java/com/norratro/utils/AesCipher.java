/*
 * Encrypts and decrypts byte arrays with AES in ECB mode with PKCS5 padding, using the key bytes
 * exactly as given.
 */
package com.norratro.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES暗号関連クラス
 */
public final class AesCipher
{
	/**
	 * 暗号化
	 * @param input 入力プレーンテキスト
	 * @param key キー
	 * @return encodeBytes
	 */
	public static byte[] encrypt( byte[] input, byte[] key )
	{
		// Stays empty if any listed exception occurs, so callers get an empty array rather than an
		// exception.
		byte[] encodeBytes = {};
		SecretKeySpec sksSpec = new SecretKeySpec( key, "AES" );

		try {
			Cipher cipher  = Cipher.getInstance( "AES/ECB/PKCS5Padding" );

			// cipher.init rejects a key whose length AES does not allow, such as 10 bytes; that is
			// caught below.
			cipher.init( Cipher.ENCRYPT_MODE, sksSpec );
			// PKCS5 padding always adds 1 to 16 bytes, so 20 input bytes give 32 output bytes, and
			// 16 give 32.
			encodeBytes = cipher.doFinal( input );

		} catch( NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e ) {
		}

		return encodeBytes;
	}

	/**
	 * 復号化
	 * @param input 暗号化テキスト
	 * @param key キー
	 * @return decodeBytes
	 */
	public static byte[] decrypt( byte[] input, byte[] key )
	{
		byte[] decodeBytes = {};
		SecretKeySpec sksSpec = new SecretKeySpec( key, "AES" );

		try {
			Cipher cipher  = Cipher.getInstance( "AES/ECB/PKCS5Padding" );

			cipher.init( Cipher.DECRYPT_MODE, sksSpec );

			// A wrong key or corrupted input usually fails the padding check here, which also
			// yields an empty result.
			decodeBytes = cipher.doFinal( input );

		} catch( NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e ) {
		}

		return decodeBytes;
	}
}
