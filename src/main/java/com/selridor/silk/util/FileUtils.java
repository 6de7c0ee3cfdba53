/*
 * File helpers for hex encoding, recursive deletion, directory size, quiet closing and the MD5 of
 * a file's contents. getFileMd5 builds on toHex. deleteRecursively and getFolderSize walk a
 * directory tree the same way, recursing into each listFiles() entry. Read and close failures are
 * logged and reported through return values such as "" rather than thrown.
 */
package com.selridor.silk.util;

import android.support.annotation.NonNull;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 描述 : 文件工具类
 */
public final class FileUtils {

    @NonNull
    public static String toHex(final byte[] bytes) {
        // Each byte becomes two lowercase hex digits, and %x prints a byte as unsigned. For
        // example, {0x0f, -1} gives "0fff", and an empty array gives "".
        final StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // @formatter:off
            builder.append(String.format("%02x", b));
            // @formatter:on
        }
        return builder.toString();
    }

    public static void deleteRecursively(final File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Directories recurse into each child. A file that fails to delete is logged, not thrown.
        if (file.isDirectory()) {
            final File[] files = file.listFiles();
            for (File f : files) {
                deleteRecursively(f);
            }
        } else {
            // 文件 直接删除
            if (!file.delete()) {
                Logger.logWarn("failed to delete file: " + file);
            }
        }
    }

    public static void closeQuietly(final Closeable... closeables) {
        // A null or empty array returns at once, and null entries are skipped. A failure closing
        // one stream does not stop the others.
        if (closeables == null || closeables.length <= 0) {
            return;
        }
        for (Closeable closeable : closeables) {
            // @formatter:off
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                    // ignore close exception
                    Logger.logInfo("ignore closing IO exception = %s", e);
                }
            }
            // @formatter:on
        }
    }

    /**
     * Sums the byte lengths of the regular files under the path. A null or missing path counts as
     * 0.
     */
    public static long getFolderSize(final File f) {
        if (f == null) {
            return 0;
        }
        if (!f.exists()) {
            return 0;
        }

        long size = 0;
        // 用于调试
        Logger.logInfo("current file = " + f);
        if (f.isDirectory()) {
            final File[] files = f.listFiles();
            for (File file : files) {
                size += getFolderSize(file);
            }
        } else if (f.isFile()) {
            size = f.length();
        }

        return size;
    }

    @NonNull
    public static String getFileMd5(final File file) {
        // 如果文件不存在
        if (file == null || !file.exists()) {
            return "";
        }

        // try-with-resources closes the stream on every path, including failures.
        try (InputStream stream = new FileInputStream(file)) {
            final byte[] buffer = new byte[1024];
            final MessageDigest digest = MessageDigest.getInstance("md5");
            int numRead;
            // Reads 1024-byte chunks until read() returns -1 at end of file. The digest comes out
            // as 32 lowercase hex characters.
            while (true) {
                numRead = stream.read(buffer);
                if (numRead > 0) {
                    digest.update(buffer, 0, numRead);
                } else {
                    break;
                }
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            // 如果读取失败,返回空
            Logger.logDebug("failed to get File MD5 value ,file is" + file.getAbsolutePath() + " " + file.getName());
            // A file that cannot be read returns "", the same as a missing file.
            return "";
        }
    }
}
