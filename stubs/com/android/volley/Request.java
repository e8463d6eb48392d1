/*
 * Stand-in for Volley's Request under the obfuscated names that com.android.volley.c_2 calls;
 * Volley under these names is not served by any registry. Only the members c_2 calls.
 */
package com.android.volley;

public abstract class Request<T> implements Comparable<Request<T>> {

    private c_2 queue;
    private int sequence;
    private String marker;

    /** Sets the queue the request belongs to. */
    public void a(c_2 queue) {
        this.queue = queue;
    }

    /** Sets the sequence number. */
    public void a(int sequence) {
        this.sequence = sequence;
    }

    /** Adds a marker to the request's log. */
    public void a(String marker) {
        this.marker = marker;
    }

    /** The cache key. */
    public abstract String c();

    /** Whether the response may be cached. */
    public abstract boolean e();

    /** Earlier requests come first. */
    @Override
    public int compareTo(Request<T> other) {
        return sequence - other.sequence;
    }
}
