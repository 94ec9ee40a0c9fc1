/*
 * Dagger members injector for BaseMediaDetailFragment. It keeps a PicassoBuilder provider and, on
 * each injectMembers call, writes the provider's value into the fragment's mPicassoBuilder field.
 */
package com.ralrorel.browse.fragments;

import com.ralrorel.utils.PicassoBuilder;

import dagger.MembersInjector;

public final class BaseMediaDetailFragment_MembersInjector implements MembersInjector<BaseMediaDetailFragment> {
  private final javax.inject.Provider<PicassoBuilder> mPicassoBuilderProvider;

  public BaseMediaDetailFragment_MembersInjector(javax.inject.Provider<PicassoBuilder> mPicassoBuilderProvider) {  
    // Checked only when assertions are enabled at runtime.
    assert mPicassoBuilderProvider != null;
    this.mPicassoBuilderProvider = mPicassoBuilderProvider;
  }

  public static MembersInjector<BaseMediaDetailFragment> create(javax.inject.Provider<PicassoBuilder> mPicassoBuilderProvider) {  
      return new BaseMediaDetailFragment_MembersInjector(mPicassoBuilderProvider);
  }

  @Override
  public void injectMembers(BaseMediaDetailFragment instance) {  
    // A null fragment is rejected before the provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPicassoBuilder = mPicassoBuilderProvider.get();
  }

  /**
   * Static variant that sets the same field from a provider passed by the caller.
   */
  public static void injectMPicassoBuilder(BaseMediaDetailFragment instance, javax.inject.Provider<PicassoBuilder> mPicassoBuilderProvider) {  
    instance.mPicassoBuilder = mPicassoBuilderProvider.get();
  }
}
