/*
 * Handles uncaught exceptions by logging the throwable and its cause chain under AppContext.TAG,
 * then handing off to the handler given at construction.
 */
package com.ralrorel.acronistrueimage;

import com.ralrorel.utils.LogUtils;

class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    final AppContext application;

    public LoggingExceptionHandler(AppContext application, Thread.UncaughtExceptionHandler dHandler) {
        this.defaultHandler = dHandler;
        this.application = application;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Log the exception and each of its causes before handing it on
        for (Throwable ex = e; ex != null; ex = ex.getCause()) {
            LogUtils.e(AppContext.TAG, "BaseApplication Uncaught Exception:", ex);
        }

        // Passes on the original throwable, not the last cause, so the wrapped handler's usual
        // handling follows the logging.
        defaultHandler.uncaughtException(t, e);
    }
}
