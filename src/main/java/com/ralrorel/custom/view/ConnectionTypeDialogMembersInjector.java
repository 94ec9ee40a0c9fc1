/*
 * Fills the storage field of a ConnectionTypeDialogFragment from a provider of the engine service
 * API. The Object overload casts its argument and forwards it to the typed overload. The typed
 * overload throws NullPointerException for a null instance and otherwise sets storage from a new
 * get() call.
 */
package com.ralrorel.custom.view;

import com.ralrorel.contracts.EngineServiceApi;

public final class ConnectionTypeDialogMembersInjector implements dagger.MembersInjector {
  private final javax.inject.Provider storageProvider;

  @Override
  public void injectMembers(Object instance) {
    injectMembers((ConnectionTypeDialogFragment) instance);
  }

  public ConnectionTypeDialogMembersInjector(javax.inject.Provider storageProvider) {  
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  public static dagger.MembersInjector create(javax.inject.Provider storageProvider) {  
    return new ConnectionTypeDialogMembersInjector(storageProvider);
  }

  public void injectMembers(ConnectionTypeDialogFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.storage = (EngineServiceApi) storageProvider.get();
  }
}
