package com.ralrorel.observers;

public class NativeApplicationObserver$ApplicationState$SignedInDetails implements NativeApplicationObserver$ApplicationState$Details {
  public String UserName = null;

  /**
   * The user name is stored as given; null is not rejected.
   */
  public NativeApplicationObserver$ApplicationState$SignedInDetails(String userName) {
    this.UserName = userName;
  }

}
