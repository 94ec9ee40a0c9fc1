package com.ralrorel.observers;

/**
 * Constant names must match the strings that SignInFailureDetails resolves with valueOf.
 */
public enum NativeApplicationObserver$ApplicationState$SignInFailureDetails$Reason {
  InvalidCredentials,
  AccountDisabled,
  PasswordExpired,
  BackupPermissionsDenied,
  UnknownFailure
}
