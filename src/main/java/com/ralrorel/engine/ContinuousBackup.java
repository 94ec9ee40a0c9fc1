/*
 * Create matches exact constant names; anything else throws IllegalArgumentException.
 */
package com.ralrorel.engine;

public enum ContinuousBackup
{
	Disabled,
	Always;

	public static ContinuousBackup Create(String dataString)
	{
		return valueOf(dataString);
	}
}
