package com.ralrorel.app.inject;

import android.app.Application;

import com.ralrorel.contracts.EngineServiceApi;

public final class StorageProvider implements a.a.b_2 {
  private final StorageModule module;

  private final javax.a.a_2 applicationProvider;

  @Override
  public Object b() {
    return get();
  }

  public StorageProvider(StorageModule module, javax.a.a_2 applicationProvider) {  
    // Assertions are usually disabled, so a null module or provider only fails once get() runs.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  /**
   * Asks applicationProvider for the Application on every call, so each get() also builds a fresh
   * EngineServiceApi through the module.
   */
  public EngineServiceApi get() {  
    return (EngineServiceApi) a.a.c.a(
        module.provideStorage((Application) applicationProvider.b()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static a.a.b_2 create(
      StorageModule module, javax.a.a_2 applicationProvider) {  
    return new StorageProvider(module, applicationProvider);
  }
}
