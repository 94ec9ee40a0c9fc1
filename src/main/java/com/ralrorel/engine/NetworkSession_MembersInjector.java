/*
 * Fills the two injected fields of a NetworkSession from Dagger providers. injectMembers sets both
 * at once, and each static injectX method sets one field. NetworkSession's constructor relies on
 * this having run before it reads mOkHttpGenerator.
 */
package com.ralrorel.engine;

import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.utils.OkHttpGenerator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NetworkSession_MembersInjector implements MembersInjector<NetworkSession> {
  /**
   * Each provider's get() is called on every injection rather than cached here.
   */
  private final Provider<EngineServiceApi> mEngineServiceHelperProvider;
  private final Provider<OkHttpGenerator> mOkHttpGeneratorProvider;

  public NetworkSession_MembersInjector(
      Provider<EngineServiceApi> mEngineServiceHelperProvider,
      Provider<OkHttpGenerator> mOkHttpGeneratorProvider) {
    assert mEngineServiceHelperProvider != null;
    this.mEngineServiceHelperProvider = mEngineServiceHelperProvider;
    assert mOkHttpGeneratorProvider != null;
    this.mOkHttpGeneratorProvider = mOkHttpGeneratorProvider;
  }

  public static MembersInjector<NetworkSession> create(
      Provider<EngineServiceApi> mEngineServiceHelperProvider,
      Provider<OkHttpGenerator> mOkHttpGeneratorProvider) {
    return new NetworkSession_MembersInjector(mEngineServiceHelperProvider, mOkHttpGeneratorProvider);
  }

  @Override
  public void injectMembers(NetworkSession instance) {
    // Rejects null before touching any field, so a partial injection cannot happen.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mEngineServiceHelper = mEngineServiceHelperProvider.get();
    instance.mOkHttpGenerator = mOkHttpGeneratorProvider.get();
  }

  /**
   * Sets only mEngineServiceHelper and leaves mOkHttpGenerator as it was.
   */
  public static void injectMEngineServiceHelper(
      NetworkSession instance, Provider<EngineServiceApi> mEngineServiceHelperProvider) {
    instance.mEngineServiceHelper = mEngineServiceHelperProvider.get();
  }

  public static void injectMOkHttpGenerator(
      NetworkSession instance, Provider<OkHttpGenerator> mOkHttpGeneratorProvider) {
    instance.mOkHttpGenerator = mOkHttpGeneratorProvider.get();
  }
}
