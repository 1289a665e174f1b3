/*
 * Logs the player in and, on success, pins a draggable floating button over the host activity that
 * opens ThreeCenterActivity when tapped. doLogin reuses the stored current account if present;
 * otherwise it signs in as a guest keyed by the device id and stores the new account. Both paths
 * show the same toast, post showFloatWindow to the UI thread and pass id, channel type and token
 * to the SDK callback. The touch listener moves the button by raw screen coordinates, clamps it
 * inside the screen size read at creation, and snaps it to the nearer side edge on release.
 */
package com.cyberia.three;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.cyberia.three.center.ThreeCenterActivity;
import com.cyberia.three.common.Config;
import com.cyberia.three.common.Constant;
import com.cyberia.three.common.Global;
import com.cyberia.three.data.Account;
import com.cyberia.three.data.local.LocalDataSource;
import com.cyberia.three.data.remote.RemoteDataSource;
import com.cyberia.three.data.remote.RemoteDataSourceCallback;
import com.cyberia.three.utils.ResourceUtil;
import com.cyberia.three.utils.Utility;

/**
 * Sdk登入流程
 */
class LoginProcess {

    /**
     * Screen size in pixels, read once when the button is created; bounds dragging and picks the
     * snap edge.
     */
    private int _screenWidth;
    private int _screenHeight;
    /**
     * The floating button; non-null after the first showFloatWindow, which makes later calls
     * return at once so logins never add a second one.
     */
    private View _floatWin;

    void doLogin() {
        final LocalDataSource localDataSource = LocalDataSource.getInstance(Global.getInstance().getRootActivity().getApplicationContext());
        final RemoteDataSource remoteDataSource = RemoteDataSource.getInstance(new Config(Global.getInstance().getRootActivity()));
        Account account = localDataSource.getCurAccount();

        if (account == null) {
            Global.getInstance().showLoading();
            String deviceId = Utility.getDeviceId(Global.getInstance().getRootActivity());
            // The device id fills the first, second and fourth arguments with the guest channel
            // type. A success stores the returned account, so the next doLogin takes the else
            // branch without a network call.
            remoteDataSource.doThirdPartyLogin(deviceId, deviceId, Constant.GUEST, deviceId, new RemoteDataSourceCallback.ILoginCB() {
                @Override
                public void onSuccess(Account account) {
                    Global.getInstance().hideLoading();
                    localDataSource.saveAccount(account, true);

                    Global.getInstance().showToast("sdk_login_result_1");
                    // showFloatWindow touches views, so it is posted to the UI thread, while the
                    // SDK callback is called directly from the login callback's thread.
                    Global.getInstance().getRootActivity().runOnUiThread(() -> {
                        showFloatWindow();
                    });
                    Global.getInstance().getSdkCB().onLoginSuccess(account.getId(), account.getChannelType(), account.getToken());
                }

                @Override
                public void onFailure() {
                    Global.getInstance().hideLoading();
                    Global.getInstance().showToast("sdk_login_result_3");
                    Global.getInstance().getSdkCB().onLoginFailure();
                }
            });
        } else {
            Global.getInstance().showToast("sdk_login_result_1");
            Global.getInstance().getRootActivity().runOnUiThread(() -> {
                showFloatWindow();
            });
            Global.getInstance().getSdkCB().onLoginSuccess(account.getId(), account.getChannelType(), account.getToken());
        }
    }

    private void showFloatWindow() {
        if (_floatWin != null) {    //活動中心view已經存在，則不重新創造
            return;
        }

        //取得螢幕大小
        WindowManager wm = Global.getInstance().getRootActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        _screenWidth = dm.widthPixels;
        _screenHeight = dm.heightPixels;

        //設定view大小
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.RGBA_8888;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //生成view
        _floatWin = LayoutInflater.from(Global.getInstance().getRootActivity()).inflate(ResourceUtil.getLayoutId(Global.getInstance().getRootActivity(), "sdk_float_win"), null);
        Global.getInstance().getRootActivity().addContentView(_floatWin, params);
        _floatWin.setOnTouchListener(new View.OnTouchListener() {

            // Gesture state kept across events: last applied position in raw screen pixels and the
            // time of ACTION_DOWN.
            private float startX;
            private float startY;
            private long startTime;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d("Unicorn", "action down");
                        startX = motionEvent.getRawX();
                        startY = motionEvent.getRawY();
                        startTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.d("Unicorn", "action move");
                        // Moves only after either axis exceeds 10 pixels from the last applied
                        // position; smaller moves add up because the start point is updated only
                        // when a move is applied.
                        float deltaX = motionEvent.getRawX() - startX;
                        float deltaY = motionEvent.getRawY() - startY;
                        if (Math.abs(deltaX) > 10 || Math.abs(deltaY) > 10) {
                            startX = motionEvent.getRawX();
                            startY = motionEvent.getRawY();
                            int left = (int) (view.getLeft() + deltaX);
                            int right = (int) (view.getRight() + deltaX);
                            int top = (int) (view.getTop() + deltaY);
                            int bottom = (int) (view.getBottom() + deltaY);
                            // Clamping keeps the button on screen: with width 1080 and a 120 pixel
                            // button, a left of -30 becomes 0..120 and a right of 1100 becomes
                            // 960..1080.
                            if (left < 0) {
                                left = 0;
                                right = view.getWidth();
                            }
                            if (right > _screenWidth) {
                                right = _screenWidth;
                                left = right - view.getWidth();
                            }
                            if (top < 0) {
                                top = 0;
                                bottom = view.getHeight();
                            }
                            if (bottom > _screenHeight) {
                                bottom = _screenHeight;
                                top = bottom - view.getHeight();
                            }
                            Log.d("Unicorn", left + " " + top + " " + right + " " + bottom);
                            view.layout(left, top, right, bottom);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d("Unicorn", "action up");
                        int left = view.getLeft();
                        int right = view.getRight();
                        int top = view.getTop();
                        int bottom = view.getBottom();
                        // Snaps by the left coordinate: with width 1080 and a 120 pixel button,
                        // left 600 is at least 540 and snaps to 960..1080, left 300 snaps to
                        // 0..120. The vertical position is kept.
                        if (view.getLeft() < _screenWidth / 2) {
                            left = 0;
                            right = view.getWidth();
                        } else if (view.getLeft() >= _screenWidth / 2) {
                            right = _screenWidth;
                            left = right - view.getWidth();
                        }
                        view.layout(left, top, right, bottom);

                        // A gesture lasting 300 ms or less from ACTION_DOWN counts as a tap and
                        // opens ThreeCenterActivity; only time is measured, not distance moved.
                        if (System.currentTimeMillis() - startTime <= 300L) {
                            Global.getInstance().getRootActivity().runOnUiThread(() -> {
                                Global.getInstance().getRootActivity().startActivity(new Intent(Global.getInstance().getRootActivity(), ThreeCenterActivity.class));
                            });
                        }
                        break;
                }
                // Returning true consumes every event so the button receives the whole gesture.
                return true;
            }
        });
    }
}
