/*
 * Gives file access where reads look first in the app's private internal storage and, if the file
 * is missing there, in a fixed subfolder of the bundled assets, while writes, deletes and path
 * lookups use internal storage only.
 */
package com.norsazo.cooper.infrastructure;

import android.content.Context;

import com.norsazo.base.FileSystemAccess;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This implementation of the {@link FileSystemAccess} interface falls back to the assets folder whenever it cannot find
 * a file in the regular internal storage.
 */
public class AndroidAssetsAccessor implements FileSystemAccess {

    private String assetsSubfolder;

    private Context context;

    public AndroidAssetsAccessor(Context context, String assetsSubfolder) {
        // The prefix is joined to file names by plain concatenation, so it needs a trailing
        // separator; a null argument fails here with a NullPointerException.
        if (!assetsSubfolder.endsWith("\\") && !assetsSubfolder.endsWith("/")) {
            throw new IllegalArgumentException("Argument assetsSubfolder must end with a slash.");
        }

        this.assetsSubfolder = assetsSubfolder;
        this.context = context;
    }

    @Override
    public InputStream openFileInput(String filename) throws IOException {
        try {
            return context.openFileInput(filename);
        } catch (FileNotFoundException ex) {
            String assetsPath = assetsSubfolder + filename;
            return context.getAssets().open(assetsPath);
        }
    }

    @Override
    public OutputStream openFileOutput(String filename) throws IOException {
        return context.openFileOutput(filename, 0); // MODE_PRIVATE
    }

    @Override
    public boolean deleteFile(String filename) {
        // Removes only the internal copy, so a later read of the same name falls back to the
        // bundled asset again.
        return context.deleteFile(filename);
    }

    @Override
    public File getFileStreamPath(String filename) {
        return context.getFileStreamPath(filename);
    }

}
