/*
 * Builds the support settings entry. Its title comes from the custom-build string when ConfigUtils
 * reports a custom build, otherwise from the standard support string.
 */
package com.ralrorel.acronistrueimage.settings.items;

import android.content.Context;

import com.ralrorel.settings.items.TextItem;
import com.ralrorel.utils.ConfigUtils;

import pt.ptempresas.cloudbackup.R;

public class SupportMenuItem extends TextItem
{
    public static String getSupportTitle(Context context)
    {
        return context.getString(ConfigUtils.isCustomBuild() ? R.string.support_custom : R.string.support);
    }

    public SupportMenuItem(Context context)
    {
        super(getSupportTitle(context));
    }
}
