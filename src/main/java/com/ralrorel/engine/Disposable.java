/*
 * Objects whose held resources are released by calling Dispose.
 */
package com.ralrorel.engine;

public interface Disposable
{
	public void Dispose();
}
