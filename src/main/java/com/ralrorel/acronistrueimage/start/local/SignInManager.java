package com.ralrorel.acronistrueimage.start.local;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.engine.credentials.BackendEntryPoint;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.exceptions.EngineNullException;

/**
 * Signs in to the backend that a scanned QR code names (a computer on the local network).
 */
public class SignInManager {
    private static final SignInManager instance = new SignInManager();

    public static SignInManager getInstance() {
        return instance;
    }

    public void signIn(Credentials credentials, BackendEntryPoint backendEntryPoint) throws EngineNullException {
        AppContext.getAppComponent().getEngine().getEngine().signInBackend(credentials, backendEntryPoint);
    }
}
