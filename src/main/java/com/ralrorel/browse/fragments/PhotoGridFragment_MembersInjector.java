/*
 * Supplies PhotoGridFragment with its PicassoBuilder. A Provider given at creation is asked for a
 * builder each time injectMembers runs, and the result is written into the fragment's
 * package-visible mPicassoBuilder field.
 */
package com.ralrorel.browse.fragments;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.ralrorel.utils.PicassoBuilder;

public final class PhotoGridFragment_MembersInjector implements MembersInjector<PhotoGridFragment> {
    private final Provider<PicassoBuilder> mPicassoBuilderProvider;

    public PhotoGridFragment_MembersInjector(
            Provider<PicassoBuilder> mPicassoBuilderProvider) {
        // This assert is checked only when assertions are enabled in the JVM.
        assert mPicassoBuilderProvider != null;
        this.mPicassoBuilderProvider = mPicassoBuilderProvider;
    }

    public static MembersInjector<PhotoGridFragment> create(
            Provider<PicassoBuilder> mPicassoBuilderProvider) {
        return new PhotoGridFragment_MembersInjector(mPicassoBuilderProvider);
    }

    @Override
    public void injectMembers(PhotoGridFragment instance) {
        if (instance == null) {
            // Rejects a null fragment with an explicit message before the provider is asked for
            // anything.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mPicassoBuilder = mPicassoBuilderProvider.get();
    }

    public static void injectMPicassoBuilder(
            PhotoGridFragment instance, Provider<PicassoBuilder> mPicassoBuilderProvider) {
        // This static variant sets the field from any given provider, without the null check that
        // injectMembers does.
        instance.mPicassoBuilder = mPicassoBuilderProvider.get();
    }
}
