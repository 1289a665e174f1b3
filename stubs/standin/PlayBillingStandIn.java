// Stand-in for the Google Play billing service (com.android.vending's InAppBillingService), not
// rebuilt. It knows only the products it is given and answers unpaid: it completes no purchase, and
// nothing in it adds an owned purchase (a test may fill _owned to make it paid).
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlayBillingStandIn extends IInAppBillingService.Stub {

  private final Context _context;
  // sku -> {sku, price, currency, title}
  private final Map<String, String[]> _products = new LinkedHashMap<>();
  // Owned purchases not yet consumed: purchaseToken -> purchase JSON.
  protected final Map<String, String> _owned = new LinkedHashMap<>();

  /**
   * Each product is {sku, price, currency, title}, the price a decimal such as "0.99".
   */
  public PlayBillingStandIn(Context context, String[]... products) {
    _context = context;
    for (String[] product : products) {
      _products.put(product[0], product);
    }
  }

  @Override
  public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
    ArrayList<String> details = new ArrayList<>();
    ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
    if (skus != null) {
      for (String sku : skus) {
        String[] product = _products.get(sku);
        if (product != null) {
          Map<String, Object> json = new LinkedHashMap<>();
          json.put("productId", sku);
          json.put("type", type);
          json.put("price", product[1]);
          json.put("price_amount_micros", new BigDecimal(product[1]).movePointRight(6).longValue());
          json.put("price_currency_code", product[2]);
          json.put("title", product[3]);
          json.put("description", product[3]);
          details.add(new JSONObject(json).toString());
        }
      }
    }
    Bundle result = response(0);
    result.putStringArrayList("DETAILS_LIST", details);
    return result;
  }

  @Override
  public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
      String developerPayload) {
    if (!_products.containsKey(sku)) {
      return response(4);
    }
    // Play's purchase screen; nothing here answers it, so the purchase stays unpaid.
    Intent intent = new Intent("com.android.vending.billing.PURCHASE")
        .setPackage("com.android.vending")
        .putExtra("sku", sku);
    Bundle result = response(0);
    result.putParcelable("BUY_INTENT", PendingIntent.getActivity(_context, 0, intent,
        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    return result;
  }

  @Override
  public Bundle getPurchases(int apiVersion, String packageName, String type,
      String continuationToken) {
    Bundle result = response(0);
    synchronized (_owned) {
      result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(_owned.values()));
    }
    return result;
  }

  @Override
  public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
    synchronized (_owned) {
      return _owned.remove(purchaseToken) != null ? 0 : 8;
    }
  }

  private static Bundle response(int code) {
    Bundle bundle = new Bundle();
    bundle.putInt("RESPONSE_CODE", code);
    return bundle;
  }
}
