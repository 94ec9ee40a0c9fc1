package com.ralrorel.acronistrueimage.service;

import android.os.Binder;

/**
 * This class is used to get an access to {@link EngineService} object from ACTIVITY
 */
public class ServiceBinder extends Binder {
    /**
     * Held for the binder's lifetime; getService returns this same instance each time.
     */
    final EngineService service;

    public ServiceBinder(EngineService service) {
        this.service = service;
    }

    public EngineService getService() {
        return service;
    }
}
