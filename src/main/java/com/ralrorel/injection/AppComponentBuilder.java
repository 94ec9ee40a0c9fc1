/*
 * Collects the three modules the component is built from. The application module is required, and
 * the other two fall back to new default instances. DaggerAppComponent then reads the builder's
 * fields directly. Each setter rejects null and returns the builder, so calls can be chained.
 */
package com.ralrorel.injection;

import com.ralrorel.app.inject.ApplicationModule;
import com.ralrorel.app.inject.ImageModule;
import com.ralrorel.app.inject.StorageModule;

import dagger.internal.Preconditions;

public final class AppComponentBuilder {
    ApplicationModule appModule;
    StorageModule networkModule;
    ImageModule engineModule;

    /**
     * Package-private, so code outside this package obtains a builder through
     * DaggerAppComponent.builder().
     */
    AppComponentBuilder() {
    }

    public AppComponent build() {
        // The application module has no default because the component's context provider is
        // created from it.
        if (appModule == null) {
            throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
        }
        if (networkModule == null) {
            this.networkModule = new StorageModule();
        }
        if (engineModule == null) {
            this.engineModule = new ImageModule();
        }
        // Each call creates a new component with its own DoubleCheck providers. Two builds
        // therefore do not share singletons.
        return new DaggerAppComponent(this);
    }

    public AppComponentBuilder setAppModule(ApplicationModule appModule) {
        this.appModule = Preconditions.checkNotNull(appModule);
        return this;
    }

    public AppComponentBuilder setNetworkModule(StorageModule networkModule) {
        this.networkModule = Preconditions.checkNotNull(networkModule);
        return this;
    }

    public AppComponentBuilder setEngineModule(ImageModule engineModule) {
        this.engineModule = Preconditions.checkNotNull(engineModule);
        return this;
    }
}
