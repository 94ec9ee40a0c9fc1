/*
 * Supplies an ArchiveBrowserFragment with its engine service dependency for Dagger. The injector
 * holds a provider, and each injectMembers call writes the provider's current value into the
 * fragment's mEngineServiceHelper field.
 */
package com.ralrorel.browse.fragments;

import com.ralrorel.contracts.EngineServiceApi;

import dagger.MembersInjector;

public final class ArchiveBrowserFragment_MembersInjector implements MembersInjector<ArchiveBrowserFragment> {
  private final javax.inject.Provider<EngineServiceApi> mEngineServiceHelperProvider;

  public ArchiveBrowserFragment_MembersInjector(javax.inject.Provider<EngineServiceApi> mEngineServiceHelperProvider) {  
    // The assert runs only when the JVM has assertions enabled; otherwise a null provider shows up
    // later as a NullPointerException from get().
    assert mEngineServiceHelperProvider != null;
    this.mEngineServiceHelperProvider = mEngineServiceHelperProvider;
  }

  public static MembersInjector<ArchiveBrowserFragment> create(javax.inject.Provider<EngineServiceApi> mEngineServiceHelperProvider) {  
      return new ArchiveBrowserFragment_MembersInjector(mEngineServiceHelperProvider);
  }

  @Override
  public void injectMembers(ArchiveBrowserFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mEngineServiceHelper = mEngineServiceHelperProvider.get();
  }

  /**
   * Static form that fills the same field from a provider the caller passes in, without the
   * null-instance check done by injectMembers.
   */
  public static void injectMEngineServiceHelper(ArchiveBrowserFragment instance, javax.inject.Provider<EngineServiceApi> mEngineServiceHelperProvider) {  
    instance.mEngineServiceHelper = mEngineServiceHelperProvider.get();
  }
}
