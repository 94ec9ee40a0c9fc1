/*
 * Common contract for browsers: report a BrowseType, start delivery to an IDesktopReceiver, and
 * cancel. Implementations shown here may leave start and cancel empty.
 */
package com.ralrorel.engine.browse.wrappers;

public abstract interface IDeviceBrowser
{
  // 获取浏览类型
  public abstract BrowseType getBrowseType();

  // 开始执行
  public abstract void start(IDesktopReceiver receiver);
  
  // 取消执行
  public abstract void cancel();

  public static enum BrowseType
  {
    // 手机
    MOBILE,
    // 档案馆
    DESKTOP_ARCHIVE,
    // 桌面机器
    DESKTOP_MACHINE,
    // 目录
    DIRECTORY;

  }
}
