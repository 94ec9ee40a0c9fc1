/*
 * Click handler for the reset-permissions-all button that opens the app settings through
 * AppStartUtils, using the clicked view's context. One stateless instance is created eagerly and
 * shared through getInstance.
 */
package com.ralrorel.acronistrueimage.start.onboarding;

import android.view.View;

import com.ralrorel.utils.AppStartUtils;

final class ResetPermissionsAllClickListener implements View.OnClickListener {

    private static final ResetPermissionsAllClickListener INSTANCE = new ResetPermissionsAllClickListener();

    private ResetPermissionsAllClickListener() {

    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        AppStartUtils.startAppSettings(v.getContext());
    }
}
