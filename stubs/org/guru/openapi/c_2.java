/*
 * Stand-in for org.guru.openapi.c_2, the Guru SDK's session context (outside code that no registry
 * serves).
 */
package org.guru.openapi;

public abstract class c_2 {

    protected abstract void a(String s);
}
