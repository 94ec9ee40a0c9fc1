/*
 * Factory that builds a PicassoBuilder through ImageModule from three providers: the application,
 * the engine service API and the OkHttpGenerator. Each get() call pulls a value from all three
 * providers in that order, casts each to its expected type and rejects a null result with the
 * quoted message.
 */
package com.ralrorel.app.inject;

import android.app.Application;

import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.utils.OkHttpGenerator;
import com.ralrorel.utils.PicassoBuilder;

public final class PicassoBuilderProvider implements dagger.internal.Factory {
  private final ImageModule module;

  private final javax.inject.Provider applicationProvider;

  private final javax.inject.Provider storageProvider;

  private final javax.inject.Provider okHttpProvider;

  public PicassoBuilderProvider(
      ImageModule module,
      javax.inject.Provider applicationProvider,
      javax.inject.Provider storageProvider,
      javax.inject.Provider okHttpProvider) {  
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
   * The provider values are cast without a type check, so a provider wired to the wrong type fails
   * here with ClassCastException rather than when the factory is constructed.
   */
  public PicassoBuilder get() {  
    return dagger.internal.Preconditions.checkNotNull(
        module.providePicassoBuilder(
            (Application) applicationProvider.get(),
            (EngineServiceApi) storageProvider.get(),
            (OkHttpGenerator) okHttpProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory create(
      ImageModule module,
      javax.inject.Provider applicationProvider,
      javax.inject.Provider storageProvider,
      javax.inject.Provider okHttpProvider) {  
    return new PicassoBuilderProvider(
        module, applicationProvider, storageProvider, okHttpProvider);
  }
}
