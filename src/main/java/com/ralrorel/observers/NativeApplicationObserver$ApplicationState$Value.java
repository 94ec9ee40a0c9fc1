package com.ralrorel.observers;

public enum NativeApplicationObserver$ApplicationState$Value {
  Initializing("Initializing"),
  SignedOut("SignedOut"),
  SigningIn("SigningIn"),
  SigningUp("SigningUp"),
  SignInFailed("SignInFailed"),
  SignUpFailed("SignUpFailed"),
  SignedIn("SignedIn"),
  SigningOut("SigningOut"),
  Suspending("Suspending"),
  Suspended("Suspended");

  private final String text;

  /**
   * Each text equals its constant name, so toString output goes back through valueOf; keep them
   * equal when adding constants.
   */
  NativeApplicationObserver$ApplicationState$Value(String text) {
    this.text = text;
  }

  @Override
  public String toString() {
    return text;
  }
}
