/*
 * Stores Serializable values on disk through Java object streams, one file per key named by the
 * key's hashCode, with an expiry in milliseconds written ahead of the value. Reads check that
 * expiry and delete expired or unreadable files, so a miss and a failure both come back as null,
 * or as "" through getString. The single instance is made lazily under the class lock.
 */
package com.ixbetec.creatorpkg.component;

import android.content.Context;

import com.ixbetec.creatorpkg.app.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 磁盘缓存，每个key一个文件(AppConfig.cacheDir下)，文件里先存过期时间(0为不过期)再存值
 */
public class CacheManager {

    private static CacheManager instance;

    public synchronized static CacheManager getInstance(Context ctx) {
        if (instance == null)
            instance = new CacheManager();
        return instance;
    }

    private CacheManager() {
    }

    /**
     * @return 缓存的字符串，无缓存或已过期时为""，不会为null
     */
    public String getString(String key) {
        Object value = getAsObject(key);
        return value instanceof String ? (String) value : "";
    }

    /**
     * @return 缓存的对象，无缓存或已过期时为null
     */
    public Object getAsObject(String key) {
        File file = getFile(key);
        if (!file.exists())
            return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            long expiry = in.readLong();
            // Zero means no expiry; otherwise the value lives while now is before expiry, so a put
            // at T for 60 s is readable until T+59999 ms.
            if (expiry == 0 || System.currentTimeMillis() < expiry)
                return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on expiry and on any read failure, so the stale or broken file is removed.
        file.delete();
        return null;
    }

    public void put(String key, String value) {
        put(key, (Serializable) value, 0);
    }

    public void put(String key, String value, int saveTimeSeconds) {
        // The cast picks the Serializable overload; without it this method would call itself
        // forever.
        put(key, (Serializable) value, saveTimeSeconds);
    }

    public void put(String key, Serializable value) {
        put(key, value, 0);
    }

    /**
     * @param saveTimeSeconds 保存的秒数，0为不过期
     */
    public void put(String key, Serializable value, int saveTimeSeconds) {
        File file = getFile(key);
        file.getParentFile().mkdirs();
        // 1000L keeps the product in long arithmetic; zero or negative seconds both store 0,
        // meaning no expiry.
        long expiry = saveTimeSeconds > 0 ? System.currentTimeMillis() + saveTimeSeconds * 1000L : 0;
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeLong(expiry);
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File getFile(String key) {
        return new File(AppConfig.cacheDir, String.valueOf(key.hashCode()));
    }
}
