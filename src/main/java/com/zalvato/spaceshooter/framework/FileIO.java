/*
 * Opens streams by bare file name; the caller closes each stream it gets.
 */
package com.zalvato.spaceshooter.framework;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files in the app's own storage.
 */
public interface FileIO {
	public InputStream readFile(String fileName) throws IOException;

	public OutputStream writeFile(String fileName) throws IOException;
}
