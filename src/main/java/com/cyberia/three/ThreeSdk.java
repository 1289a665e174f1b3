/*
 * Public entry point held as one eager instance: init stores the host activity and callback in
 * Global, creates the login and payment handlers and binds billing, and the other methods delegate
 * to them. init must come first, since the handlers are null until then; the host must also
 * forward onActivityResult and call destroy.
 */
package com.cyberia.three;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.cyberia.three.common.Global;

import java.util.Map;

/**
 * Sdk入口，單例模式
 */
public class ThreeSdk {

    private static final ThreeSdk instance = new ThreeSdk();

    private LoginProcess _loginProcess;
    private IapProcess _iapProcess;

    public static ThreeSdk getInstance() {
        return instance;
    }

    public void init(Activity activity, ISdkCB sdkCB) {
        Global.getInstance().setRootActivity(activity);
        Global.getInstance().setSdkCB(sdkCB);

        _loginProcess = new LoginProcess();
        _iapProcess = new IapProcess();
        _iapProcess.start();
    }

    public void login() {
        _loginProcess.doLogin();
    }

    public void pay(String sku, String customerId, int price, String serverId, String addition) {
        _iapProcess.pay(sku, customerId, price, serverId, addition);
    }

    public void destroy() {
        _iapProcess.destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without an intent are dropped, since IapProcess reads extras from it.
        if (data == null) {
            return;
        }
        _iapProcess.onActivityResult(requestCode, resultCode, data);
    }

    public void trackAppsflyerEvent(String event, Map<String, Object> values) {
        Log.d("Unicorn", "appsflyer " + event + " " + values.toString());
        AppsFlyerLib.getInstance().trackEvent(Global.getInstance().getRootActivity(), event, values);
    }
}
