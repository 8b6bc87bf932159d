package com.prilaren.xefx.util.glide;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;

import java.util.Map;

/**
 * Glide url whose equality check skips the User-Agent header.
 */
public class GlideCacheUrl extends GlideUrl {

    /**
     * Zero means not yet computed, so a hash that really is zero is recomputed on every call.
     */
    private int cachedHash;

    public GlideCacheUrl(String url, Headers headers) {
        super(url, headers);
    }

    @Override
    public boolean equals(Object o) {
        // Accepts any GlideUrl, not only this class. Objects are equal when the cache keys match
        // and headersDiffer finds no difference.
        return o instanceof GlideUrl
                && getCacheKey().equals(((GlideUrl) o).getCacheKey())
                && !headersDiffer(getHeaders(), ((GlideUrl) o).getHeaders());
    }

    @Override
    public int hashCode() {
        if (cachedHash == 0) {
            // Starts from the cache key's hash, then folds in each non-null header value other than
            // User-Agent as 31 * hash + valueHash, in keySet order.
            cachedHash = getCacheKey().hashCode();
            if (getHeaders() != null) {
                for (String key : getHeaders().keySet()) {
                    if (!key.equals("User-Agent") && getHeaders().get(key) != null) {
                        cachedHash = 31 * cachedHash + getHeaders().get(key).hashCode();
                    }
                }
            }
        }
        return cachedHash;
    }

    // Maps of different sizes are treated as different; User-Agent values are ignored.
    private boolean headersDiffer(Map<String, String> srcHeaders, Map<String, String> otherHeaders) {
        if (srcHeaders == null || otherHeaders == null) {
            // Two null maps match. A single null map differs.
            return !(srcHeaders == null && otherHeaders == null);
        }
        if (srcHeaders.size() != otherHeaders.size()) {
            return true;
        }

        for (Map.Entry<String, String> entry : srcHeaders.entrySet()) {
            if (entry.getKey().equals("User-Agent")) {
                continue;
            }
            // A null value and a missing key both read as "", so the two compare as equal.
            String srcValue = entry.getValue() == null ? "" : entry.getValue();
            String otherValue = otherHeaders.get(entry.getKey()) == null ? "" : otherHeaders.get(entry.getKey());
            if (!srcValue.equals(otherValue)) {
                return true;
            }
        }

        return false;
    }
}
