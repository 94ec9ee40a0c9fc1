/*
 * Bundles an archive's info, a password agent and a boolean observer into one holder so the three
 * can be passed around together. The constructor stores each reference as given, and the getters
 * return those same references; nothing can be reassigned afterwards.
 */
package com.ralrorel.utils;

import com.ralrorel.engine.NativePasswordAgentHandler;
import com.ralrorel.engine.task.NativeObserverHandlerBoolean;
import com.ralrorel.observers.NativeApplicationObserver;

public class EnterPasswordObjects {
	private final NativeApplicationObserver.ArchiveInfo mArchiveInfo;
	private final NativePasswordAgentHandler mPasswordAgent;
	private final NativeObserverHandlerBoolean mObserver;

	/**
	 * No argument is checked, so a null passed here is stored and later returned as null by its
	 * getter.
	 */
	public EnterPasswordObjects(NativeApplicationObserver.ArchiveInfo archiveInfo,
								NativePasswordAgentHandler passwordAgent,
								NativeObserverHandlerBoolean observer) {
		mArchiveInfo = archiveInfo;
		mPasswordAgent = passwordAgent;
		mObserver = observer;
	}

	public NativeApplicationObserver.ArchiveInfo getArchiveInfo() {
		return mArchiveInfo;
	}

	public NativePasswordAgentHandler getPasswordAgent() {
		return mPasswordAgent;
	}

	public NativeObserverHandlerBoolean getObserver() {
		return mObserver;
	}
}
