/*
 * Decodes sticker frames on one worker loop and shares them between views, keyed by file path.
 * Views call enqueue with a FrameRequest. run() takes requests in order and, for each one,
 * acquires a small window of frames around the requested index and releases the sticker's other
 * frames. Owners are tracked by sticker id on CachedBitmap, so one decoded bitmap serves several
 * stickers. The cache map and the pending list each have their own monitor, and decoding runs
 * outside both.
 */
package com.prilaren.xefx.view.fxsticker;

import android.graphics.Bitmap;

import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.xefx.util.ThreadUtil;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BitmapCache implements Runnable {

    /**
     * Maps each path to its shared bitmap; every access holds this map's monitor.
     */
    private final Map<String, CachedBitmap> cache;
    /**
     * Holds at most one request per sticker id, because enqueue merges them. It is also the
     * monitor the worker waits on.
     */
    private final List<FrameRequest> pending;
    private static BitmapCache instance;
    private boolean running = false;

    private BitmapCache() {
        cache = new HashMap<>();
        pending = new LinkedList<>();
    }

    /**
     * The first call creates the instance and also starts its worker loop.
     */
    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance != null) return instance;
                instance = new BitmapCache();
                instance.startThread();
            }
        }
        return instance;
    }

    @Override
    public void run() {
        // Waits while the queue is empty, then drains it in the inner loop. It comes back here
        // once the queue is empty or a request has no frames.
        while (running) {
            synchronized (pending) {
                if (pending.size() == 0) {
                    try {
                        pending.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            while (running) {
                FrameRequest request = null;
                synchronized (pending) {
                    if (pending.size() > 0) {
                        request = pending.get(0);
                        pending.remove(0);
                    }
                }
                if (request == null || request.frames == null) break;
                int frameIndex;
                List<String> frames = request.frames;
                // enqueue can overwrite this request's fields under the same monitor, so the index
                // is read under it too.
                synchronized (request) {
                    frameIndex = request.frameIndex;
                }
                // 保留前一帧到后两帧，其余释放
                int t = (frameIndex - 1 + frames.size()) % frames.size();
                int b = (frameIndex + 2) % frames.size();
                int index = 0;
                for (String path : frames) {
                    if (t == b || (t > b && (index >= t || index <= b))
                            || (t < b && index >= t && index <= b)) {
                        acquire(request.stickerId, path, request.decodeFlag);
                    } else {
                        release(request.stickerId, path);
                    }
                    index += 1;
                }
            }
        }
    }

    /**
     * removeOwner recycles the bitmap once no owners remain. getBitmap then returns null, so the
     * entry is dropped here.
     */
    public void release(int stickerId, String path) {
        synchronized (cache) {
            CachedBitmap cb = cache.get(path);
            if (cb == null) return;
            synchronized (cb) {
                cb.removeOwner(stickerId);
                if (cb.getBitmap() == null) {
                    cache.remove(path);
                }
            }
        }
    }

    public void acquire(int stickerId, String path, int decodeFlag) {
        synchronized (cache) {
            CachedBitmap cb = cache.get(path);
            if (cb != null) {
                synchronized (cb) {
                    cb.addOwner(stickerId);
                }
                return;
            }
        }
        // 耗时较长
        Bitmap bitmap = null;
        try {
            bitmap = EncryptShaderUtil.instance.getImageFromFullPath(path, decodeFlag);
        } catch (OutOfMemoryError e) {
        }
        if (bitmap != null) {
            CachedBitmap cb = CachedBitmap.obtain(bitmap);
            synchronized (cb) {
                cb.addOwner(stickerId);
                cb.path = path;
            }
            synchronized (cache) {
                cache.put(path, cb);
            }
        }
    }

    /**
     * If this sticker already has a queued request, that request is overwritten in place, so only
     * the latest index gets processed. notify is sent only when a new entry joins the queue.
     */
    public void enqueue(FrameRequest request) {
        synchronized (pending) {
            // 根据stickerId检查已保存的请求
            for (FrameRequest fr : pending) {
                if (fr.stickerId == request.stickerId) {
                    synchronized (fr) {
                        fr.copy(request);
                    }
                    return;
                }
            }
            pending.add(request);
            pending.notify();
        }
    }


    public CachedBitmap get(String key) {
        if (key == null) return null;
        synchronized (cache) {
            return cache.get(key);
        }
    }

    /**
     * Removes one owner from each listed path and drops any entry left with no owner.
     */
    public void releaseAll(Integer stickerId, List<String> keys) {
        if (keys == null || keys.size() == 0) return;
        synchronized (cache) {
            for (String key : keys) {
                CachedBitmap cb = cache.get(key);
                if (cb != null) {
                    cb.removeOwner(stickerId);
                    if (!cb.hasOwners()) {
                        cache.remove(key);
                    }
                }
            }
        }
    }

    /**
     * For every cached path, removes each listed id, then drops the entry if no owner is left.
     */
    public void releaseOwners(List<Integer> ids) {
        if (ids == null) return;
        synchronized (cache) {
            Set<String> keys = new LinkedHashSet<>(cache.keySet());
            for (String key : keys) {
                CachedBitmap cb = cache.get(key);
                if (cb == null) continue;
                for (int id : ids) {
                    if (cb.hasOwner(id)) {
                        cb.removeOwner(id);
                    }
                }
                if (!cb.hasOwners()) {
                    cache.remove(key);
                }
            }
        }
    }

    /**
     * Any entry this sticker owns is cleared and removed outright, even if other stickers also own
     * it.
     */
    public void releaseOwner(int stickerId) {
        synchronized (cache) {
            Set<String> keys = new LinkedHashSet<>(cache.keySet());
            for (String key : keys) {
                CachedBitmap cb = cache.get(key);
                if (cb == null) continue;
                if (cb.hasOwner(stickerId)) {
                    cb.clear();
                    cache.remove(key);
                }
            }
        }
    }

    /**
     * Recycles and removes every entry, then asks the VM for a collection.
     */
    public void clearAll() {
        synchronized (cache) {
            Set<String> keys = new LinkedHashSet<>(cache.keySet());
            for (String key : keys) {
                CachedBitmap cb = cache.remove(key);
                if (cb == null) continue;
                cb.clear();
            }
        }
        System.gc();
    }

    /**
     * running must be true before the loop is handed off, because run() exits at once while it is
     * false.
     */
    private void startThread() {
        if (running) return;
        running = true;
        ThreadUtil.runBackground(this);
    }

    /**
     * Drops only queued requests; a request the worker has already taken still runs.
     */
    public void clearPending() {
        synchronized (pending) {
            pending.clear();
        }
    }
}
