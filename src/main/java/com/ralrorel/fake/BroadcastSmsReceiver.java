/*
 * Adds nothing to BroadcastRelay; received intents go to the shared observers.
 */
package com.ralrorel.fake;

public class BroadcastSmsReceiver extends BroadcastRelay {
}
