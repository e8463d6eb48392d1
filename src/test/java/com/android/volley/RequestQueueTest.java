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

    static final class Get extends Request<String> {
        final String key;
        final boolean cacheable;

        Get(String key, boolean cacheable) {
            this.key = key;
            this.cacheable = cacheable;
        }

        @Override
        public String c() {
            return key;
        }

        @Override
        public boolean e() {
            return cacheable;
        }
    }

    @Test
    public void requestsAreNumberedAndStagedByCacheKey() {
        c_2 queue = new c_2();
        Request<String> first = queue.a(new Get("k", true));
        Request<String> same = queue.a(new Get("k", true));
        Request<String> other = queue.a(new Get("o", true));
        Request<String> network = queue.a(new Get("k", false));

        assertEquals(1, (int) ReflectionHelpers.getField(first, "sequence"));
        assertEquals(4, (int) ReflectionHelpers.getField(network, "sequence"));
        Collection<Request<?>> cacheQueue = ReflectionHelpers.getField(queue, "d");
        Collection<Request<?>> networkQueue = ReflectionHelpers.getField(queue, "e");
        Map<String, Queue<Request<?>>> staged = ReflectionHelpers.getField(queue, "b");
        Collection<Request<?>> current = ReflectionHelpers.getField(queue, "c");
        assertEquals(2, cacheQueue.size());
        assertTrue(cacheQueue.contains(first) && cacheQueue.contains(other));
        assertEquals(1, networkQueue.size());
        assertEquals(same, staged.get("k").peek());
        assertNull(staged.get("o"));
        assertEquals(4, current.size());
        // the cache queue orders by sequence number
        assertEquals(first, ((java.util.concurrent.PriorityBlockingQueue<Request<?>>) cacheQueue).peek());
    }
}
