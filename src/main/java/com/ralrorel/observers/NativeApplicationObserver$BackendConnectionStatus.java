package com.ralrorel.observers;

/**
 * Only two states exist; FAILING is the sole value other than WORKING.
 */
public enum NativeApplicationObserver$BackendConnectionStatus {
  WORKING,
  FAILING
}
