/*
 * Appends a string to a file in a given charset, optionally forcing it to disk, and turns IO
 * failures into unchecked exceptions.
 */
package app.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

/**
 * Appends text to a file, creating it when missing.
 */
final class FileWriter {
    /**
     * fsync Boolean.TRUE forces the text to the disk before returning.
     */
    static void writeText(File file, String text, Charset charset, int bufferSize, Object fsync) {
        try (FileOutputStream out = new FileOutputStream(file, true);
             BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, charset), bufferSize)) {
            writer.write(text);
            // The flush must come before sync, because text still in the writer's buffer is not
            // yet in the file descriptor.
            writer.flush();
            // Only Boolean.TRUE syncs; null or any other object skips it.
            if (Boolean.TRUE.equals(fsync)) {
                out.getFD().sync();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
