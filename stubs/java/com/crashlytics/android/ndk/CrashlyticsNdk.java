// Stand-in for Crashlytics NDK (com.crashlytics.android.ndk): a kit with no behaviour of its own here.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
    public CrashlyticsNdk() {
    }
}
