/*
 * Settings for the backup engine, whose behaviour all lives in native code. They cover the
 * encryption password and key, extended logging, feedback reports with attached files, the set of
 * protected item kinds and continuous backup. SendReport signals completion through
 * FeedbackCallback.done, which takes an Exception argument.
 */
package com.ralrorel.engine;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class Settings implements Serializable {

    public interface FeedbackCallback {
        void done(Exception e);
    }

    public native boolean isEncrypted();

    public native void SetPassword(String password);

    public native void SetEncryptionKey(String password);

    public native String GetEncryptionKey();

    public native void SetExtendingLogging(boolean value);

    public native void SendReport(String email, HashMap<String,BigFile> fields, FeedbackCallback callback);

    public native void SetProtection(Set value);

    public native Set GetProtections();

    public native ContinuousBackup GetContinuousBackup();

    public native void SetContinuousBackup(ContinuousBackup value);
}
