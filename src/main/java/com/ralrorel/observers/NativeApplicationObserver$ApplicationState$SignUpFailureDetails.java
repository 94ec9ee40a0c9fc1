package com.ralrorel.observers;

public class NativeApplicationObserver$ApplicationState$SignUpFailureDetails implements NativeApplicationObserver$ApplicationState$Details {
  public String UserName = null;
  public NativeApplicationObserver$ApplicationState$SignUpFailureDetails$Reason Current = null;

  /**
   * The reason arrives as an enum, so no name lookup can throw here; null is stored as given.
   */
  public NativeApplicationObserver$ApplicationState$SignUpFailureDetails(String userName, NativeApplicationObserver$ApplicationState$SignUpFailureDetails$Reason current) {
    this.UserName = userName;
    this.Current = current;
  }

}
