package com.ralrorel.app.inject;

import android.app.Application;

import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.utils.OkHttpGenerator;
import com.ralrorel.utils.PicassoBuilder;

public final class PicassoBuilderProvider implements a.a.b_2 {
  private final ImageModule module;

  private final javax.a.a_2 applicationProvider;

  private final javax.a.a_2 storageProvider;

  private final javax.a.a_2 okHttpProvider;

  @Override
  public Object b() {
    return get();
  }

  public PicassoBuilderProvider(
      ImageModule module,
      javax.a.a_2 applicationProvider,
      javax.a.a_2 storageProvider,
      javax.a.a_2 okHttpProvider) {  
    // Assertions are usually disabled, so null arguments are not caught here and fail later, in
    // get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
    assert okHttpProvider != null;
    this.okHttpProvider = okHttpProvider;
  }

  /**
   * Resolves all three dependencies again on every call, in argument order: application, storage,
   * then OkHttpGenerator. The storage passed here comes from its own provider and need not be the
   * one held by the generator.
   */
  public PicassoBuilder get() {  
    return (PicassoBuilder) a.a.c.a(
        module.providePicassoBuilder(
            (Application) applicationProvider.b(),
            (EngineServiceApi) storageProvider.b(),
            (OkHttpGenerator) okHttpProvider.b()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static a.a.b_2 create(
      ImageModule module,
      javax.a.a_2 applicationProvider,
      javax.a.a_2 storageProvider,
      javax.a.a_2 okHttpProvider) {  
    return new PicassoBuilderProvider(
        module, applicationProvider, storageProvider, okHttpProvider);
  }
}
