/*
 * Copies byte and character streams in chunks of 4096 elements and closes streams while discarding
 * close errors. readAll gathers a whole stream into memory and leaves it open. The two ioAndClose
 * overloads copy until end of stream, flush the target, and close both ends in a finally block, so
 * the ends are closed even when the copy throws.
 */
package com.dortafen.childay.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * IO工具
 */
public class IoUtil {

    private static final int BUF_LEN = 4096;

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[BUF_LEN];
        int len;
        // read returns -1 only at end of stream, and a count of zero simply loops again. Only len
        // bytes are written, because the last read may fill the buffer only partly.
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * 复制到流结束, 然后关闭两端
     */
    public static void ioAndClose(InputStream in, OutputStream out) throws IOException {
        try {
            copy(in, out);
            // The flush sits inside the try, so a flush failure still reaches the caller. Errors
            // from closing afterwards are swallowed.
            out.flush();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static void ioAndClose(Reader in, Writer out) throws IOException {
        try {
            char[] buf = new char[BUF_LEN];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }
}
