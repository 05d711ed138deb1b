/*
 * Sends a named analytics event with key/value parameters to FirebaseUtils.logFirebaseEvent, but
 * only in non-debuggable builds while analyticsDisabled is false. Parameters are copied into an
 * Android Bundle: as strings, or by runtime type. Any exception is caught and logged as a warning
 * with the topic, so callers never see a failure.
 */
package analytics;

import android.os.Bundle;

import com.pf.common.utility.Log;

import java.util.Map;

import app.context.PfCommon;

public class EventHelper2{
	/**
	 * Static switch checked on every send; when true, events are dropped silently.
	 */
	public static boolean analyticsDisabled;

	public static void logEvent(String event, Map<String, String> map){
		sendStringEvent(event, map);
	}

	public static void sendStringEvent(final String topic, Map<String, String> map) {
		try {
			if (!PfCommon.isDebuggable() && !analyticsDisabled) {
				Bundle bundle = new Bundle();
				if(map != null) {
					for (String key : map.keySet()) {
						if (map.containsKey(key)) {
							bundle.putString(key, map.get(key));
						}
					}
				}
				FirebaseUtils.logFirebaseEvent(PfCommon.getContext(), topic, bundle);
			}
		} catch (Exception e) {
			Log.warn("EventHelper", "Send Firebase event Exception:" + topic);
		}
	}

	public static void sendTypedEvent(final String topic, Map<String, Object> map) {
		try {
			if (!PfCommon.isDebuggable() && !analyticsDisabled) {
				Bundle bundle = new Bundle();
				if(map != null) {
					for (String key : map.keySet()) {
						if (map.containsKey(key)) {
							Object o = map.get(key);
							// Only String, Integer, Float and Double values are copied; other
							// types and null values are skipped, so a Long never reaches the
							// bundle.
							if(o instanceof String){
								bundle.putString(key, (String)o);
							}else if(o instanceof Integer){
								bundle.putInt(key, (int)o);
							}else if(o instanceof Float){
								bundle.putFloat(key, (float)o);
							}else if(o instanceof Double){
								bundle.putDouble(key, (double)o);
							}
						}
					}
				}
				FirebaseUtils.logFirebaseEvent(PfCommon.getContext(), topic, bundle);
			}
		} catch (Exception e) {
			Log.warn("EventHelper", "Send Firebase event Exception:" + topic);
		}
	}
}
