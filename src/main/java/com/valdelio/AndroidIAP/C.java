package com.valdelio.AndroidIAP;

/**
 * Constants of the in-app billing plugin.
 */
public class C {
	/** The app's Base64 X.509 RSA public key; Unity gives it in chunks through AndroidIAP._Set64PublicKey. */
	static String PUBLIC_64_KEY = "";

	/** The store's response codes, in the order of their int values. */
	public enum ResponseCode {
		/**
		 * Ordinals are passed around as the store's response codes, so this order must not change.
		 */
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/** A code the store does not define is RESULT_ERROR. */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = values();
			// Out-of-range values, including the -1 used for a missing code, become RESULT_ERROR.
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}
}
