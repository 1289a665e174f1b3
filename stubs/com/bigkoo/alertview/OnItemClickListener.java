// Part of the small replacement of the AlertView library (see AlertView).
package com.bigkoo.alertview;

public interface OnItemClickListener {

  /**
   * position is the item's index, or AlertView.CANCELPOSITION for the cancel button.
   */
  void onItemClick(Object o, int position);
}
