package com.normezo.sdk;

import com.normezo.sdk.AnalyticsReport.AnalyticsReportType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Posts one device's records of one report type (at most 500 at a time) to the server, and
 * removes them once the server took them. True when there was nothing to send or it was sent.
 */
final class DataUploadTask implements Callable<Boolean> {

	private final DeviceIds ids;
	private final HttpRequestSender sender;
	private final AnalyticsReportType type;

	DataUploadTask(DeviceIds ids, HttpRequestSender sender, AnalyticsReportType type) {
		this.ids = ids;
		this.sender = sender;
		this.type = type;
	}

	@Override
	public Boolean call() throws Exception {
		// the type's stored records; rule progress and smart share states are added from their own
		// tables, kept by session (the device's sessions share its id)
		String sessions = ids.getId() + ":%";
		QueuedEvent[] events = null;
		NormeZoSmartShareControlState[] states = null;
		JSONArray rows = AnalyticsReport.load(ids.getId(), type);
		long lastRow = rows.length() == 0 ? 0 : rows.getJSONObject(rows.length() - 1).getLong("row");
		if (type == AnalyticsReportType.RULE_USER_POTENTIAL) {
			events = QueuedEvent.loadBatch(sessions, 500, 0);
			for (int i = 0; events != null && i < events.length; i++) {
				rows.put(new JSONObject().put("rule", events[i].getRuleId()).put("kind", events[i].getKind())
						.put("step", events[i].getStepId()));
			}
		} else if (type == AnalyticsReportType.SMART_SHARE_DATA) {
			states = NormeZoSmartShareControlState.onAnalyticsLoadForSession(sessions, 0, 500);
			for (int i = 0; states != null && i < states.length; i++) {
				NormeZoSmartShareControlState s = states[i];
				rows.put(new JSONObject().put("session", s.getSessionId()).put("id", s.getInternalId())
						.put("userId", s.getUserGeneratedId()).put("type", s.getType()).put("state", s.getState().getId())
						.put("triggered", s.getTriggerTimestamp()).put("time", s.getStateTimestamp())
						.put("page", Syncable.nameOf(s.getTriggeredPage()))
						.put("channel", s.getSelectedChannel() == null ? null : s.getSelectedChannel().getId())
						.put("package", s.getTriggeredPackageName()).put("url", s.getUrl()).put("msgId", s.getMsgId())
						.put("hashtags", SdkUtils.toCommaList(s.getHashtagIds()))
						.put("bar", s.getOpenedDialogFromSmartShareBarInternalId()));
			}
		}
		if (rows.length() == 0) {
			return true;
		}
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("AppID", SdkCore.getInstance().getApiKey());
		parameters.put("AppKey", SdkCore.getInstance().getAuthKey());
		parameters.put("I", ids.getAndroidId());
		parameters.put("J", ids.getInstallId());
		parameters.put("Type", type.name());
		parameters.put("Rows", rows);
		ApiRequest request = new ApiRequest((byte) 2, "mapi.sdk.example/", "json/reply/AnalyticsReport/");
		request.setParameters(parameters);
		HttpResponse response = sender.send(request);
		if (response == null || !response.isSuccessful()) {
			return false;
		}
		if (events != null) {
			QueuedEvent.deleteAll(events);
		} else if (states != null) {
			NormeZoSmartShareControlState.delete(states);
		}
		AnalyticsReport.delete(ids.getId(), type, lastRow);
		return true;
	}
}
