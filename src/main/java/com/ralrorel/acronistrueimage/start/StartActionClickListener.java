/*
 * Click listener that passes each click, with its view, to StartActivity.onLocalClicked. The
 * constructor is private, so the static create factory is the only way to build one.
 */
package com.ralrorel.acronistrueimage.start;

import android.view.View;

final class StartActionClickListener implements View.OnClickListener {
  private final StartActivity activity;

  private StartActionClickListener(StartActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(StartActivity activity) {
    return new StartActionClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onLocalClicked(view);
  }
}
