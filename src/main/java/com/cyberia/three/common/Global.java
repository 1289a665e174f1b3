/*
 * Keeps process-wide state in a singleton: the SDK callback, a weakly held root activity and a
 * progress dialog tied to that activity. setRootActivity must be called before showLoading,
 * hideLoading, showToast or getRootActivity, because each uses the reference or dialog it creates.
 * The user cannot cancel the dialog, so only hideLoading dismisses it.
 */
package com.cyberia.three.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.Gravity;
import android.widget.Toast;

import com.cyberia.three.ISdkCB;
import com.cyberia.three.utils.ResourceUtil;

import java.lang.ref.WeakReference;

public class Global {

  private static final Global instance = new Global();

  public static Global getInstance() {
    return instance;
  }

  private ISdkCB _sdkCB;

  /**
   * Weak, so keeping the root here does not keep the activity alive; get returns null once it has
   * been collected.
   */
  private WeakReference<Activity> _rootActivity;

  private ProgressDialog _progressDialog;

  public ISdkCB getSdkCB() {
    return _sdkCB;
  }

  public void setSdkCB(ISdkCB sdkCB) {
    this._sdkCB = sdkCB;
  }

  public void setRootActivity(Activity rootActivity) {
    _rootActivity = new WeakReference<>(rootActivity);

    // Each call replaces the dialog with a new one tied to the new activity.
    _progressDialog = new ProgressDialog(rootActivity);
    _progressDialog.setCancelable(false);
    _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    _progressDialog.setCanceledOnTouchOutside(false);
  }

  public Activity getRootActivity() {
    return _rootActivity.get();
  }

  public void showLoading() {
    // isShowing is checked on the calling thread; only the show itself is posted to the UI thread.
    if (_progressDialog.isShowing()) {
      return;
    }

    _rootActivity.get().runOnUiThread(() -> _progressDialog.show());
  }

  public void hideLoading() {
    if (!_progressDialog.isShowing()) {
      return;
    }

    _rootActivity.get().runOnUiThread(() -> _progressDialog.dismiss());
  }

  public void showToast(String resName) {
    _rootActivity.get().runOnUiThread(() -> {
      try {
        // The resource name becomes a string id and is looked up through the root activity; any
        // exception is caught and printed, so a bad name just shows no toast.
        Toast toast = Toast.makeText(_rootActivity.get(), _rootActivity.get().getString(ResourceUtil.getStringId(_rootActivity.get(), resName)),
            Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
  }
}
