/*
 * Defines the application-level callback contract and the value types it passes: application
 * states with per-state detail objects, archive descriptions and backend connection status. State
 * and failure-reason names arrive as strings and are mapped to enums with valueOf, so a name
 * matching no constant throws IllegalArgumentException and a null name throws
 * NullPointerException.
 */
package com.ralrorel.observers;

import com.ralrorel.engine.NativePasswordAgentHandler;
import com.ralrorel.engine.task.NativeObserverHandlerBoolean;

import java.util.Date;

public interface NativeApplicationObserver {
    /**
     * Returns a NativeEngineObserver, whose OnStateChanged in turn returns a
     * NativeSessionObserver, chaining application, engine and session callbacks.
     */
    NativeEngineObserver onStateChanged(ApplicationState state);

    void onAccountPasswordRequired();

    /**
     * Takes the archive together with a password agent handler and a boolean observer handler, the
     * same three types PasswordRequiredListener.onArchivePasswordRequired receives.
     */
    void onArchivePasswordRequired(
            ArchiveInfo arch_info,
            NativePasswordAgentHandler handler,
            NativeObserverHandlerBoolean operation);

    void onBackendConnectionStatusChanged(
            BackendConnectionStatus backendConnectionStatus);

    public class ApplicationState {
        public Value Current = null;
        public Details TheDetails = null;

        /**
         * current must match a Value constant name exactly and case-sensitively, e.g. "SignedIn"
         * gives Value.SignedIn; details is stored unchecked.
         */
        public ApplicationState(String current, Details details) {
            this.Current = Value.valueOf(current);
            this.TheDetails = details;
        }

        /**
         * Marker interface with no methods; each kind of detail is a separate implementing class.
         */
        public interface Details {}

        public static class NoDetails implements Details {}

        public static class SignedInDetails implements Details {
            public String UserName = null;

            public SignedInDetails(String userName) {
                this.UserName = userName;
            }

        }

        public static class SigningInDetails implements Details {
            public String UserName = null;

            public SigningInDetails(String userName) {
                this.UserName = userName;
            }

        }

        public static class SigningOutDetails implements Details {
            public String UserName = null;

            public SigningOutDetails(String userName) {
                this.UserName = userName;
            }

        }

        public static class SignInFailureDetails implements Details {
            public String UserName = null;
            public Reason Current = null;

            /**
             * Unlike SignUpFailureDetails, the reason arrives as a string and goes through
             * Reason.valueOf, so "InvalidCredentials" works but "invalidCredentials" throws.
             */
            public SignInFailureDetails(String userName, final String current) {
                this.UserName = userName;
                this.Current = Reason.valueOf(current);
            }

            public enum Reason {
                InvalidCredentials,
                AccountDisabled,
                PasswordExpired,
                BackupPermissionsDenied,
                UnknownFailure
            }
        }

        public static class SignUpFailureDetails implements Details {
            public String UserName = null;
            public Reason Current = null;

            public SignUpFailureDetails(String userName, Reason current) {
                this.UserName = userName;
                this.Current = current;
            }

            public enum Reason {
                InvalidEmail,
                AccountAlreadyExists,
                TooShortPassword,
                UnknownFailure
            }
        }

        /**
         * Each constant's text equals its own name, so toString yields exactly the string valueOf
         * accepts and a state round-trips through its text.
         */
        public enum Value {
            Initializing("Initializing"),
            SignedOut("SignedOut"),
            SigningIn("SigningIn"),
            SigningUp("SigningUp"),
            SignInFailed("SignInFailed"),
            SignUpFailed("SignUpFailed"),
            SignedIn("SignedIn"),
            SigningOut("SigningOut"),
            Suspending("Suspending"),
            Suspended("Suspended");

            private final String text;

            Value(String text) {
                this.text = text;
            }

            @Override
            public String toString() {
                return text;
            }
        }
    }

    /**
     * Final fields hold the archive's id, name and commit time; getCommitTime returns the stored
     * Date reference itself, so callers share that mutable instance.
     */
    public class ArchiveInfo {
        private final String mId;
        private final String mArchiveName;
        private final Date mCommitTime;

        public ArchiveInfo(final String id, final String archiveName, final Date commitTime) {
            mId = id;
            mArchiveName = archiveName;
            mCommitTime = commitTime;
        }

        public String getId() {
            return mId;
        }

        public String getArchiveName() {
            return mArchiveName;
        }

        public Date getCommitTime() {
            return mCommitTime;
        }

        @Override
        public String toString() {
            // For name "Docs" and id "7" this gives "Docs (id: 7, commit: " followed by
            // Date.toString output, or "null" when no date was given.
            return String.format("%s (id: %s, commit: %s)", mArchiveName, mId, mCommitTime);
        }
    }

    public enum BackendConnectionStatus {
        WORKING,
        FAILING
    }
}
