/*
 * Reads the system brightness, switches automatic brightness when the app may write settings, and
 * sets one window's brightness, all on a 0–255 scale.
 */
package com.draletia.buildingexam.utils;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.draletia.buildingexam.MyApplication;

/**
 * Screen brightness, 0 to 255.
 */
public class BrightnessUtils {

    public static int getBrightness() {
        // Returns 0 when the setting is absent.
        return Settings.System.getInt(getResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    /**
     * Switches the system's automatic brightness; false when the app may not write settings.
     */
    public static boolean setAutoBrightnessEnabled(boolean enabled) {
        // From M onwards, writing system settings needs the user's grant, which canWrite checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(MyApplication.getInstance())) {
            return false;
        }
        return Settings.System.putInt(getResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                enabled ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public static void setWindowBrightness(Window window, int brightness) {
        WindowManager.LayoutParams lp = window.getAttributes();
        // Maps 0–255 to the window's 0–1 range: 128 gives about 0.502. Only this window changes,
        // not the system setting.
        lp.screenBrightness = brightness / 255f;
        window.setAttributes(lp);
    }

    private static ContentResolver getResolver() {
        return MyApplication.getInstance().getContentResolver();
    }
}
