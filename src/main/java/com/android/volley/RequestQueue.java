/*
 * Routes added requests into processing queues. add records each request in a shared in-progress
 * set and numbers it from an atomic counter. Uncached requests go to the network queue; cacheable
 * ones go to the cache queue unless their cache key is already queued, in which case they wait in
 * a per-key list.
 */
package com.android.volley;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求队列。维护缓存队列、网络队列、等待中的请求以及当前正在处理中的请求。
 *
 * 当通过[add]方法添加新的请求时，这个请求首先会被添加到当前正在处理中的请求的集合中；然后，如果请求可以被缓存，
 * 就添加到缓存队列中（若已有相同缓存key的请求，则暂存等待），反之，就添加到网络队列中。
 */
public class RequestQueue {

    /**
     * 缓存请求的队列.
     */
    private PriorityBlockingQueue<Request<?>> mCacheQueue = new PriorityBlockingQueue<Request<?>>();

    /**
     * 需要进行网络请求的队列.
     */
    private PriorityBlockingQueue<Request<?>> mNetworkQueue = new PriorityBlockingQueue<Request<?>>();

    /**
     * 按缓存key暂存的等待中的请求.
     */
    private Map<String, Queue<Request<?>>> mWaitingRequests = new HashMap<String, Queue<Request<?>>>();

    /**
     * 保存当前所有正在处理中的请求.
     */
    private Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();

    /**
     * 保证每一个请求都带有顺序号.
     */
    private AtomicInteger mSequenceGenerator = new AtomicInteger();


    /**
     * 获取下一个可用的顺序号.
     */
    public int getSequenceNumber() {
        // incrementAndGet returns the updated value, so numbering starts at 1 and concurrent
        // callers get distinct numbers.
        return mSequenceGenerator.incrementAndGet();
    }

    /**
     * 添加一个请求。可缓存的请求如果已有相同缓存key的请求在处理，
     * 则暂存到该key对应的等待队列中，否则加入缓存队列。
     */
    public <T> Request<T> add(Request<T> request) {
        // 标记这个请求所属的请求队列
        request.setRequestQueue(this);
        // HashSet is not thread-safe, so each add locks on the set itself.
        synchronized (mCurrentRequests) {
            //保存到当前处理中的请求集合中
            mCurrentRequests.add(request);
        }
        // 设置请求的顺序号
        request.setSequence(getSequenceNumber());
        //标记请求已被添加
        request.addMarker("add-to-queue");

        // 如果不需要缓存，那么，就在网络队列上进行添加
        if (!request.shouldCache()) {
            mNetworkQueue.add(request);
            return request;
        }

        //虽然支持缓存，但是还需要判断是否已经存在相同缓存key的请求。
        //如果存在的话，则将这个请求添加到该key的等待队列中。
        synchronized (mWaitingRequests) {
            String cacheKey = request.getCacheKey();
            // E.g. the first add of key k maps k to null and queues it; the second finds null and
            // starts a LinkedList holding itself; a third is appended to that list.
            if (mWaitingRequests.containsKey(cacheKey)) {
                Queue<Request<?>> stagedRequests = mWaitingRequests.get(cacheKey);
                if (stagedRequests == null) {
                    stagedRequests = new LinkedList<Request<?>>();
                }
                stagedRequests.add(request);
                mWaitingRequests.put(cacheKey, stagedRequests);
            } else {
                // Null marks the key as taken without allocating a list until a second request
                // with that key arrives.
                mWaitingRequests.put(cacheKey, null);
                mCacheQueue.add(request);
            }
        }

        return request;
    }

}
