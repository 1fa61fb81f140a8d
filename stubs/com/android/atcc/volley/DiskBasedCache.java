/*
 * Unlike Volley's DiskBasedCache, headers are not stored, so get gives an empty header map, and
 * the folder has no size limit.
 */
package com.android.atcc.volley;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Replacement of the volley fork's core (not served): keeps each cached body in a file of the
 * given folder, named by the hash of its URL.
 */
public class DiskBasedCache implements Cache {
    private final File root;

    public DiskBasedCache(File root) {
        this.root = root;
    }

    private File fileFor(String key) {
        return new File(root, Integer.toHexString(key.hashCode()));
    }

    @Override
    public Entry get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            Entry entry = new Entry();
            entry.data = new byte[(int) file.length()];
            int read = 0;
            while (read < entry.data.length) {
                read += in.read(entry.data, read, entry.data.length - read);
            }
            entry.responseHeaders = new HashMap<>();
            return entry;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void put(String key, Entry entry) {
        root.mkdirs();
        try (OutputStream out = new FileOutputStream(fileFor(key))) {
            out.write(entry.data);
        } catch (IOException ignored) {
        }
    }
}
