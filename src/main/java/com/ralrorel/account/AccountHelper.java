/*
 * Stores passwords and key-value data for named accounts in the Android AccountManager, under an
 * account type read from the app's authenticator XML resource. The type is parsed once and kept in
 * a static field that every call shares. findAccount looks up accounts of that type by name. The
 * setters go through getOrCreateAccount, so writing a password or value for an unknown name first
 * registers the account. The getters only look up, and return null when the account or key is
 * absent.
 */
package com.ralrorel.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.res.XmlResourceParser;

import com.ralrorel.utils.LogUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import pt.ptempresas.cloudbackup.R;

public class AccountHelper {
	private static final String TAG = AccountHelper.class.getName();
	/**
	 * Cached account type; it is null until getAccountType first runs, and parsing is skipped
	 * after that.
	 */
	private static String accountType;

	public AccountHelper() {
	}

	private static String getAccountType(Context context) {
		if (accountType == null) {
			XmlResourceParser parser = context.getResources().getXml(R.xml.authenticator);
			try {
				// Walks the parser events until END_DOCUMENT (1). At each START_TAG (2) named
				// account-authenticator it reads the android:accountType attribute, so if several
				// such tags appear the last one wins.
				for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
					if (eventType == 2 && parser.getName().equals("account-authenticator")) {
						accountType = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType");
					}
				}
			} catch (XmlPullParserException e) {
				LogUtils.e(TAG, "R.xml.authenticator error", e);
				// A parse failure still leaves a non-null value, so later calls return it without
				// reading the resource again.
				accountType = "";
			} catch (IOException e) {
				LogUtils.e(TAG, "R.xml.authenticator error", e);
				accountType = "";
			} finally {
				parser.close();
			}
		}
		LogUtils.v(TAG, "mAccountType:" + accountType);
		return accountType;
	}

	private static Account getOrCreateAccount(Context context, String username) {
		AccountManager accountManager = AccountManager.get(context);
		// Names match case-insensitively, so "Bob" reuses an existing "bob" account instead of
		// adding a second one.
		Account account = findAccount(context, username);
		if (account == null) {
			account = new Account(username, getAccountType(context));
			// The account is registered with no password and no user data; callers set those
			// afterwards.
			accountManager.addAccountExplicitly(account, null, null);
		}
		return account;
	}

	public static Account findAccount(Context context, String username) {
		Account foundAccount = null;
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccountsByType(getAccountType(context));
		int count = accounts.length;

		for (int i = 0; i < count; ++i) {
			Account account = accounts[i];
			// The first case-insensitive match is returned; null means no account of this type has
			// the name.
			if (account.name.equalsIgnoreCase(username)) {
				foundAccount = account;
				break;
			}
		}
		return foundAccount;
	}

	public static void setPassword2(Context context, String username, String password) {
		Account account = getOrCreateAccount(context, username);
		AccountManager accountManager = AccountManager.get(context);
		accountManager.setPassword(account, password);
	}

	public static String getPassword(Context context, String username) {
		String password = null;
		AccountManager accountManager = AccountManager.get(context);
		Account account = findAccount(context, username);
		if (account != null) {
			password = accountManager.getPassword(account);
		}
		return password;
	}

	public static void setUserData2(Context context, String username, String key, String value) {
		// A null key stores nothing and creates no account; only a warning is logged.
		if (key == null) {
			LogUtils.w(TAG, "#setData(username={" + username + "}, key={" + key + "}, value={" + value + "}");
		} else {
			Account account = getOrCreateAccount(context, username);
			AccountManager accountManager = AccountManager.get(context);
			accountManager.setUserData(account, key, value);
		}
	}

	public static String getUserData(Context context, String username, String key) {
		String userData = null;
		if (key == null) {
			LogUtils.w(TAG, "#getData() username={" + username + "} key={" + key + "}");
		} else {
			AccountManager accountManager = AccountManager.get(context);
			Account account = findAccount(context, username);
			if (account != null) {
				userData = accountManager.getUserData(account, key);
			}
		}
		return userData;
	}

	public static boolean isGoogleAccount(Account account) {
		return "com.google".equals(account.type);
	}

	public static String getLocalAccountType() {
		return "LOCAL";
	}
}
