/*
 * Reads a whole file into one string, always decoding it as UTF-8.
 */
package app.io;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/**
 * Whole-file text reads.
 */
public class FileBase {
    public static String readText(File file) {
        return FilesKt.readText(file, Charsets.UTF_8);
    }
}
