package com.ralrorel.app.inject;

import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.utils.OkHttpGenerator;

public final class OkHttpGeneratorProvider implements a.a.b_2 {
  private final ImageModule module;

  private final javax.a.a_2 storageProvider;

  @Override
  public Object b() {
    return get();
  }

  public OkHttpGeneratorProvider(ImageModule module, javax.a.a_2 storageProvider) {  
    assert module != null;
    this.module = module;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  /**
   * Asks storageProvider for storage on every call, so two get() calls can hand their generators
   * different storage instances.
   */
  public OkHttpGenerator get() {  
    return (OkHttpGenerator) a.a.c.a(
        module.provideOkHttpGenerator((EngineServiceApi) storageProvider.b()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static a.a.b_2 create(
      ImageModule module, javax.a.a_2 storageProvider) {  
    return new OkHttpGeneratorProvider(module, storageProvider);
  }
}
