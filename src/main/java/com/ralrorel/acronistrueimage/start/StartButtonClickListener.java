/*
 * Click listener that passes each click, with its view, to StartActivity.onCloudClicked. Instances
 * come only from the static create factory.
 */
package com.ralrorel.acronistrueimage.start;

import android.view.View;

final class StartButtonClickListener implements View.OnClickListener {
  private final StartActivity activity;

  private StartButtonClickListener(StartActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(StartActivity activity) {
    return new StartButtonClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onCloudClicked(view);
  }
}
