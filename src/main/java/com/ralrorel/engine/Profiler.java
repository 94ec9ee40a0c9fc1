/*
 * Times the steps of a task. The constructor records the start time, each CheckPoint records a
 * timestamp and a message, and Dump logs the gaps between consecutive points plus their total.
 */
package com.ralrorel.engine;

import android.util.Pair;

import com.ralrorel.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Profiler {
	private static String TAG = "PROFILE";
	private String Name = null;
	private Long StartTime = null;
	private List Checkpoints = new ArrayList();
	
	public Profiler (String name) {
		Name = name;
		StartTime = System.currentTimeMillis();
	}
	
	public void CheckPoint(String message) {
		Checkpoints.add(new Pair(System.currentTimeMillis(), message));
	}
	
	public void Dump() {
		Long totalTime = 0l;
		Long prevTime = StartTime;
		Iterator iterator = Checkpoints.iterator();
		while(iterator.hasNext()) {
			Pair checkPoint = (Pair)iterator.next();
			// For example, a start at 1000 with checkpoints at 1030 and 1200 logs only the 170 ms
			// gap, since 30 is not above 50, and then a total of 200 ms.
			if((Long)checkPoint.first - prevTime > 50l)
				LogUtils.d(Name + "." + TAG, String.format("%s: %d ms.", checkPoint.second, (Long)checkPoint.first - prevTime));
			totalTime += (Long)checkPoint.first - prevTime;
			prevTime = (Long)checkPoint.first;
		}
		LogUtils.d(Name + "." + TAG, String.format("Total: %d ms.", totalTime));
	}
}
