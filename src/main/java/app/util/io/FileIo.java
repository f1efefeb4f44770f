/*
 * Thin wrappers over java.nio.file.Files that read or write a whole file at once; writeBytes
 * creates or truncates the target.
 */
package app.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Reads and writes whole files. */
public class FileIo {

    public static byte[] readBytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public static void writeBytes(File file, byte[] bytes) throws IOException {
        Files.write(file.toPath(), bytes);
    }
}
