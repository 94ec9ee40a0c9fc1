/*
 * Plain holder for an analysis result: timestamp, backup-needed flag, insertion-ordered counters
 * and a protection set, all public and set by the constructor.
 */
package com.ralrorel.engine;

import java.util.HashSet;
import java.util.LinkedHashMap;

public class Analysis {
    public long Timestamp = 0;
    public boolean BackupIsNeeded = false;
    public LinkedHashMap Counters = new LinkedHashMap();
    public HashSet Protection = new HashSet();

    public Analysis(long ts, boolean need, LinkedHashMap map, HashSet protection) {
        this.Timestamp = ts;
        this.BackupIsNeeded = need;
        this.Counters = map;
        this.Protection = protection;
    }
}
