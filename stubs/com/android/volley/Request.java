/*
 * Stand-in for Volley's Request, with only the members that com.android.volley.RequestQueue
 * calls; Volley's own Request needs Volley's RequestQueue, which that class would shadow.
 */
package com.android.volley;

public abstract class Request<T> implements Comparable<Request<T>> {

    private RequestQueue queue;
    private int sequence;
    private String marker;

    /** Sets the queue the request belongs to. */
    public void setRequestQueue(RequestQueue queue) {
        this.queue = queue;
    }

    /** Sets the sequence number. */
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /** Adds a marker to the request's log. */
    public void addMarker(String marker) {
        this.marker = marker;
    }

    /** The cache key. */
    public abstract String getCacheKey();

    /** Whether the response may be cached. */
    public abstract boolean shouldCache();

    /** Earlier requests come first. */
    @Override
    public int compareTo(Request<T> other) {
        // Orders by sequence only. Volley's Request compares priority first, then sequence.
        return sequence - other.sequence;
    }
}
