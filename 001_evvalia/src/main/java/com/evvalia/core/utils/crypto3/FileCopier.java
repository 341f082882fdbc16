/*
 * Copies a file to another file, or writes an input stream to a file, and reports failure by
 * returning false or printing the error instead of throwing.
 */
package com.evvalia.core.utils.crypto3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import org.jetbrains.annotations.NotNull;

public class FileCopier {
    /**
     * Copies a file to a destination.
     */
    public static boolean copyFile(@NotNull File source, @NotNull File destination) {
        if (!source.exists()) {
            return false;
        }
        FileChannel in = null;
        FileChannel out = null;
        try {
            // transferTo may move fewer bytes than asked, so the loop advances by the count it
            // actually returns, 10 MiB at most per call; an empty source skips the loop and leaves
            // an empty destination.
            long chunk = 10 * 1024 * 1024;
            long size;

            long i = 0;
            in = new FileInputStream(source).getChannel();
            out = new FileOutputStream(destination).getChannel();
            size = in.size();

            while (i < size) {
                i += in.transferTo(i, chunk, out);
            }
        } catch (IOException e) {
            return false;
        } finally {
            // A return inside finally replaces the earlier result, so a failed close yields false
            // even when the copy itself finished.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                return false;
            }
        }

        return true;
    }

    /**
     * Writes an inputStream to a file and closes the stream.
     */
    public static void writeStream(File file, InputStream inputStream) {
        // A null stream returns before the output file is opened, so no file is created.
        if (inputStream == null) {
            return;
        }
        try (InputStream in = inputStream;
             FileOutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int read;
            // The loop ends when read returns -1 at end of stream, or when it returns 0.
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.close();
            inputStream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
