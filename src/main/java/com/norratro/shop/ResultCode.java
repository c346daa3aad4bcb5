package com.norratro.shop;

/**
 * API リクエストの結果コード。
 * 
 * <p>
 * Shop のAPI リクエストの結果コードのリストです。<br>
 * API リクエストが失敗した場合、その失敗の理由が示されます。
 * </p>
 * 
 */
public enum ResultCode {
	/** 正常レスポンス。一応はエラーなし。 */
	RESULT_OK,
	/** HTTP ステータスコードが4系（4xx）のエラーが発生した*/
	HTTP_CLIENT_ERROR,
	/** HTTP ステータスコードが5系（5xx）のエラーが発生した*/
	HTTP_SERVER_ERROR,
	/** 200, 4xx, 5xx以外のHTTP ステータスコード */
	HTTP_OTHER_RESPONSE_CODE,
	/** 入力パラメータ（引数）エラー。 */
	PARAMETER_ERROR,
	/** アクセストークン エラー。 */
	ACCESS_TOKEN_ERROR,
	/** JSON の結果がエラーを示した。 */
	JSON_RESULT_ERROR,
	/** JSON 解析エラー。 */
	JSON_ERROR_OTHERS,
	/** XML 解釈エラー。 */
	XML_PARSE_ERROR,
	/** ネットワークに接続していない。 */
	NETWORK_NOT_CONNECTED,
	/** その他のエラー。 */
	OTHER_ERROR;

	private ResultCode() {
	}
	
	
	/**
	 * Converts an ordinal back to a code; any index outside 0 to 10 gives OTHER_ERROR instead of
	 * throwing, so -1 or 11 both map to it.
	 */
	public static ResultCode fromIndex(int i) {
		// values() returns a new array on each call, so it is read once here.
		final ResultCode[] values = values();
		if (i < 0 || i >= values.length) {
			return OTHER_ERROR;
		}
		return values[i];
	}

};
