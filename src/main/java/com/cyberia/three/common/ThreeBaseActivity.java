/*
 * Base for the SDK screens: it makes the window title-less and fullscreen, records each instance
 * in a static list so all can be finished together, and gives every screen its own spinner dialog
 * and toast helper. Subclasses call super.onCreate before setContentView, since
 * requestWindowFeature must run before content is set. They call watchBackBtn after it, so the
 * toolbar back view exists.
 */
package com.cyberia.three.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyberia.three.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class ThreeBaseActivity extends Activity {

  // 處理不同 Activity 間的關係(一次整批關閉)。
  private static List<Activity> _activities = new ArrayList<>();

  private ProgressDialog _progressDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 設定 Android 特性，隱藏應用程式標題。
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // 設定 Android 特性，隱藏系統狀態列。
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    this.addActivity(this);

    _progressDialog = new ProgressDialog(this);
    _progressDialog.setCancelable(false);
    _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    _progressDialog.setCanceledOnTouchOutside(false);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    this.removeActivity(this);
  }

  public void showLoading() {
    if (_progressDialog.isShowing()) {
      return;
    }

    this.runOnUiThread(() -> _progressDialog.show());
  }

  public void hideLoading() {
    if (!_progressDialog.isShowing()) {
      return;
    }

    this.runOnUiThread(() -> _progressDialog.dismiss());
  }

  public void showTip(String resName) {
    this.runOnUiThread(() -> {
      try {
        // Unlike Global.showToast, passes the resource id straight to makeText and keeps the
        // default toast position.
        Toast toast = Toast.makeText(this, ResourceUtil.getStringId(this, resName), Toast.LENGTH_SHORT);
        toast.show();
      } catch (Exception e) {
        e.printStackTrace();
      }
    });

  }


  protected void watchBackBtn() {
    ImageView ivBack = findViewById(ResourceUtil.getId(this, "sdk_toolbar_back"));
    // Needs a sdk_toolbar_back view in the current layout; back finishes only this activity.
    ivBack.setOnClickListener(v -> finish());
  }

  public void addActivity(Activity activity) {
    _activities.add(activity);
  }

  public void removeActivity(Activity activity) {
    _activities.remove(activity);
  }

  public void finishAllActivity() {
    // Loops over a copy because onDestroy, reached after finish, removes entries from the shared
    // list; activities already finishing are skipped.
    List<Activity> copyedActivities = new ArrayList<>(_activities);

    for (Activity act : copyedActivities) {
      if (!act.isFinishing()) {
        act.finish();
      }
    }
  }
}
