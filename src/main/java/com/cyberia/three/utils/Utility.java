/*
 * Two static helpers: one reads the device's Android ID from secure settings, and one checks that
 * a whole string matches the platform's email address pattern.
 */
package com.cyberia.three.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Patterns;

public class Utility {

  public static String getDeviceId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public static boolean checkEmailFormat(String email) {
    return Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }
}
