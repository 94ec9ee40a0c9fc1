/*
 * Factory that creates the engine service API by passing the Application from its provider to
 * StorageModule.provideStorage. Each get() call runs that module method again, which builds a new
 * EngineServiceManager, so this factory keeps no shared instance; a null result throws with the
 * quoted message.
 */
package com.ralrorel.app.inject;

import android.app.Application;

import com.ralrorel.contracts.EngineServiceApi;

public final class StorageProvider implements dagger.internal.Factory {
  private final StorageModule module;

  private final javax.inject.Provider applicationProvider;

  public StorageProvider(StorageModule module, javax.inject.Provider applicationProvider) {  
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public EngineServiceApi get() {  
    return dagger.internal.Preconditions.checkNotNull(
        module.provideStorage((Application) applicationProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory create(
      StorageModule module, javax.inject.Provider applicationProvider) {  
    return new StorageProvider(module, applicationProvider);
  }
}
