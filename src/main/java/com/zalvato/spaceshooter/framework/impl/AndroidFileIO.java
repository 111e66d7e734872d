/*
 * Resolves each name to a file in Context.getFilesDir, which is fixed at construction, and opens
 * plain file streams on it.
 */
package com.zalvato.spaceshooter.framework.impl;

import android.content.Context;

import com.zalvato.spaceshooter.framework.FileIO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files in the app's private files folder.
 */
public class AndroidFileIO implements FileIO {
	final File folder;

	public AndroidFileIO(Context context) {
		this.folder = context.getFilesDir();
	}

	@Override
	public InputStream readFile(String fileName) throws IOException {
		// A missing file throws FileNotFoundException, which is an IOException.
		return new FileInputStream(new File(folder, fileName));
	}

	@Override
	public OutputStream writeFile(String fileName) throws IOException {
		// Opening for writing truncates an existing file and creates a missing one.
		return new FileOutputStream(new File(folder, fileName));
	}
}
