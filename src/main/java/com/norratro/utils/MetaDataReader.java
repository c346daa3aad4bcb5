/*
 * Reads named values from an XML resource, either as plain text or as Base64 text encrypted with
 * AES. The AES key comes from the app's own signing certificate: an MD5 hash of its hex SHA-1
 * digest, so a ciphertext decrypts only in a build signed with the same certificate. The
 * Development element decides which form the consumer key, consumer secret and application key are
 * read in; the application id and Development itself are always read as plain text.
 */
package com.norratro.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import com.norratro.utils.common.Logger;

import java.security.MessageDigest;

/**
 * ApplicationId, ApplicationKey などを XML リソースから読み込む
 */
public final class MetaDataReader
{
	private static String keyApplicationId = "ApplicationId";
	private static String keyApplicationKey = "ApplicationKey";
	private static String keyDevelopment = "Development";
	private static String keyConsumerKey = "ConsumerKey";
	private static String keyConsumerSecret = "ConsumerSecret";

	// ApplicationId取得
	public static String getApplicationId( Context context, int xmlId ){
		return readXmlValue( context, xmlId, keyApplicationId );
	}

	private static String readXmlValue( Context context, int xmlId, String key )
	{
		// Returns "" when the resource can't be opened or no element has the key's name, and null
		// when reading fails part way, e.g. if nextText throws.
		String ret = "";
		XmlResourceParser parser;
		try{
			parser = context.getResources().getXml( xmlId );
		}catch(Exception e){
			Logger.error( "getData error:"+e.toString() );
			return "";
		}

		try{
			while( true ){
				try{
					// An exception from next ends the scan quietly, so an unreadable file reads as
					// if the key were absent.
					parser.next();
				}catch( Exception e ){
					break;
				}
				if( parser.getEventType() == XmlResourceParser.END_DOCUMENT ){
					break;
				}
				if( parser.getEventType() == XmlResourceParser.START_TAG ){
					// タグ名
					String name = parser.getName();

					// Only the first element with this name counts, and its text is the value:
					// <ConsumerKey>abc</ConsumerKey> yields "abc".
					if( key.equals(name) ){
						ret = parser.nextText();
						break;
					}
				}
			}
		}catch( Exception e ){
			ret = null;
		}finally{
			try{
				parser.close();
			}catch(Exception e){}
		}
		return ret;
	}

	private static byte[] getSignatureHash( Context context )
	{
		byte[] ret = null;
		String signHexStr;

		try{
			String name = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo( name, PackageManager.GET_SIGNATURES );

			// Only the first signature is hashed; HexEncoder turns its SHA-1 digest into text.
			byte[] signByte = packageInfo.signatures[0].toByteArray();

			MessageDigest messageDigest = MessageDigest.getInstance( "SHA-1" );
			byte[] digestBytes = messageDigest.digest( signByte );
			HexEncoder encoder = new HexEncoder();
			signHexStr = encoder.encode( digestBytes );
		}catch(Exception e){
			// A failure here returns null, which later makes the key spec throw, so the decrypted
			// value comes back empty.
			return ret;
		}

		try{
			MessageDigest messageDigest = MessageDigest.getInstance( "MD5" );
			// The hex text, not the raw digest, is hashed with MD5, giving the 16-byte key that
			// AES-128 needs.
			ret = messageDigest.digest( signHexStr.getBytes() );

		}catch(Exception e){
			e.printStackTrace();
		}

		return ret;
	}

	// Development取得
	public static String getDevelopment( Context context, int xmlId ){
		return readXmlValue( context, xmlId, keyDevelopment );
	}

	private static String readEncryptedXmlValue( Context context, int xmlId, String origKey ){
		String ret = "";

		try {
			// Encrypted values live under a prefixed tag, e.g. EncryptConsumerKey for ConsumerKey.
			String key = "Encrypt" + origKey;
			String val = readXmlValue( context, xmlId, key );
			// A null or missing value decodes to an empty array, and the method then returns an
			// empty string.
			byte[] decoded = (new Base64Decoder()).decode( val );
			ret = new String( AesCipher.decrypt(decoded, getSignatureHash(context)), "UTF-8" );
		}catch( Exception e ){}
		return ret;
	}

	public static String getConsumerKey( Context c, int xmlId )
	{
		String ret = "";
		try{
			String isDev = getDevelopment(c,xmlId);
			// A non-empty Development value selects the plain tag; if getDevelopment returns null,
			// length() throws and the catch leaves "".
			if( isDev.length() != 0 ){
				ret = readXmlValue( c, xmlId, keyConsumerKey );
			}else{
				ret = readEncryptedXmlValue( c, xmlId, keyConsumerKey );
			}

		}catch( Exception e ){
			Logger.error( "error:" + e.toString() );
		}
		return ret;
	}

	public static String getConsumerSecret( Context c, int xmlId )
	{
		String ret = "";
		try{
			String isDev = getDevelopment(c,xmlId);
			if( isDev.length() != 0 ){
				ret = readXmlValue( c, xmlId, keyConsumerSecret );
			}else{
				ret = readEncryptedXmlValue( c, xmlId, keyConsumerSecret );
			}
		}catch( Exception e ){
			Logger.error( "error:" + e.toString() );
		}
		return ret;
	}

	public static String getApplicationKey( Context c, int xmlId )
	{
		String ret = "";
		try{
			String isDev = getDevelopment(c,xmlId);
			if( isDev.length() != 0 ){
				ret = readXmlValue( c, xmlId, keyApplicationKey );
			}else{
				ret = readEncryptedXmlValue( c, xmlId, keyApplicationKey );
			}
		}catch( Exception e ){
			Logger.error( "error:" + e.toString() );
		}

		return ret;
	}

}
