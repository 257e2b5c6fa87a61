package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;

/**
 * Parameters of one request as text. Entities are pooled: obtain one from a Bundle, and the
 * request recycles it when it is done (NetRequestMessage does this).
 */
public class RequestEntity extends HashMap<String, String> {

    private static final int MAX_POOL_SIZE = 8;
    /**
     * Shared by all threads and guarded by synchronising on the pool itself.
     */
    private static final Deque<RequestEntity> pool = new ArrayDeque<>(MAX_POOL_SIZE);

    private RequestEntity() {
        super(16);
    }

    /**
     * An entity holding every non-null value of the bundle as text.
     */
    public static RequestEntity obtain(Bundle bundle) {
        RequestEntity entity;
        synchronized (pool) {
            entity = pool.poll();
        }
        // Pooled entities are always empty, because recycle clears them first.
        if (entity == null) {
            entity = new RequestEntity();
        }
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    // Values are stored as their text form: an int 5 gives "5". Null values are
                    // left out.
                    entity.put(key, String.valueOf(value));
                }
            }
        }
        return entity;
    }

    /**
     * Clears the entity and returns it to the pool; it must not be used afterwards.
     */
    public void recycle() {
        // Cleared outside the lock, so no other thread may still be using this entity.
        clear();
        synchronized (pool) {
            // At most 8 are kept; further entities are left to the garbage collector.
            if (pool.size() >= MAX_POOL_SIZE) {
                return;
            }
            // By identity: empty entities are all equal as maps.
            for (RequestEntity pooled : pool) {
                if (pooled == this) {
                    return;
                }
            }
            // push adds at the front where poll takes, so the most recently recycled entity is
            // reused first.
            pool.push(this);
        }
    }
}
