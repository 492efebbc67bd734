package com.normezo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the NormeZo server (the SDK's "mapi.sdk.example" host), which cannot be had here.
 * A small HTTP server on 127.0.0.1. It answers the SDK's AppUserRulesRequest from a JSON file
 * ("answers") and keeps the analytics uploads it receives, readable with getUploads() or
 * GET /uploads. The SDK is pointed at it with the system property
 * normezo.server=http://127.0.0.1:PORT/ (ApiRequest); without it the SDK uses its own host.
 *
 * The answers file may hold: "appId" and "appKey" (requests naming other keys are refused),
 * "rules" (each may list the "locales" it is meant for), "pages", "caps", "smartShare",
 * "campaigns", "mask", "supportEmail", "shareUrl", "watermark", "monitorFeedback", "probe".
 * A device (UDID) gets a token on its first request and keeps it.
 *
 * Start on its own: java -cp CLASSPATH com.normezo.server.NormeZoServer ANSWERS.json [PORT]
 */
public final class NormeZoServer {

	private final JSONObject answers;
	private final HttpServer http;
	private final Map<String, Long> tokens = new HashMap<String, Long>();
	private final List<JSONObject> rulesRequests = new ArrayList<JSONObject>();
	private final List<JSONObject> uploads = new ArrayList<JSONObject>();

	private NormeZoServer(JSONObject answers, int port) throws IOException {
		this.answers = answers;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		http.start();
	}

	/** Port 0 picks a free one. */
	public static NormeZoServer start(File answers, int port) throws Exception {
		return new NormeZoServer(new JSONObject(new String(Files.readAllBytes(answers.toPath()), StandardCharsets.UTF_8)), port);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public synchronized List<JSONObject> getRulesRequests() {
		return new ArrayList<JSONObject>(rulesRequests);
	}

	public synchronized List<JSONObject> getUploads() {
		return new ArrayList<JSONObject>(uploads);
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int code = 200;
		Object reply;
		try {
			if (path.equals("/uploads")) {
				reply = new JSONArray(uploads);
			} else if (path.equals("/json/reply/AppUserRulesRequest/")) {
				JSONObject request = new JSONObject(read(exchange.getRequestBody()));
				rulesRequests.add(request);
				reply = answer(request);
				if (reply == null) {
					code = 403;
				}
			} else if (path.equals("/json/reply/AnalyticsReport/")) {
				JSONObject upload = new JSONObject(read(exchange.getRequestBody()));
				code = knownApp(upload) && upload.has("Type") && upload.has("Rows") ? 200 : 400;
				if (code == 200) {
					uploads.add(upload);
				}
				reply = new JSONObject();
			} else {
				code = 404;
				reply = new JSONObject();
			}
		} catch (Exception e) {
			code = 400;
			reply = new JSONObject();
		}
		byte[] body = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private boolean knownApp(JSONObject request) {
		return request.optString("AppID").equals(answers.optString("appId", request.optString("AppID")))
				&& request.optString("AppKey").equals(answers.optString("appKey", request.optString("AppKey")));
	}

	/** The answer for this device and locale, null for an unknown app. */
	private JSONObject answer(JSONObject request) throws Exception {
		if (!knownApp(request) || !request.has("UDID")) {
			return null;
		}
		String udid = request.getString("UDID");
		if (!tokens.containsKey(udid)) {
			tokens.put(udid, tokens.size() + 1000L);
		}
		JSONObject reply = new JSONObject().put("token", tokens.get(udid));
		JSONArray rules = new JSONArray();
		JSONArray given = answers.optJSONArray("rules");
		for (int i = 0; given != null && i < given.length(); i++) {
			JSONObject rule = new JSONObject(given.getJSONObject(i).toString());
			JSONArray locales = (JSONArray) rule.remove("locales");
			if (locales == null || locales.toString().contains("\"" + request.optString("Locale") + "\"")) {
				rules.put(rule);
			}
		}
		reply.put("rules", rules);
		String[][] keys = { { "pages", "A" }, { "caps", "B" }, { "campaigns", "C" }, { "monitorFeedback", "D" },
				{ "supportEmail", "E" }, { "mask", "F" }, { "shareUrl", "G" }, { "watermark", "J" }, { "smartShare", "K" },
				{ "probe", "N" } };
		for (String[] key : keys) {
			reply.putOpt(key[1], answers.opt(key[0]));
		}
		return reply;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}

	public static void main(String[] args) throws Exception {
		NormeZoServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("NormeZo server stand-in at " + server.getUrl() + " - run the app with -Dnormezo.server=" + server.getUrl());
	}
}
