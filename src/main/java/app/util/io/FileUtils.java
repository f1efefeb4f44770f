/*
 * Static pass-through helpers: reading and writing whole files delegate to FileIo, and existence
 * checks to FileSystemBase, adding no logic of their own.
 */
package app.util.io;

import java.io.File;
import java.io.IOException;

public abstract class FileUtils extends FileSystemBase {
    public static byte[] readBytes(File file) throws IOException {
        return FileIo.readBytes(file);
    }

    public static void writeBytes(File file, byte[] bytes) throws IOException {
        FileIo.writeBytes(file, bytes);
    }

    public static boolean fileExists(File file) {
        return FileSystemBase.fileExists(file);
    }
}
