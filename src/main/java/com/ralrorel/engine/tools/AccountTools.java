/*
 * Static helpers for Android accounts: listing the accounts that AccountManager reports, checking
 * whether a given account is among them, and choosing an account from ContentValues. A fixed
 * default account is returned whenever the values lack a usable name or type.
 */
package com.ralrorel.engine.tools;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.text.TextUtils;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.utils.LogUtils;

public class AccountTools {
    private static final String LOG_TAG = AccountTools.class.getName();

    private static final Account DEFAULT_ACCOUNT = new Account( "default", "com.android.contacts.default" );

    /**
     * Obtained once, when the class loads, from the application context; every lookup goes through
     * this manager.
     */
    private static AccountManager Manager = AccountManager.get( AppContext.getApplication() );

    private AccountTools() {
        Account account = GetDefaultAccount();
        LogUtils.i( LOG_TAG, String.format( "Default Account: name: %s, type: %s", account.name, account.type ) );
    }


    public static Account[] GetAccounts() {
        return Manager.getAccounts();
    }

    public static String GetDefaultAccountType() {
        return DEFAULT_ACCOUNT.type;
    }

    public static String GetDefaultAccountName() {
        return DEFAULT_ACCOUNT.name;
    }


    /**
     * Matches with equals against each reported account. An empty list gives false, and a null
     * argument throws as soon as there is any account to compare.
     */
    public static boolean IsExist( Account account ) {
        boolean ret = false;
        Account[] accounts = GetAccounts();
        for (Account anAccount : accounts) {
            if (account.equals(anAccount)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static Account GetDefaultAccount() {
        return DEFAULT_ACCOUNT;
    }

    public static Account GetAccount( ContentValues values, String keyAccountName, String keyAccountType ) {
        String accountName = values.getAsString( keyAccountName );
        String accountType = values.getAsString( keyAccountType );

        // Both strings must be non-empty. For example, a missing key gives null from getAsString,
        // and a name with an empty type also falls back to the default rather than a partial
        // account.
        return TextUtils.isEmpty( accountName ) || TextUtils.isEmpty( accountType ) ? GetDefaultAccount() : new Account( accountName, accountType );
    }

}
