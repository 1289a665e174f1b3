/*
 * Reads the SDK server base address from the app's manifest meta-data once, at construction;
 * getServerUrl then returns that same string for the life of the object.
 */
package com.cyberia.three.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * SDK settings from the manifest meta-data.
 */
public class Config {

  private String _serverUrl = "";

  public Config(Context context) {
    try {
      _serverUrl = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
          .metaData.getString("sdk_server_url", "");
    } catch (PackageManager.NameNotFoundException e) {
      // If the package cannot be found, the address stays empty.
      e.printStackTrace();
    }
  }

  // Base address ending with '/'.
  public String getServerUrl() {
    return _serverUrl;
  }
}
