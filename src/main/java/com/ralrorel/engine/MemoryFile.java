/*
 * Holds a whole file in a byte array behind FileNative, either read once from an
 * AssetFileDescriptor or taken as given. Reads are array copies, and the MD5 hex hash is cached
 * after the first call. There is no URI, and both timestamps are 0.
 */
package com.ralrorel.engine;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.ralrorel.engine.interfaces.FileNative;
import com.ralrorel.utils.ArrayUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MemoryFile implements FileNative
{
	public MemoryFile(AssetFileDescriptor fileDescriptor) throws IOException
	{
		if (fileDescriptor == null)
			throw new IllegalArgumentException("fileDescriptor is null");

		FileInputStream is = fileDescriptor.createInputStream();

		try
		{
			int length = (int)fileDescriptor.getDeclaredLength();
			int read = 0;

			mData = new byte[length];

			// Only one read call is made; if it returns fewer bytes, for example 60 of a declared
			// 100, the array is trimmed to those 60.
			if ((read = is.read(mData, 0, mData.length)) != length)
			{
				byte[] data = new byte[read];

				System.arraycopy(mData, 0, data, 0, read);

				mData = data;
			}
		}
		finally
		{
			is.close();
		}
	}

	public MemoryFile(byte[] data)
	{
		if (data == null)
			throw new IllegalArgumentException("data is null");

		// The caller's array is stored as it is, so later changes to it show through here.
		mData = data;
	}

	public Uri GetUri()
		{ return null; }

	public long GetSize()
		{ return mData.length; }

	public long GetCreationTime()
		{ return 0; }

	public long GetModificationTime()
		{ return 0; }

	public String GetHash() throws NoSuchAlgorithmException
	{
		if (mHash == null)
			mHash = CalculateHash();

		return mHash;
	}

	public byte[] Read(long offset, long size)
	{
		byte[] data = new byte[(int)size];

		// Copies size bytes starting at offset; a range past the end throws
		// IndexOutOfBoundsException.
		System.arraycopy(mData, (int)offset, data, 0, data.length);

		return data;
	}

	private String CalculateHash() throws NoSuchAlgorithmException
	{
		MessageDigest digest = MessageDigest.getInstance ("MD5");

		digest.update(mData, 0, mData.length);

		return ArrayUtils.toHexString (digest.digest ());
	}

	private byte[] mData;
	private String mHash;
}
