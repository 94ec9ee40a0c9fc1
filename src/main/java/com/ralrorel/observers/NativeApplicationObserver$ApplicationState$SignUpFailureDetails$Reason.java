package com.ralrorel.observers;

/**
 * Unlike the sign-in reasons, these are passed in as constants, not looked up by name.
 */
public enum NativeApplicationObserver$ApplicationState$SignUpFailureDetails$Reason {
  InvalidEmail,
  AccountAlreadyExists,
  TooShortPassword,
  UnknownFailure
}
