package com.ralrorel.observers;

public class NativeApplicationObserver$ApplicationState$SigningOutDetails implements NativeApplicationObserver$ApplicationState$Details {
  public String UserName = null;

  /**
   * Only the user name is kept, and it is stored without checks.
   */
  public NativeApplicationObserver$ApplicationState$SigningOutDetails(String userName) {
    this.UserName = userName;
  }

}
