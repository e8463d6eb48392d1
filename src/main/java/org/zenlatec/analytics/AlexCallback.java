package org.zenlatec.analytics;

/**
 * Callback type that an app hands to {@link Alex#initWithCallback}; the SDK calls none of its
 * members.
 */
public interface AlexCallback {
}
