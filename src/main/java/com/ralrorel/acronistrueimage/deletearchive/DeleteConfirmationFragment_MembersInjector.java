/*
 * Injects the engine field of a DeleteConfirmationFragment from an EngineServiceApi provider,
 * calling the provider's get on each injectMembers call; create is a static factory for the same
 * constructor.
 */
package com.ralrorel.acronistrueimage.deletearchive;

import com.ralrorel.contracts.EngineServiceApi;

public final class DeleteConfirmationFragment_MembersInjector
implements dagger.MembersInjector<DeleteConfirmationFragment> {
  private final javax.inject.Provider<EngineServiceApi> engineProvider;

  public DeleteConfirmationFragment_MembersInjector(javax.inject.Provider<EngineServiceApi> engineProvider) {
    assert engineProvider != null;
    this.engineProvider = engineProvider;
  }

  public static dagger.MembersInjector<DeleteConfirmationFragment> create(
      javax.inject.Provider<EngineServiceApi> engineProvider) {
    return new DeleteConfirmationFragment_MembersInjector(engineProvider);
  }

  @Override
  public void injectMembers(DeleteConfirmationFragment instance) {
    // A null fragment is rejected with a NullPointerException before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.engine = engineProvider.get();
  }
}
