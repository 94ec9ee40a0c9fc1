/*
 * Click handler for the reset-permissions-some button that opens the app settings through
 * AppStartUtils, using the clicked view's context. One stateless instance is created eagerly and
 * shared through getInstance.
 */
package com.ralrorel.acronistrueimage.start.onboarding;

import android.view.View;

import com.ralrorel.utils.AppStartUtils;

final class ResetPermissionsSomeClickListener implements View.OnClickListener {

    private static final ResetPermissionsSomeClickListener INSTANCE = new ResetPermissionsSomeClickListener();

    private ResetPermissionsSomeClickListener() {

    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        AppStartUtils.startAppSettings(v.getContext());
    }
}
