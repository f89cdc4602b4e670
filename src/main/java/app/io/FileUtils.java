/*
 * Static entry points that pass text writes on to FileWriter and text reads on to FileBase, adding
 * no logic of their own.
 */
package app.io;

import java.io.File;
import java.nio.charset.Charset;

public final class FileUtils extends FileBase {
    public static void writeText(File file, String text, Charset charset, int bufferSize, Object fsync) {
        FileWriter.writeText(file, text, charset, bufferSize, fsync);
    }

    public static String readText(File file) {
        return FileBase.readText(file);
    }
}
