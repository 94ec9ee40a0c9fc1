/*
 * Service whose onBind returns null, so no client ever gets a binder from it.
 */
package com.ralrorel.fake;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HeadlessSmsSendService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
