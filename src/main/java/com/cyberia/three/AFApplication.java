/*
 * At process start, reads "af_dev_key" from the manifest meta-data, initialises AppsFlyer with
 * that key and the listener, then starts tracking. init runs before startTracking, and both get
 * the same key. All four conversion and attribution callbacks are empty, so their data is received
 * but not used. If the package lookup throws, the trace is printed and AppsFlyer is never
 * initialised.
 */
package com.cyberia.three;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class AFApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo
                    (getPackageName(), PackageManager.GET_META_DATA);
            String afDevKey = ai.metaData.getString("af_dev_key", "");

            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onInstallConversionDataLoaded(Map<String, String> map) {

                }

                @Override
                public void onInstallConversionFailure(String s) {

                }

                @Override
                public void onAppOpenAttribution(Map<String, String> map) {

                }

                @Override
                public void onAttributionFailure(String s) {

                }
            };
            AppsFlyerLib.getInstance().init(afDevKey, conversionListener, getApplicationContext());
            AppsFlyerLib.getInstance().startTracking(this, afDevKey);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
