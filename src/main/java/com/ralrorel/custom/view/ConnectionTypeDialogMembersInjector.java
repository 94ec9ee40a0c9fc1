package com.ralrorel.custom.view;

import com.ralrorel.contracts.EngineServiceApi;

public final class ConnectionTypeDialogMembersInjector implements a.a_2 {
  private final javax.a.a_2 storageProvider;

  @Override
  public void injectMembers(Object instance) {
    // Untyped entry point; an instance of another type fails here with ClassCastException.
    injectMembers((ConnectionTypeDialogFragment) instance);
  }

  public ConnectionTypeDialogMembersInjector(javax.a.a_2 storageProvider) {  
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  public static a.a_2 create(javax.a.a_2 storageProvider) {  
    return new ConnectionTypeDialogMembersInjector(storageProvider);
  }

  /**
   * A null instance is rejected before the provider is asked; otherwise storage is overwritten on
   * every call.
   */
  public void injectMembers(ConnectionTypeDialogFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.storage = (EngineServiceApi) storageProvider.b();
  }
}
