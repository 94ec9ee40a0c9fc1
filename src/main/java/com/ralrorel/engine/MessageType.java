/*
 * Direction of a message: sent from or received by the device.
 */
package com.ralrorel.engine;

public enum MessageType {
    Outgoing,
    Incoming
}
