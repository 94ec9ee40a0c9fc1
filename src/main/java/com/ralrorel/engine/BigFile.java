/*
 * Exposes a file on disk through FileNative. Size and modification time come straight from File,
 * and Read opens a fresh stream for each byte range it returns. GetHash streams the whole file
 * through MD5 once and keeps the hex string in mHash for later calls.
 */
package com.ralrorel.engine;

import android.net.Uri;

import com.ralrorel.engine.interfaces.FileNative;
import com.ralrorel.utils.ArrayUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BigFile implements FileNative
{
	public BigFile(File file)
	{
		// A null file is rejected here so every later method can use mFile without checking it.
		if (file == null)
			throw new IllegalArgumentException("file is null");

		mFile = file;
	}

	public File GetFile()
		{ return mFile; }

	public Uri GetUri()
		{ return Uri.fromFile(mFile); }

	public long GetSize()
		{ return mFile.length(); }

	public long GetCreationTime()
		{ return 0; }

	/**
	 * File.lastModified is in milliseconds and is multiplied by 1000, so 1500 is reported as
	 * 1500000.
	 */
	public long GetModificationTime()
		{ return mFile.lastModified() * 1000; }

	public String GetHash() throws IOException, NoSuchAlgorithmException
	{
		// Computed once; later calls return the cached value.
		if (mHash == null)
			mHash = CalculateHash();

		return mHash;
	}

	public byte[] Read(long offset, long size) throws IOException
	{
		byte[] data = null;
		FileInputStream is = new FileInputStream(mFile);

		try
		{
			long skipped = is.skip(offset);

			// skip can stop short, for example past the end of the file; null is then returned
			// instead of bytes from the wrong position.
			if (skipped != offset)
				return null;

			data = new byte[(int)size];

			// A single read must fill the whole array; a short read returns null, and the finally
			// block still closes the stream.
			if (data.length != is.read(data, 0, data.length))
				return null;
		}
		finally
		{
			is.close();
		}

		return data;
	}

	private String CalculateHash() throws IOException, NoSuchAlgorithmException
	{
		MessageDigest digest = MessageDigest.getInstance ("MD5");

		FileInputStream is = new FileInputStream(mFile);

		try
		{
			long length = mFile.length();

			if (length > 0)
			{
				FileChannel channel = is.getChannel();

				// The buffer is at most 1 MiB and never larger than the file, so a 300-byte file
				// gets a 300-byte buffer; an empty file skips the loop and yields the digest of no
				// input.
				ByteBuffer buffer = ByteBuffer.allocate((int)Math.min (1024 * 1024, length));

				while (channel.read(buffer) != -1)
				{
					((Buffer) buffer).flip ();

					// Because of the flip above, update consumes exactly the bytes just read; the
					// clear below makes the whole buffer free for the next channel read.
					digest.update (buffer);

					((Buffer) buffer).clear ();
				}
			}
		}
		finally
		{
			is.close();
		}

		return ArrayUtils.toHexString (digest.digest ());
	}

	private File mFile;
	private String mHash;
}
