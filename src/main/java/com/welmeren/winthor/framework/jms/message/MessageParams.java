/*
 * Enumerates named message parameters, each paired with a string key.
 */
package com.welmeren.winthor.framework.jms.message;

public enum MessageParams {
	CORRELATION_ID("correlationId");
	
	private String param;
	
	private MessageParams(String param) {
		this.param = param;
	}
	
	public String value() {
		return param;
	}
}
