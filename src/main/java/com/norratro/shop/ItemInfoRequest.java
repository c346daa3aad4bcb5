/*
 * Requests details for one item code: execute() rejects a null or empty code with PARAMETER_ERROR
 * before any other work, otherwise it runs validate() and sends the request with the code as the
 * itemCode parameter.
 */
package com.norratro.shop;

import android.content.Context;

import com.norratro.utils.common.Logger;

public final class ItemInfoRequest extends ApiRequest {
	
	private final String itemCode;
	
	public ItemInfoRequest(Context context, String url, String accessToken, String itemCode) {
		super(context, url, accessToken);
		this.itemCode = itemCode;
	}
    
	protected final RequestStatus execute() {
    	Logger.log("run()");
    	
    	RequestStatus status;
    	if (itemCode != null && itemCode.length() != 0) {
    		status = validate();
    		// The parameter is added and the request sent only when validate() returns RESULT_OK;
    		// any other validate() status is returned as is, without sending.
    		if (RequestStatus.RESULT_OK == status) {
    			addParam("itemCode", itemCode);
    			status = sendRequest();
    		}
    	} else {
    		status = RequestStatus.PARAMETER_ERROR;
    	}
    	return status;
    }
    
}
