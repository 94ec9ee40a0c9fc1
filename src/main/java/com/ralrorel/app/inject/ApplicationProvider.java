/*
 * Factory that supplies the Application held by an ApplicationModule and fails with the quoted
 * message if the module returns null.
 */
package com.ralrorel.app.inject;

import android.app.Application;

public final class ApplicationProvider implements dagger.internal.Factory {
  private final ApplicationModule module;

  public ApplicationProvider(ApplicationModule module) {  
    assert module != null;
    this.module = module;
  }

  /**
   * Each call asks the module again; this factory caches nothing.
   */
  public Application get() {  
    return dagger.internal.Preconditions.checkNotNull(
        module.getApplication(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory create(ApplicationModule module) {  
    return new ApplicationProvider(module);
  }
}
