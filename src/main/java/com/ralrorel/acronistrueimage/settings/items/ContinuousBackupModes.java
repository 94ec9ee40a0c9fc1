/*
 * The indices 0 and 1 have to follow the order of continuous_backup_array. A ContinuousBackup
 * value not added here makes lookups in ContinuousBackupItem fail.
 */
package com.ralrorel.acronistrueimage.settings.items;

import android.util.Pair;

import com.ralrorel.engine.ContinuousBackup;

import java.util.HashMap;

import pt.ptempresas.cloudbackup.R;

// Maps each mode to its dialog index and summary string.
final class ContinuousBackupModes extends HashMap<ContinuousBackup, Pair<Integer, Integer>> {
    ContinuousBackupModes() {
        put(ContinuousBackup.Always, new Pair<Integer, Integer>(0, R.string.always_summary));
        put(ContinuousBackup.Disabled, new Pair<Integer, Integer>(1, R.string.disabled_summary));
    }
}
