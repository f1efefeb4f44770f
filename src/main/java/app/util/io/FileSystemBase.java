package app.util.io;

import java.io.File;

/** Questions about the file system. */
public abstract class FileSystemBase {

    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }
}
