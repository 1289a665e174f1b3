package com.cyberia.three.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One SDK account; the same JSON form comes from the server and is saved on the device.
 */
public class Account {

  private String _id;
  private int _channelType;
  private String _token;
  private String _email;
  private String _regTime;

  public static Account fromJson(JSONObject json) {
    Account account = new Account();
    account._id = json.optString("uid");
    account._channelType = json.optInt("channelType");
    account._token = json.optString("token");
    account._email = json.optString("email");
    account._regTime = json.optString("regTime");
    return account;
  }

  public JSONObject toJson() throws JSONException {
    return new JSONObject().put("uid", _id).put("channelType", _channelType).put("token", _token)
        .put("email", _email).put("regTime", _regTime);
  }

  public String getId() {
    return _id;
  }

  // A login type of Constant (GUEST ... EMAIL).
  public int getChannelType() {
    return _channelType;
  }

  public String getToken() {
    return _token;
  }

  // Empty when no email is bound.
  public String getEmail() {
    return _email;
  }

  public void setEmail(String email) {
    _email = email;
  }

  public String getRegTime() {
    return _regTime;
  }
}
