/*
 * Runs an in-app payment through either Google Play billing (AIDL, API version 3) or a web payment
 * page, and reports outcomes to the SDK callback held in Global. start binds the billing service,
 * whose connection callback keeps the binder and consumes purchases still owned. pay asks the
 * server through openThird whether the web option is open, then goes straight to payGoogle or lets
 * the user choose in selectPay. The host must forward onActivityResult: request 1001 consumes a
 * Google purchase and posts the receipt to the server, and 5678 ends a web payment. All steps
 * share the per-payment record _midData, which each pay call replaces.
 */
package com.cyberia.three;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.bigkoo.alertview.AlertView;
import com.cyberia.three.common.Config;
import com.cyberia.three.common.Global;
import com.cyberia.three.data.Account;
import com.cyberia.three.data.local.LocalDataSource;
import com.cyberia.three.data.remote.RemoteDataSource;
import com.cyberia.three.data.remote.RemoteDataSourceCallback;
import com.cyberia.three.web.ThreeWebPayActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要來處理google與mycard支付流程(支付、重試等)
 */
class IapProcess {

    /**
     * Set in start; pay reads the current account from it, so start must have run before any
     * payment.
     */
    private LocalDataSource _localDataSource;
    /**
     * Server client set in start, used for openThird, postGoogleToServer and getMycardUrl.
     */
    RemoteDataSource _remoteDataSource;
    /**
     * Billing binder, non-null only between onServiceConnected and onServiceDisconnected; pay
     * treats null as billing unavailable and fails at once.
     */
    private IInAppBillingService _service;

    /**
     * 系統啟動時，進行billing服務綁定，如果google提示有消耗品沒有消耗，則進行消耗
     */
    void start() {
        _localDataSource = LocalDataSource.getInstance(Global.getInstance().getRootActivity().getApplicationContext());
        _remoteDataSource = RemoteDataSource.getInstance(new Config(Global.getInstance().getRootActivity()));

        // The explicit action plus setPackage targets only the Play Store's billing service, and
        // BIND_AUTO_CREATE starts it if needed. The binder arrives later, asynchronously, in
        // _serviceConn, so a pay call made before that fails.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        Global.getInstance().getRootActivity().bindService(intent, _serviceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * 釋放系統
     */
    void destroy() {
        // Unbinds only when a binder was received; if the service never connected or has
        // disconnected, unbindService is skipped.
        if (_service != null) {
            Global.getInstance().getRootActivity().unbindService(_serviceConn);
        }
    }

    /**
     * 支付結果處理
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code payGoogle passes to startIntentSenderForResult and 5678 the one
        // payMycard passes to startActivityForResult; other codes are ignored. When called through
        // ThreeSdk, data is never null here.
        if (requestCode == 1001) {
            onGooglePayResult(resultCode, data);
        } else if (requestCode == 5678) {
            // The web payment result intent carries order and sku extras; a result code of 0 is
            // reported as success with both, any other code as failure with the sku.
            String order = data.getStringExtra("order");
            String sku = data.getStringExtra("sku");
            if (resultCode == 0) {
                if (Global.getInstance().getSdkCB() != null) {
                    Global.getInstance().getSdkCB().onPaySuccess(sku, order);
                }
            } else {
                if (Global.getInstance().getSdkCB() != null) {
                    Global.getInstance().getSdkCB().onPayFailure(sku);
                }
            }
        }
    }

    /**
     * Entry for a purchase: records the request in a fresh _midData, then checks the account and
     * billing binder before any network call. price is used only for the openThird query.
     */
    void pay(String sku, String customerId, int price, String serverId, String addition) {
        // Each call starts a fresh record, and callbacks of a flow still pending read whatever
        // record is current, so payments must not overlap.
        _midData = new Data();
        _midData.customerId = customerId;
        _midData.serverId = serverId;
        _midData.addition = addition;
        _midData.sku = sku;
        _midData.account = _localDataSource.getCurAccount();

        // Checked before showing the loading indicator, so this early failure needs no
        // hideLoading.
        if (_midData.account == null || _service == null) {
            Log.e("Unicorn", "have not current account or billing service not install");
            if (Global.getInstance().getSdkCB() != null) {
                Global.getInstance().getSdkCB().onPayFailure(sku);
            }
            return;
        }

        Global.getInstance().showLoading();
        // openThird's answer picks the route: false means Google Play only, true lets the user
        // choose. payGoogle runs on a new thread because its billing AIDL calls block and must
        // stay off the UI thread, while selectPay builds a dialog and is posted to the UI thread.
        _remoteDataSource.openThird(_midData.account.getToken(), customerId, price, serverId, success -> {
            Global.getInstance().hideLoading();
            if (!success) {
                //不開放第三方支付，直接用google
                new Thread(() -> {
                    payGoogle();
                }).start();
            } else {
                //開放第三方支付，進行選擇
                Global.getInstance().getRootActivity().runOnUiThread(() -> selectPay());
            }
        });
    }

    /**
     * Action sheet with buttons at position 0 (Google) and 1 (Mycard) plus cancel; the listener
     * maps them to the same routes as pay, and cancel reports failure for the recorded sku.
     */
    private void selectPay() {
        AlertView alertView = new AlertView("請選擇支付方式", null, "取消", null,
                new String[] {"Google", "Mycard"}, Global.getInstance().getRootActivity(), AlertView.Style.ActionSheet,
                (Object object, int position) -> {
            if (position == AlertView.CANCELPOSITION) {
                if (Global.getInstance().getSdkCB() != null) {
                    Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
                }
            } else if (position == 0) {
                new Thread(() -> {
                    payGoogle();
                }).start();
            } else if (position == 1) {
                payMycard();
            }
        });
        alertView.show();
    }

    /**
     * Google支付流程
     * 1、先去google domian驗證sku的正確性
     * 2、如果存在，則進行google支付流程
     */
    private void payGoogle() {
        // Queries details for the one recorded sku, saves its currency and launches the Play
        // purchase screen; the outcome returns through onActivityResult with code 1001. Must run
        // off the UI thread.
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(_midData.sku);

        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        try {
            // Billing API version 3, item type inapp. A RESPONSE_CODE of 0 means the query
            // succeeded; any other code reports failure.
            Bundle skuDetails = _service.getSkuDetails(3,
                    Global.getInstance().getRootActivity().getPackageName(),
                    "inapp",
                    querySkus);
            int response = skuDetails.getInt("RESPONSE_CODE");
            Log.d("Unicorn", querySkus.toString());
            Log.d("Unicorn", skuDetails.toString());

            if (response == 0) {
                ArrayList<String> responseList
                        = skuDetails.getStringArrayList("DETAILS_LIST");
                if (responseList == null) {
                    return;
                }
                // An empty list means Play has no such inapp sku, reported as failure.
                if (responseList.size() == 0) {
                    Log.e("Unicorn", "have not sku in google");
                    if (Global.getInstance().getSdkCB() != null) {
                        Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
                    }
                    return;
                }
                // Each entry starts its own buy intent; only the one recorded sku was queried.
                for (String thisResponse : responseList) {
                    // getString throws JSONException for a missing field, which the outer catch
                    // turns into a payment failure.
                    JSONObject object = new JSONObject(thisResponse);
                    String sku = object.getString("productId");
                    String type = object.getString("type");
                    String price = object.getString("price");
                    String priceAmountMicros = object.getString("price_amount_micros");
                    String priceCurrencyCode = object.getString("price_currency_code");
                    String title = object.getString("title");
                    String description = object.getString("description");
                    Log.d("Unicorn", sku);
                    Log.d("Unicorn", type);
                    Log.d("Unicorn", price);
                    Log.d("Unicorn", priceAmountMicros);
                    Log.d("Unicorn", priceCurrencyCode);
                    Log.d("Unicorn", title);
                    Log.d("Unicorn", description);

                    // The currency is kept for postGoogleToServer after the purchase; the other
                    // fields are only logged.
                    _midData.currency = priceCurrencyCode;

                    //啟用支付
                    Bundle buyIntentBundle = _service.getBuyIntent(3,
                            Global.getInstance().getRootActivity().getPackageName(),
                            _midData.sku,
                            "inapp",
                            "");
                    // showGoogleStatus only logs; the branch below decides success or failure.
                    int buyResponse = buyIntentBundle.getInt("RESPONSE_CODE");
                    showGoogleStatus(buyResponse);
                    if (buyResponse == 0) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        if (pendingIntent == null) {
                            return;
                        }
                        // Launches Play's purchase UI; request code 1001 routes its result to
                        // onGooglePayResult, and the three zeros pass no fill-in intent flags.
                        Global.getInstance().getRootActivity().startIntentSenderForResult(
                                pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                    } else {
                        if (Global.getInstance().getSdkCB() != null) {
                            Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
                        }
                    }
                }
            } else {
                if (Global.getInstance().getSdkCB() != null) {
                    Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (Global.getInstance().getSdkCB() != null) {
                Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
            }
        }
    }

    /**
     * 完成google支付流程
     * 1、先消耗掉
     * 2、將單子送到server端驗證
     * 3、送出失敗時再重試一次
     * @param resultCode
     * @param data
     */
    private void onGooglePayResult(int resultCode, Intent data) {

        // RESPONSE_CODE defaults to 0 when absent. resultCode -1 is Activity.RESULT_OK; any other
        // value, including a user cancel, reports failure.
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        Log.d("Unicorn", "code: " + responseCode);
        // Signature and purchase JSON are logged only when a signature is present.
        if (dataSignature != null) {
            Log.d("Unicorn", dataSignature);
            Log.d("Unicorn", purchaseData);
        }

        if (resultCode == -1) {
            try {
                // purchaseData is the signed purchase JSON; its purchaseToken is needed to consume
                // the purchase.
                JSONObject object = new JSONObject(purchaseData);
                String sku = object.getString("productId");
                String orderId = object.getString("orderId");
                String packageName = object.getString("packageName");
                long purchaseTime = object.getLong("purchaseTime");
                int purchaseState = object.getInt("purchaseState");
                String purchaseToken = object.getString("purchaseToken");
                Log.d("Unicorn", sku);
                Log.d("Unicorn", orderId);
                Log.d("Unicorn", packageName);
                Log.d("Unicorn", "" + purchaseTime);
                Log.d("Unicorn", "" + purchaseState);
                Log.d("Unicorn", purchaseToken);

                // Kept in _midData so the server post and its retry send the exact strings Play
                // signed.
                _midData.purchaseData = purchaseData;
                _midData.signature = dataSignature;

                //消耗掉google
                new Thread(() -> {
                    try {
                        int response = _service.consumePurchase(3,
                                Global.getInstance().getRootActivity().getPackageName(),
                                purchaseToken);
                        showGoogleStatus(responseCode);
                        if (response == 0) {
                            // Loading shows before the first post and is hidden only on the final
                            // success or final failure, not between attempts.
                            Global.getInstance().showLoading();

                            // Sends account token, order context, currency and the signed receipt
                            // for server verification; onSuccess passes on the sku and order id
                            // the server returns.
                            _remoteDataSource.postGoogleToServer(_midData.account.getToken(), _midData.customerId, _midData.serverId,
                                    _midData.addition, _midData.currency, _midData.purchaseData, _midData.signature, new RemoteDataSourceCallback.IPostToGoogleCB() {
                                @Override
                                public void onSuccess(String sku, String orderId) {
                                    Global.getInstance().hideLoading();
                                    if (Global.getInstance().getSdkCB() != null) {
                                        Global.getInstance().getSdkCB().onPaySuccess(sku, orderId);
                                    }
                                }

                                @Override
                                public void onFail() {
                                    // One retry with identical arguments; a second failure reports
                                    // failure for the recorded sku, so at most two posts are made.
                                    _remoteDataSource.postGoogleToServer(_midData.account.getToken(), _midData.customerId, _midData.serverId,
                                            _midData.addition, _midData.currency, _midData.purchaseData, _midData.signature, new RemoteDataSourceCallback.IPostToGoogleCB() {
                                        @Override
                                        public void onSuccess(String sku, String orderId) {
                                            Global.getInstance().hideLoading();
                                            if (Global.getInstance().getSdkCB() != null) {
                                                Global.getInstance().getSdkCB().onPaySuccess(sku, orderId);
                                            }
                                        }

                                        @Override
                                        public void onFail() {
                                            Global.getInstance().hideLoading();
                                            if (Global.getInstance().getSdkCB() != null) {
                                                Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        if (Global.getInstance().getSdkCB() != null) {
                            Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
                        }
                    }
                }).start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("Unicorn", "pay cancel");
            if (Global.getInstance().getSdkCB() != null) {
                Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
            }
        }
    }

    /**
     * Logs a readable message for a billing response code; codes 0 through 8 are covered, others
     * log nothing, and nothing here changes the flow.
     */
    private void showGoogleStatus(int status) {
        if (status == 0) {
            Log.d("Unicorn", "启动支付");
        } else if (status == 1) {
            Log.e("Unicorn", "用户取消支付");
        } else if (status == 2) {
            Log.e("Unicorn", "网络链接丢失");
        } else if (status == 3) {
            Log.e("Unicorn", "Billing API 版本不受所请求类型的支持");
        } else if (status == 4) {
            Log.e("Unicorn", "请求的商品不可以购买");
        } else if (status == 5) {
            Log.e("Unicorn", "向 API 提供的参数无效。此错误也可能说明应用未在 Google Play 中针对应用内购买结算正确签署或设置，或者在清单中没有所需的权限");
        } else if (status == 6) {
            Log.e("Unicorn", "API 操作期间发生致命错误");
        } else if (status == 7) {
            Log.e("Unicorn", "由于已经拥有该商品，购买失败");
        } else if (status == 8) {
            Log.e("Unicorn", "由于未拥有该商品，消耗失败");
        }
    }

    /**
     * Asks the server for a payment page URL for the recorded order, then opens
     * ThreeWebPayActivity with url, sku and order extras; its result returns under request code
     * 5678. The activity start is posted to the UI thread, as the callback's thread is not
     * assumed.
     */
    private void payMycard() {
        Global.getInstance().showLoading();
        _remoteDataSource.getMycardUrl(_midData.account.getToken(), _midData.sku, _midData.customerId, _midData.serverId,
                _midData.addition, new RemoteDataSourceCallback.IGetMycardUrlCB() {
            @Override
            public void onSuccess(String sku, String orderId, String url) {
                Global.getInstance().hideLoading();

                Global.getInstance().getRootActivity().runOnUiThread(() -> {
                    Intent intent = new Intent();
                    intent.putExtra("url", url);
                    intent.putExtra("sku", sku);
                    intent.putExtra("order", orderId);
                    intent.setClass(Global.getInstance().getRootActivity(), ThreeWebPayActivity.class);
                    Global.getInstance().getRootActivity().startActivityForResult(intent, 5678);
                });
            }

            @Override
            public void onFail() {
                Global.getInstance().hideLoading();
                if (Global.getInstance().getSdkCB() != null) {
                    Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
                }
            }
        });
    }

    /**
     * google支付服务綁定成功後，會回到這
     * 1、將google上已擁有但未消耗的商品消耗掉
     */
    private ServiceConnection _serviceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("Unicorn", "Google Billing connected");
            // asInterface wraps the raw binder; from here pay can proceed.
            _service = IInAppBillingService.Stub.asInterface(service);

            try {
                // Runs on the main thread, as ServiceConnection callbacks do. The null
                // continuation token requests only the first page of owned inapp purchases.
                Bundle ownedItems = _service.getPurchases(3,
                        Global.getInstance().getRootActivity().getPackageName(),
                        "inapp",
                        null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                Log.d("Unicorn", ownedItems.toString());

                if (response == 0) {
                    ArrayList<String> ownedSkus =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                    Log.d("Unicorn", "go google to find owned sku");
                    if (ownedSkus == null) {
                        return;
                    }
                    // Each owned purchase is consumed by its token without posting it to the
                    // server; a malformed entry is skipped and the loop goes on, while a
                    // RemoteException ends the whole loop.
                    for (int i = 0; i < ownedSkus.size(); ++i) {
                        String data = ownedSkus.get(i);
                        Log.d("Unicorn", data);

                        JSONObject object;
                        try {
                            object = new JSONObject(data);
                            String purchaseToken = object.getString("purchaseToken");

                            _service.consumePurchase(3,
                                    Global.getInstance().getRootActivity().getPackageName(),
                                    purchaseToken);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.d("Unicorn", "not own sku");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("Unicorn", "Google Billing disconnected");
            // Clearing the binder makes pay fail until the service reconnects and makes destroy
            // skip unbinding.
            _service = null;
        }
    };

    /**
     * 實例化用，主要拿來進行此次支付流程各個資料記錄
     */
    Data _midData;
    /**
     * Per-payment record: pay fills account, customerId, serverId, addition and sku, payGoogle
     * adds currency, and onGooglePayResult adds purchaseData and signature. The private
     * constructor keeps creation inside IapProcess.
     */
    class Data {
        Account account;
        String customerId;
        String serverId;
        String addition;
        String sku;
        String currency;
        String purchaseData;
        String signature;

        private Data() {}
    }
}
