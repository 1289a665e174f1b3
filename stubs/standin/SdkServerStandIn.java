// Stand-in for the SDK's account and payment server, which is not ours (not rebuilt): a small HTTP
// server on 127.0.0.1 with one route per RemoteDataSource call and accounts kept in memory, plus
// a page standing in for the MyCard pay page, which never pays.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServerStandIn {

  private HttpServer _server;
  // Accounts by login key ("type:id" for third-party logins, "email:address" for email ones).
  private final Map<String, JSONObject> _byKey = new HashMap<>();
  private final Map<String, JSONObject> _byToken = new HashMap<>();
  private final Map<String, String> _passwords = new HashMap<>();
  private final Map<Integer, String> _urls = new HashMap<>();
  private final Set<String> _googleOrders = new HashSet<>();
  private boolean _thirdPayOpen;
  private int _googleRefusals;
  private int _nextUid = 10001;
  private int _nextOrder = 1;

  public void start(int port) throws IOException {
    _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    _server.createContext("/", this::handle);
    _server.start();
  }

  public void stop() {
    _server.stop(0);
  }

  // 0 user agreement, 1 privacy, 2 forgot password; an unset id answers "".
  public synchronized void setUrl(int id, String url) {
    _urls.put(id, url);
  }

  public synchronized void setThirdPayOpen(boolean open) {
    _thirdPayOpen = open;
  }

  // The next count Google receipts are refused.
  public synchronized void setGoogleRefusals(int count) {
    _googleRefusals = count;
  }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    if (path.startsWith("/mycard/")) {
      send(ex, 200, "text/html", "<html><body><p>MyCard</p>"
          + "<script>window.android.payResult(1);</script></body></html>");
      return;
    }
    JSONObject reply = null;
    try {
      JSONObject q = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      reply = answer(path, q, ex.getRequestHeaders().getFirst("Host"));
    } catch (Exception e) {
      e.printStackTrace();
    }
    send(ex, reply == null ? 403 : 200, "application/json", reply == null ? "{}" : reply.toString());
  }

  // null means refused
  private synchronized JSONObject answer(String path, JSONObject q, String host) throws JSONException {
    String token = q.optString("token");
    String email = q.optString("account");
    switch (path) {
      case "/login/third":
        String key = q.optInt("type") + ":" + q.optString("id");
        return _byKey.containsKey(key) ? _byKey.get(key) : newAccount(key, q.optInt("type"), "");
      case "/regist/email":
        if (_passwords.containsKey(email)) {
          return null;
        }
        _passwords.put(email, q.optString("password"));
        return newAccount("email:" + email, 5, email);
      case "/login/email":
        return q.optString("password").equals(_passwords.get(email)) ? _byKey.get("email:" + email) : null;
      case "/login/token":
        return _byToken.get(token);
      case "/bind":
        if (!_byToken.containsKey(token)) {
          return null;
        }
        _byToken.get(token).put("email", q.optString("email"));
        return new JSONObject();
      case "/url":
        return new JSONObject().put("url", _urls.getOrDefault(q.optInt("id"), ""));
      case "/pay/open":
        return new JSONObject().put("open", _thirdPayOpen && _byToken.containsKey(token));
      case "/pay/google":
        JSONObject receipt = new JSONObject(q.optString("purchaseData"));
        String orderId = receipt.getString("orderId");
        if (_googleRefusals > 0) {
          _googleRefusals--;
          return null;
        }
        if (!_googleOrders.add(orderId)) {
          return null;
        }
        return new JSONObject().put("sku", receipt.getString("productId")).put("orderId", orderId);
      case "/pay/mycard":
        String order = "MC" + _nextOrder++;
        return new JSONObject().put("sku", q.optString("sku")).put("orderId", order)
            .put("url", "http://" + host + "/mycard/" + order);
      default:
        return null;
    }
  }

  private JSONObject newAccount(String key, int type, String email) throws JSONException {
    JSONObject account = new JSONObject().put("uid", String.valueOf(_nextUid++)).put("channelType", type)
        .put("token", UUID.randomUUID().toString()).put("email", email)
        .put("regTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
    _byKey.put(key, account);
    _byToken.put(account.getString("token"), account);
    return account;
  }

  private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
    ex.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }
}
