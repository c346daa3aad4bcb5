/*
 * Adds an XML payload object to the HTTP code, body and status kept by ApiResult.
 */
package com.norratro.shop;

public final class XmlResult extends ApiResult {

	private XmlPayload xmlData;

	
	public XmlResult() {
	}
	
	public final void setXmlData(XmlPayload xmlData) {
		this.xmlData = xmlData;
	}

	public final XmlPayload getXmlData() {
		return xmlData;
	}
	
}
