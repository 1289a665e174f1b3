/*
 * Results the SDK reports for login, payment and user change; MainActivity passes each one on to
 * page JavaScript.
 */
package com.cyberia.three;

public interface ISdkCB {
    void onLoginFailure();
    void onLoginSuccess(String thirdId, int platformId, String token);
    void onPayFailure(String msg);
    void onPaySuccess(String msg, String purchaseData);
    void onChangeUser(String thirdId, int platformId, String token);
}
