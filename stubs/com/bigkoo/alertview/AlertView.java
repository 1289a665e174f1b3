// Small replacement of the AlertView library (com.bigkoo:alertview), not served by any registry,
// written from its caller: it shows the title, the items and the cancel button in an AlertDialog.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {

  public static final int CANCELPOSITION = -1;

  /** Both styles are shown the same way. */
  public enum Style { ActionSheet, Alert }

  private final String _title;
  private final String _cancel;
  private final List<String> _items = new ArrayList<>();
  private final Context _context;
  private final OnItemClickListener _listener;

  public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
      Context context, Style style, OnItemClickListener listener) {
    _title = title;
    _cancel = cancel;
    if (destructive != null) {
      _items.addAll(Arrays.asList(destructive));
    }
    if (others != null) {
      _items.addAll(Arrays.asList(others));
    }
    _context = context;
    _listener = listener;
  }

  public void show() {
    // The caller gives no message: an action sheet shows its items.
    AlertDialog.Builder builder = new AlertDialog.Builder(_context).setTitle(_title)
        .setItems(_items.toArray(new String[0]), (dialog, which) -> report(which));
    if (_cancel != null) {
      builder.setNegativeButton(_cancel, (dialog, which) -> report(CANCELPOSITION));
    }
    // Back or a touch outside also counts as cancel, so the caller always gets an answer.
    builder.setOnCancelListener(dialog -> report(CANCELPOSITION));
    builder.show();
  }

  private void report(int position) {
    if (_listener != null) {
      _listener.onItemClick(this, position);
    }
  }
}
