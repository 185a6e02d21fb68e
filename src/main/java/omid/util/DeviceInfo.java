/*
 * Builds the device information as JSON: maker and model, SDK level as text, OS name and device
 * type.
 */
package omid.util;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceInfo {
	/**
	 * The device's maker, model, OS version and device type.
	 */
	public static JSONObject get() {
		JSONObject info = new JSONObject();
		try {
			info.put("device", Build.MANUFACTURER + "; " + Build.MODEL);
			info.put("osVersion", Integer.toString(Build.VERSION.SDK_INT));
			info.put("os", "Android");
			info.put("deviceType", DeviceTypeHelper.getDeviceType().toString());
		} catch (JSONException e) {
			// A failed put is logged, and the partly filled object is still returned.
			OmidLogger.error("Error with creating device info", e);
		}
		return info;
	}
}
