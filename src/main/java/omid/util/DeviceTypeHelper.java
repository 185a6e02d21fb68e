/*
 * Classifies the device from the Android UI mode. init stores the UiModeManager from a context,
 * and getDeviceType maps television to CTV, normal to MOBILE, and any other mode, or a call before
 * init, to OTHER.
 */
package omid.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import omid.model.DeviceType;

public abstract class DeviceTypeHelper {
	private static UiModeManager uiModeManager;

	public static DeviceType getDeviceType() {
		if (uiModeManager != null) {
			switch (uiModeManager.getCurrentModeType()) {
				case Configuration.UI_MODE_TYPE_TELEVISION:
					return DeviceType.CTV;
				case Configuration.UI_MODE_TYPE_NORMAL:
					return DeviceType.MOBILE;
				default:
					return DeviceType.OTHER;
			}
		}

		return DeviceType.OTHER;
	}

	public static void init(Context context) {
		// A null context leaves any earlier manager in place.
		if (context != null) {
			uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		}
	}
}
