package com.selridor.silk.d;

import android.content.Context;

import com.selridor.silk.util.FileUtils;
import com.selridor.silk.util.Logger;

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
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                read += stream.read(bytes, read, bytes.length - read);
            }
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.logError("fail to read disk cache, key = %s, error = %s", key, e);
            return null;
        }
    }

    public synchronized void putString(String key, String value) {
        cacheDir.mkdirs();
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(new File(cacheDir, key));
            stream.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.logError("fail to write disk cache, key = %s, error = %s", key, e);
        } finally {
            FileUtils.closeQuietly(stream);
        }
    }
}
