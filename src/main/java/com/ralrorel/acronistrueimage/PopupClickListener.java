/*
 * Click listener that passes each click to the owning SelectBrowseActivity's showPopup, with the
 * clicked view as the popup's anchor.
 */
package com.ralrorel.acronistrueimage;

import android.view.View;

final class PopupClickListener implements View.OnClickListener {
  private final SelectBrowseActivity activity;

  private PopupClickListener(SelectBrowseActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(SelectBrowseActivity activity) {
    return new PopupClickListener(activity);
  }

  @Override
  public void onClick(View v) {
     this.activity.showPopup(v);
    }
}
