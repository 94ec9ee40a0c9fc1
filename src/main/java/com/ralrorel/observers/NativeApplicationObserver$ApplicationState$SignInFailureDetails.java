package com.ralrorel.observers;

public class NativeApplicationObserver$ApplicationState$SignInFailureDetails implements NativeApplicationObserver$ApplicationState$Details {
  public String UserName = null;
  public NativeApplicationObserver$ApplicationState$SignInFailureDetails$Reason Current = null;

  public NativeApplicationObserver$ApplicationState$SignInFailureDetails(String userName, final String current) {
    this.UserName = userName;
    // valueOf needs an exact, case-sensitive constant name; unknown text throws
    // IllegalArgumentException and null throws NullPointerException.
    this.Current = NativeApplicationObserver$ApplicationState$SignInFailureDetails$Reason.valueOf(current);
  }

}
