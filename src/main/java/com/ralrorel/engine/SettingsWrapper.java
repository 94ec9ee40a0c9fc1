/*
 * Settings subclass that keeps the set of protected item kinds in a Java field rather than in
 * native storage. It either copies that set from a wrapped Settings or takes it directly.
 */
package com.ralrorel.engine;

import java.util.HashSet;
import java.util.Set;

public class SettingsWrapper extends Settings {
    private Set mProviderItems = new HashSet();

    private Settings settings;

    /**
     * With a null argument the protections stay an empty set and isEncrypted falls through to the
     * native Settings method.
     */
    public SettingsWrapper(Settings settings)
    {
        if(settings != null) {
            this.mProviderItems = settings.GetProtections();
            this.settings = settings;
        }
    }

    public SettingsWrapper(Set providers)
    {
        this.mProviderItems = providers;
    }

    @Override
    public void SetProtection(Set value) {
        mProviderItems = value;
    }

    @Override
    public Set GetProtections() {
        return mProviderItems;
    }

    @Override
    public boolean isEncrypted() {
        return settings != null ? settings.isEncrypted(): super.isEncrypted();
    }
}
