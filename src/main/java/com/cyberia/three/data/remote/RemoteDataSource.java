/*
 * Wraps each SDK server operation as a JSON POST to a route under the configured base address.
 * Each public call starts its own thread, which runs post and then calls back. Login-type calls
 * share login, which turns a reply into an Account. post returns null for a non-200 status, a
 * network error or an unparsable reply, and each caller maps null to its failure answer:
 * onFailure, onFail, an empty URL or false.
 */
package com.cyberia.three.data.remote;

import com.cyberia.three.common.Config;
import com.cyberia.three.data.Account;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * SDK server calls. Each posts JSON on a new thread and answers its callback on that thread; a
 * refusal (status not 200) or no reply gives the failure answer.
 */
public class RemoteDataSource {

  private final Config _config;

  private RemoteDataSource(Config config) {
    _config = config;
  }

  public static RemoteDataSource getInstance(Config config) {
    return new RemoteDataSource(config);
  }

  public void doThirdPartyLogin(String id, String token, int type, String deviceId,
      RemoteDataSourceCallback.ILoginCB cb) {
    // The arguments after the route alternate between key and value, so this body becomes {"id":
    // id, "token": token, "type": type, "deviceId": deviceId}.
    login(cb, "login/third", "id", id, "token", token, "type", type, "deviceId", deviceId);
  }

  public void doEmailLogin(String account, String password, RemoteDataSourceCallback.ILoginCB cb) {
    login(cb, "login/email", "account", account, "password", password);
  }

  public void doEmailRegist(String account, String password, RemoteDataSourceCallback.ILoginCB cb) {
    login(cb, "regist/email", "account", account, "password", password);
  }

  public void doRefreshToken(String token, RemoteDataSourceCallback.ILoginCB cb) {
    login(cb, "login/token", "token", token);
  }

  public void doBind(String token, String email, RemoteDataSourceCallback.IBindCB cb) {
    new Thread(() -> {
      if (post("bind", "token", token, "email", email) == null) {
        cb.onFailure();
      } else {
        cb.onSuccess();
      }
    }).start();
  }

  public void getUrl(int urlId, RemoteDataSourceCallback.IGetUrlCB cb) {
    new Thread(() -> {
      JSONObject reply = post("url", "id", urlId);
      // A good reply with no "url" field also gives "", because optString defaults to empty.
      cb.onResult(reply == null ? "" : reply.optString("url"));
    }).start();
  }

  public void openThird(String token, String customerId, int price, String serverId,
      RemoteDataSourceCallback.IOpenThirdCB cb) {
    new Thread(() -> {
      JSONObject reply = post("pay/open", "token", token, "customerId", customerId, "price", price,
          "serverId", serverId);
      // True only when there is a reply and its "open" field is true; a missing field counts as
      // not open.
      cb.onResult(reply != null && reply.optBoolean("open"));
    }).start();
  }

  public void postGoogleToServer(String token, String customerId, String serverId, String addition,
      String currency, String purchaseData, String signature, RemoteDataSourceCallback.IPostToGoogleCB cb) {
    new Thread(() -> {
      JSONObject reply = post("pay/google", "token", token, "customerId", customerId, "serverId", serverId,
          "addition", addition, "currency", currency, "purchaseData", purchaseData, "signature", signature);
      if (reply == null) {
        cb.onFail();
      } else {
        // A 200 reply that lacks these fields still counts as a success and passes empty strings.
        cb.onSuccess(reply.optString("sku"), reply.optString("orderId"));
      }
    }).start();
  }

  public void getMycardUrl(String token, String sku, String customerId, String serverId, String addition,
      RemoteDataSourceCallback.IGetMycardUrlCB cb) {
    new Thread(() -> {
      JSONObject reply = post("pay/mycard", "token", token, "sku", sku, "customerId", customerId,
          "serverId", serverId, "addition", addition);
      if (reply == null) {
        cb.onFail();
      } else {
        cb.onSuccess(reply.optString("sku"), reply.optString("orderId"), reply.optString("url"));
      }
    }).start();
  }

  private void login(RemoteDataSourceCallback.ILoginCB cb, String route, Object... keyValues) {
    new Thread(() -> {
      JSONObject reply = post(route, keyValues);
      if (reply == null) {
        cb.onFailure();
      } else {
        // Any parsed 200 reply counts as a login; missing fields become empty strings, and
        // channelType becomes 0.
        cb.onSuccess(Account.fromJson(reply));
      }
    }).start();
  }

  // Posts {key: value, ...} to the route; the parsed reply, or null.
  private JSONObject post(String route, Object... keyValues) {
    try {
      JSONObject body = new JSONObject();
      // Pairs are read two at a time. An odd count or a non-String key throws, and the catch below
      // turns that into null.
      for (int i = 0; i < keyValues.length; i += 2) {
        body.put((String) keyValues[i], keyValues[i + 1]);
      }
      // The route is appended directly to the base, so a base of ".../sdk/" and the route "bind"
      // give ".../sdk/bind"; without the trailing '/', the route joins onto the last path segment.
      HttpURLConnection conn = (HttpURLConnection) new URL(_config.getServerUrl() + route).openConnection();
      conn.setRequestMethod("POST");
      // Both the connect and the read give up after 10 seconds, and the exception that follows is
      // returned as null.
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      try (OutputStream out = conn.getOutputStream()) {
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
      }
      // Only 200 counts as success; any other status, including other 2xx codes, gives null.
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return null;
      }
      try (InputStream in = conn.getInputStream()) {
        // With the \A delimiter, next() returns the whole stream as one token. An empty body
        // throws NoSuchElementException, which also ends as null.
        return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
}
