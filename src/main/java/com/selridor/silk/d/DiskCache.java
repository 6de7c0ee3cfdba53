/*
 * Stores string values as UTF-8 files named by key in a folder under the app's cache directory,
 * behind a lazily created singleton. getString and putString are synchronized on the instance, so
 * it never reads a key while writing one. Failures are logged and swallowed: reads return null and
 * writes leave no new value.
 */
package com.selridor.silk.d;

import android.content.Context;

import com.selridor.silk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * String values by key, each kept as a file in the cache folder "disk_cache".
 */
public final class DiskCache {
    private static DiskCache instance;
    private final File cacheDir;

    private DiskCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "disk_cache");
    }

    public static synchronized DiskCache getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so holding the singleton
            // does not keep an activity alive.
            instance = new DiskCache(context.getApplicationContext());
        }
        return instance;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /**
     * The stored value, or null when the key has none or it cannot be read.
     */
    public synchronized String getString(String key) {
        File file = new File(cacheDir, key);
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream stream = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.logError("fail to read disk cache, key = %s, error = %s", key, e);
            return null;
        }
    }

    public synchronized void putString(String key, String value) {
        // mkdirs creates the folder on the first write and does nothing once it exists. Its result
        // is not checked, so a failure surfaces as the open error below.
        cacheDir.mkdirs();
        // FileOutputStream truncates an existing file, so a put replaces the earlier value
        // completely.
        try (FileOutputStream stream = new FileOutputStream(new File(cacheDir, key))) {
            stream.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.logError("fail to write disk cache, key = %s, error = %s", key, e);
        }
    }
}
