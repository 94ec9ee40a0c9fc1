/*
 * Source of an AssetFileDescriptor, the type MemoryFile's constructor reads from.
 */
package com.ralrorel.engine;

import android.content.res.AssetFileDescriptor;

public interface FileDescriptorProvider
{
	AssetFileDescriptor GetFile();
}
