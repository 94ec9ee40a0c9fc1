/*
 * Performs a Request and returns a NetworkSession.Response, taking an optional forced URL plus
 * retry start and count values; failures surface as network, skippable or temporary-failure
 * exceptions. Also exposes a BackgroundQueue.
 */
package com.ralrorel.engine.interfaces;

import android.net.Uri;

import com.ralrorel.engine.BackgroundQueue;
import com.ralrorel.engine.NetworkSession;
import com.ralrorel.engine.Request;
import com.ralrorel.exceptions.NetworkException;
import com.ralrorel.exceptions.SkippableException;
import com.ralrorel.exceptions.TemporaryFailureException;

public interface NetworkSessionNative {
    NetworkSession.Response Perform(
            Request request, Uri forced_url, long retry_start, long retry_count)
            throws NetworkException, SkippableException, TemporaryFailureException;

    BackgroundQueue GetBackgroundQueue();
}
