/*
 * States a message can be in, such as draft, queued, failed or delivered.
 */
package com.ralrorel.engine;

public enum MessageState {
    Draft,
    Queued,
    Sending,
    Failed,
    Read,
    Delivered
}
