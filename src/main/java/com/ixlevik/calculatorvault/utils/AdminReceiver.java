/*
 * The system calls onEnabled and onDisabled when the device admin is switched on or off, and each
 * writes the new state under the same preference key, so the stored value follows the latest
 * change.
 */
package com.ixlevik.calculatorvault.utils;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's device admin: while it is active the app cannot be uninstalled. The system reports
 * each change here, and the state is kept in the "device_admin" preference that the switch in
 * SettingsActivity shows.
 */
public class AdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        AppUtils.putBooleanPref(context, "device_admin", true);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        AppUtils.putBooleanPref(context, "device_admin", false);
    }
}
