/*
 * Wraps one decoded bitmap together with the set of sticker ids using it, and reuses wrapper
 * objects through a small static pool. When removeOwner takes away the last owner, the bitmap is
 * recycled and the wrapper returns to the pool for obtain to reuse. clear recycles the bitmap but
 * does not pool the wrapper.
 */
package com.prilaren.xefx.view.fxsticker;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 主要作用是应用于多个StickerView，同一个资源维持一个Bitmap，添加不同的Owner来管理生命周期
 */
public class CachedBitmap {
    /**
     * obtain takes from the end. returnToPool adds while the pool holds ten or fewer, so it tops
     * out at eleven.
     */
    private static final List<CachedBitmap> pool = new ArrayList<>(10);
    /**
     * Because this is a set, adding the same id twice has no effect.
     */
    private Set<Integer> owners = new LinkedHashSet<>();

    public static CachedBitmap obtain(Bitmap bitmap) {
        synchronized (pool) {
            CachedBitmap b = null;
            if (pool.size() > 0) {
                b = pool.get(pool.size() - 1);
                pool.remove(pool.size() - 1);
            }
            if (b == null) {
                b = new CachedBitmap();
            }
            // A wrapper reused from the pool already has a null path and an empty owner set, both
            // left by removeOwner.
            b.bitmap = bitmap;
            return b;
        }
    }

    private Bitmap bitmap;
    public String path;

    private CachedBitmap() {

    }

    public void addOwner(Integer owner) {
        owners.add(owner);
    }

    public synchronized void removeOwner(Integer owner) {
        owners.remove(owner);
        if (owners.size() == 0) {
            if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
            bitmap = null;
            this.path = null;
            returnToPool();
        }
    }

    public synchronized void clear() {
        owners.clear();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        this.path = null;
        bitmap = null;
    }

    public synchronized boolean hasOwner(int owner) {
        for (Integer o : owners) {
            if (o.equals(owner)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean hasOwners() {
        return owners != null && owners.size() > 0;
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    private void returnToPool() {
        synchronized (pool) {
            if (pool.size() > 10) {
                return;
            }
            if (!pool.contains(this)) {
                pool.add(this);
            }
        }
    }
}
