package fileio;

import java.io.File;
import java.io.IOException;

import app.util.io.FileUtils;

/** The whole content of a file. */
public class ByteFiles {

    public static byte[] toByteArray(File file) throws IOException {
        return FileUtils.readBytes(file);
    }
}
