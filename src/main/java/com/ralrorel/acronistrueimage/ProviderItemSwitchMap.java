/*
 * Maps ProviderItem ordinals to case numbers: PHOTOS gives 1, VIDEOS gives 2, and anything else
 * stays 0.
 */
package com.ralrorel.acronistrueimage;

import com.ralrorel.engine.ProviderItem;

class ProviderItemSwitchMap {
    static final /* synthetic */ int[] $SwitchMap$com$ralrorel$engine$ProviderItem = new int[ProviderItem.values().length];

    static {
        // Each catch skips a constant that is absent at runtime, so class loading does not fail.
        try {
            $SwitchMap$com$ralrorel$engine$ProviderItem[ProviderItem.PHOTOS.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$ralrorel$engine$ProviderItem[ProviderItem.VIDEOS.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
    }

}
