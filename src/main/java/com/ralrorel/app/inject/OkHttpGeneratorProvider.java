/*
 * Factory that builds a new OkHttpGenerator on each get() call by pulling the engine service API
 * from its provider and passing it to ImageModule. A null result from the module throws with the
 * quoted message.
 */
package com.ralrorel.app.inject;

import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.utils.OkHttpGenerator;

public final class OkHttpGeneratorProvider implements dagger.internal.Factory {
  private final ImageModule module;

  private final javax.inject.Provider storageProvider;

  /**
   * The asserts run only when assertions are enabled; otherwise a null argument is stored as is.
   */
  public OkHttpGeneratorProvider(ImageModule module, javax.inject.Provider storageProvider) {  
    assert module != null;
    this.module = module;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  public OkHttpGenerator get() {  
    return dagger.internal.Preconditions.checkNotNull(
        module.provideOkHttpGenerator((EngineServiceApi) storageProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory create(
      ImageModule module, javax.inject.Provider storageProvider) {  
    return new OkHttpGeneratorProvider(module, storageProvider);
  }
}
