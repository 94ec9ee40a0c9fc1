package com.ralrorel.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The AuthenticationService is used primarily to provide communication between
 * AccountManager and the AccountAuthenticator. To the framework,
 * the AuthenticationService provides the IBinder needed for this communication.
 * It is also where we instantiate our authenticator.
 *
 * @see AccountAuthenticator
 */
public class AuthenticationService extends Service {
	/**
	 * Built in onCreate, which always runs before onBind, so onBind never sees null.
	 */
	private AccountAuthenticator authenticator;

	public AuthenticationService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.authenticator = new AccountAuthenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind returns the binder of the one authenticator created for this service
		// instance.
		return this.authenticator.getIBinder();
	}
}
