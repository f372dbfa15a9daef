/*
 * Declares path-based read, write, delete and file-lookup operations, which JsonFileAccess uses
 * for every JSON file.
 */
package com.norsazo.base;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Mockable file system access API.
 */
public interface FileSystemAccess {

    InputStream openFileInput(String path) throws IOException;

    OutputStream openFileOutput(String path) throws IOException;

    /**
     * Reports failure through the boolean result instead of throwing.
     */
    boolean deleteFile(String path);

    File getFileStreamPath(String path);
}
