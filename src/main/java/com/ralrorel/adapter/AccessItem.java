/*
 * Holds one ProviderItem together with its access state, which is UNKNOWN until set, and a visible
 * flag that starts true.
 */
package com.ralrorel.adapter;

import com.ralrorel.engine.ProviderItem;

public class AccessItem {

    private AccessState state;

    private boolean visible = true;

    ProviderItem providerItem;

    public AccessItem(ProviderItem provider) {
        providerItem = provider;
        state = AccessState.UNKNOWN;
    }

    public ProviderItem getProviderItem() {
        return providerItem;
    }

    public AccessState getState() {
        return state;
    }

    public void setState(AccessState state) {
        this.state = state;
        // Each new state re-arms the flag, so the next OnboardingAdapter bind animates the status
        // icon again.
        visible = true;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

}
