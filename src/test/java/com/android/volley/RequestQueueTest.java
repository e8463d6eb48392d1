/*
 * Adds four requests to a RequestQueue and reads its private collections by reflection to check
 * numbering and routing. A cacheable request goes to the cache queue unless one with the same
 * cache key is already there, in which case it waits under that key; a non-cacheable one goes to
 * the network queue.
 */
package com.android.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collection;
import java.util.Map;
import java.util.Queue;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class RequestQueueTest {

    /**
     * Minimal request whose cache key and cacheability are set per instance, so routing can be
     * driven from the test.
     */
    static final class Get extends Request<String> {
        final String key;
        final boolean cacheable;

        Get(String key, boolean cacheable) {
            this.key = key;
            this.cacheable = cacheable;
        }

        @Override
        public String getCacheKey() {
            return key;
        }

        @Override
        public boolean shouldCache() {
            return cacheable;
        }
    }

    @Test
    public void requestsAreNumberedAndStagedByCacheKey() {
        RequestQueue queue = new RequestQueue();
        // first and other have distinct keys; same repeats key k while first is in flight; network
        // opts out of caching.
        Request<String> first = queue.add(new Get("k", true));
        Request<String> same = queue.add(new Get("k", true));
        Request<String> other = queue.add(new Get("o", true));
        Request<String> network = queue.add(new Get("k", false));

        // Numbers start at 1 and rise by one per add, so the fourth request gets 4.
        assertEquals(1, (int) ReflectionHelpers.getField(first, "sequence"));
        assertEquals(4, (int) ReflectionHelpers.getField(network, "sequence"));
        Collection<Request<?>> cacheQueue = ReflectionHelpers.getField(queue, "mCacheQueue");
        Collection<Request<?>> networkQueue = ReflectionHelpers.getField(queue, "mNetworkQueue");
        Map<String, Queue<Request<?>>> staged = ReflectionHelpers.getField(queue, "mWaitingRequests");
        Collection<Request<?>> current = ReflectionHelpers.getField(queue, "mCurrentRequests");
        assertEquals(2, cacheQueue.size());
        assertTrue(cacheQueue.contains(first) && cacheQueue.contains(other));
        assertEquals(1, networkQueue.size());
        assertEquals(same, staged.get("k").peek());
        // Only a repeated key gets a waiting entry, so o has none.
        assertNull(staged.get("o"));
        // All four count as current, including the one that is only waiting.
        assertEquals(4, current.size());
        // the cache queue orders by sequence number
        assertEquals(first, ((java.util.concurrent.PriorityBlockingQueue<Request<?>>) cacheQueue).peek());
    }
}
