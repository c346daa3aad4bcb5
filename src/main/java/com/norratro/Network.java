package com.norratro;

public class Network {
	
	
	/**
	 * Get Ggee Access token.
	 * @return Ggee session in string format.
	 * @throws LoginException 
	 */
public static String getAccessToken() throws LoginException {
	return PurchaseController.getInstance().getAccessToken();

	}

}
