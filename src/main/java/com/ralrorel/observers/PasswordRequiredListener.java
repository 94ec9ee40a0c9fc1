package com.ralrorel.observers;

import com.ralrorel.engine.NativePasswordAgentHandler;
import com.ralrorel.engine.task.NativeObserverHandlerBoolean;

/**
 * Unlike NativeApplicationObserver, both callbacks return a boolean; the archive callback takes
 * the same handler and observer argument types.
 */
public interface PasswordRequiredListener {
    /**
     * Triggered when an account password is required.
     */
    boolean onAccountPasswordRequired();

    /**
     * Triggered when an existing archive password is needed.
     *
     * @param archiveInfo          Archive for which password is required.
     * @param passwordAgentHandler password agent handler
     * @param observer             observer for operation results
     */
    boolean onArchivePasswordRequired(final NativeApplicationObserver.ArchiveInfo archiveInfo, final NativePasswordAgentHandler passwordAgentHandler, final NativeObserverHandlerBoolean observer);

}
