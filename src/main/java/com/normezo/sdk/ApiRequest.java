package com.normezo.sdk;

import org.json.JSONObject;

import java.util.Map;

/**
 * A request to the NormeZo server: its address and the parameters posted as JSON. The system
 * property "normezo.server" (e.g. "http://127.0.0.1:8080/") takes the place of scheme and host,
 * so a run can use a local server; without it the code's host is used, over https when the
 * configuration asks for it.
 */
class ApiRequest {

	private final String host;
	private final String path;
	private boolean readBody;
	private Map<String, Object> parameters;

	/**
	 * @param type 1 rules request, 2 analytics upload
	 */
	ApiRequest(byte type, String host, String path) {
		this.host = host;
		this.path = path;
	}

	static String getBaseUrl(String host) {
		String server = System.getProperty("normezo.server");
		if (server != null) {
			return server;
		}
		return (SdkCore.getInstance().getConfiguration().isUseHttps() ? "https://" : "http://") + host;
	}

	/**
	 * Set when the answer's body is wanted.
	 */
	void setReadBody(boolean readBody) {
		this.readBody = readBody;
	}

	boolean shouldReadBody() {
		return readBody;
	}

	void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

	String getUrl() {
		return getBaseUrl(host) + path;
	}

	String getBody() {
		return parameters == null ? "{}" : new JSONObject(parameters).toString();
	}
}
