package com.ralrorel.app.inject;

import android.app.Application;

public final class ApplicationProvider implements a.a.b_2 {
  private final ApplicationModule module;

  @Override
  public Object b() {
    return get();
  }

  public ApplicationProvider(ApplicationModule module) {  
    // Assertions are usually disabled at runtime, so a null module is not caught here and fails
    // later, inside get().
    assert module != null;
    this.module = module;
  }

  public Application get() {  
    return (Application) a.a.c.a(
        module.getApplication(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static a.a.b_2 create(ApplicationModule module) {  
    return new ApplicationProvider(module);
  }
}
