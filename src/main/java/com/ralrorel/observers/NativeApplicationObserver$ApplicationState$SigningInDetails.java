package com.ralrorel.observers;

public class NativeApplicationObserver$ApplicationState$SigningInDetails implements NativeApplicationObserver$ApplicationState$Details {
  public String UserName = null;

  /**
   * Only the user name is kept, and it is stored without checks.
   */
  public NativeApplicationObserver$ApplicationState$SigningInDetails(String userName) {
    this.UserName = userName;
  }

}
