package com.rendazo.fullmarketing.common.cache;

import com.rendazo.fullmarketing.common.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A key-value store kept on disk: each key is one file in getCacheDir() holding the serialized
 * value, so entries last across restarts.
 */
public abstract class BaseCache {
    protected abstract String getTAG();

    protected abstract String getCacheDir();

    /**
     * The stored value, or null when the key has none (or its file cannot be read).
     */
    public Object getCache(String key) {
        File file = getCacheFile(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            LogUtil.error(getTAG(), e);
            return null;
        }
    }

    /**
     * Stores a Serializable value under the key, replacing any earlier one. The value is written
     * to a temporary file first, so readers in other threads never see half a file.
     */
    public void putCache(String key, Object value) {
        File file = getCacheFile(key);
        File tmp = new File(file.getPath() + ".tmp");
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject((Serializable) value);
        } catch (IOException e) {
            LogUtil.error(getTAG(), e);
            return;
        }
        tmp.renameTo(file);
    }

    public void remove(String key) {
        getCacheFile(key).delete();
    }

    private File getCacheFile(String key) {
        return new File(getCacheDir(), key);
    }
}
