/*
 * Builds an OAuth 1.0 Authorization header signed with HMAC-SHA1. buildAuthorization fills the
 * params array already in key order, then adds a signature computed over the POST method, the URL
 * and those entries. It sorts the entries and joins them into authHeader after a realm taken from
 * the caller. The params array has ten slots and one call adds seven entries, so each instance
 * serves a single call.
 */
package com.norratro.utils;

import android.net.Uri;

import com.norratro.utils.common.Logger;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * oAuth用署名を作成するためのクラス
 * oAuth関連データを保持し署名を作成する。
 */
public final class OAuthSigner
{
	private static final SecureRandom random = new SecureRandom();

	/**
	 * Each entry is one "key=value" string; filled slots run from index 0, and null slots are
	 * skipped when signing, sorting and joining.
	 */
	private String[] params = new String[10];
	private int paramCount = 0;
	/**
	 * Stays null until buildAuthorization has run.
	 */
	public String authHeader;

	private static void logHeaders( String[] reqHeader )
	{
		// ヘッダ内容の確認
		int i = 0;
		for( String value : reqHeader ){
			Logger.info("Authorization[" + i + "]" + value );
			i++;
		}
	}

	private String joinParams( String separator )
	{
		StringBuffer tmp = new StringBuffer( 2048 );
		for( int i=0; i<params.length; i++ ){
			String param = params[i];

			if( param != null ){

				// Example: oauth_version=1.0 becomes oauth_version="1.0"; every entry after the
				// first is preceded by the separator, and an entry with no "=" is skipped.
				int pos = param.indexOf( "=" );
				if(pos == -1){
					continue ;
				}

				tmp.append( new StringBuffer( 1024 )
						.append( i == 0 ? "" : separator )
						.append( param.substring( 0, pos ) )
						.append( "=" )
						.append( "\"" )
						.append( param.substring( pos + 1 ) )
						.append( "\"" )
						.toString()
				);
			}
		}

		return tmp.toString();
	}

	private static String encodeParam( String str, boolean isUri )
	{
		if( str == null ){
			return null;
		}else{
			if( isUri ){
				// Uri.encode turns reserved characters into percent escapes, so "&" becomes "%26"
				// and "=" becomes "%3D".
				return Uri.encode( str );
			}else{
				return str;
			}
		}
	}

	private void sortParams()
	{
		for( int i=0; i<params.length; i++ ){
			for( int j=0; j<params.length; j++ ){
				if( params[i] != null && params[j] != null ){
					String param1 = params[i];
					String param2 = params[j];

					// 一方のキーが他方のキーを含む場合（oauth_token と oauth_token_secret など）は
					// キーの長さで順序を決め、それ以外は文字列比較で決める
					int compare = 0;

					int param1Index = param1.indexOf( "=" );
					int param2Index = param2.indexOf( "=" );

					if( param1Index != -1 && param2Index != -1 ){
						String key1 = param1.substring( 0, param1Index );
						String key2 = param2.substring( 0, param2Index );

						int key1Len = key1.length();
						int key2Len = key2.length();

						// Example: oauth_signature_method against oauth_signature; the longer key
						// contains the shorter, so oauth_signature_method ranks first, while plain
						// compareTo would rank oauth_signature first because "=" sorts before "_".
						if( key1Len > key2Len ){
							if( key1.contains( key2 ) ){
								compare = -1;
							}else{
								compare = param1.compareTo( param2 );
							}
						}else if( key1Len < key2Len ){
							if( key2.contains( key1 ) ){
								compare = 1;
							}else{
								compare = param1.compareTo( param2 );
							}
						}else{
							compare = param1.compareTo( param2 );
						}
					}

					// Swapping whenever entry i ranks below entry j, for every pair, leaves the
					// filled entries in ascending rank order.
					if( compare < 0 ){
						String tmp = params[i];
						params[i] = params[j];
						params[j] = tmp;
					}
				}
			}
		}
	}

	private static String generateNonce()
	{
		final String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

		// The length is 15 to 34, and each character is drawn from the 62 letters and digits.
		int nonceLength = 15 + random.nextInt( 20 );
		StringBuffer nonce = new StringBuffer( nonceLength );

		for( int i=0; i<nonceLength; i++ ){
			int pos = random.nextInt( base.length() );
			nonce.append( base.charAt( pos ) );
		}

		return nonce.toString();
	}

	private void addParam( String param )
	{
		// Entries go into consecutive slots, so an instance holds at most ten.
		params[paramCount++] = new String( param );
	}

	private boolean addSignature( String method, String url, String consumerSecret )
	{
		// 署名処理本体
		boolean addSuccessful = false;

		StringBuffer baseString = new StringBuffer(1024);
		StringBuffer signKey    = new StringBuffer(1024);

		// method&url&params
		{
			int i;
            // The base string is the method, the URL and the entries joined by "&"; the URL's ":"
            // and "/" become %3A and %2F.
            baseString.append(encodeParam(method, true));
            baseString.append(encodeParam("&", false));
            baseString.append(encodeParam(url, true));
            baseString.append(encodeParam("&", false));

            for( i = 0; i < params.length; i++) {
                if(params[i] == null) {
                    continue;
                }

                // Each whole entry is encoded, so oauth_version=1.0 adds oauth_version%3D1.0, and
                // entries are joined by %26.
                baseString.append(encodeParam(params[i], true));

                // Stops after the last filled slot so no trailing %26 is added; entries are signed
                // in insertion order, which buildAuthorization keeps alphabetical by key.
                if( i+1 < params.length && params[i+1] == null) {
                    break;
                }else {
                    baseString.append(encodeParam("&", true));
                }
            }
		}

		// consumerSecret%26
		{
			// The key is the consumer secret followed by "&" with nothing after it, since no token
			// secret is used.
			signKey.append(encodeParam(consumerSecret, false));
			signKey.append(encodeParam("&", false));
		}

		try {
			Mac mac = Mac.getInstance( "HmacSHA1" );

			byte[] key = signKey.toString().getBytes();

			mac.init( new SecretKeySpec( key, "HmacSHA1" ) );
			byte[] result = mac.doFinal( baseString.toString().getBytes() );

			HexEncoder encoder = new HexEncoder();
			// The digest is hex-encoded and then URI-encoded before being stored as the
			// oauth_signature entry.
			String resultStr = encoder.encode( result );

			addParam( "oauth_signature="+ Uri.encode( resultStr ) );
			addSuccessful = true;

		} catch( NoSuchAlgorithmException e1 ) {
            e1.printStackTrace();
        } catch( InvalidKeyException e2 ) {
            e2.printStackTrace();
        }

		// False if HmacSHA1 is unavailable or the key is rejected; no signature entry is added
		// then.
		return addSuccessful;
	}

	/**
	 * 署名を作成
	 * @param url URL
	 * @param userServerUri realm に設定する URI
	 * @param ownerGuid xoauth_requestor_id に設定する値
	 * @param consumerKey Consumer Key
	 * @param consumerSecret Consumer Secret
	 * @return 常に0
	 */
	public final int buildAuthorization(
			String url,
			String userServerUri,
			String ownerGuid,
			String consumerKey,
			String consumerSecret
	) {
		// oauthパラメータを追加

		addParam( new String( "oauth_consumer_key=" + consumerKey ) );
		// Nonceの追加
		String nonce = generateNonce();

		if( nonce != null ){
			addParam( new String( "oauth_nonce=" + nonce ) );
		}

		addParam( "oauth_signature_method=HMAC-SHA1" );

		// timestampの追加
		addParam( "oauth_timestamp="+(System.currentTimeMillis()/1000) );
		addParam( "oauth_version=1.0" );
		addParam( "xoauth_requestor_id=" + ownerGuid );

		// The signature is added after the other entries and before sorting, so it is not part of
		// the signed string; sorting then moves it into place.
		addSignature( "POST", url, consumerSecret );

		sortParams();
		logHeaders( params );

		String reqHeader = joinParams( ", " );
		Logger.info( "reqHeader = " + reqHeader );
		// The realm is userServerUri as given, quoted but not encoded.
		authHeader = "OAuth realm=\"" + userServerUri + "\", " + reqHeader;

		return 0;
	}
}
