package com.galroria.app.net;

/**
 * One name/value pair: a GET query parameter, or (the first one) a POST body.
 */
public class RequestParameter {
	private String name;
	private String value;

	public RequestParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
