/*
 * Package-private two-way conversion between java.io.File and Android Uri.
 */
package com.ralrorel.providers;

import android.net.Uri;

import java.io.File;

interface FileUriConverter
{
    Uri toUri(File file);

    File toFile(Uri uri);
}
