/*
 * Read-only view of one message's address, subject, body, sender, dates, type, status and read
 * flag.
 */
package com.ralrorel.engine.message;

import com.ralrorel.engine.Resource;

public interface Message extends Resource {
    String GetAddress();
    String GetSubject();
    String GetBody();
    String GetPerson();
    long GetDateSent();
    long GetDateReceived();
    int GetType();
    int GetStatus();
    boolean IsRead();
}
