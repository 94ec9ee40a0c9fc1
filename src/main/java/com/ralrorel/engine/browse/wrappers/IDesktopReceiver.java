/*
 * Callback interface taken by IDeviceBrowser.start. onReceive gets untyped item lists and onError
 * a description string.
 */
package com.ralrorel.engine.browse.wrappers;

import java.util.List;

public abstract interface IDesktopReceiver
{
  public abstract void onReceive(List<?> list);

  public abstract void onComplete();

  public abstract void onError(String errorDescription);
}
