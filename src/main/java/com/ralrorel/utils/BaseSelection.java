package com.ralrorel.utils;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/**
 * WHERE clause and arguments built from field values: each field adds "name=? " with its value as
 * argument, or "name is null " for a null value, joined with AND.
 */
public abstract class BaseSelection {

    protected String Where = null;
    private final List Args = new ArrayList();

    protected abstract void buildSelection(ContentValues values);

    public String getCondition() {
        return Where;
    }

    public String[] getArgs() {
        return (String[]) Args.toArray(new String[Args.size()]);
    }

    protected void extendSelection(String itemName, Integer itemValue) {
        extendSelection(itemName, itemValue != null ? itemValue.toString() : null);
    }

    protected void extendSelection(String itemName, String itemValue) {
        String cond = "";
        if (Where != null)
            cond = " AND ";
        else
            Where = "";

        // "=?" with a null never matches in SQL, so a null value is matched with "is null" and
        // adds no argument.
        if (itemValue == null)
            cond += itemName + " is null ";
        else {
            Args.add(itemValue);
            cond += itemName + "=? ";
        }

        Where += cond;
    }
}
