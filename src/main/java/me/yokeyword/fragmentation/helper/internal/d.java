/*
 * Declares a single no-argument method a that returns nothing.
 */
package me.yokeyword.fragmentation.helper.internal;

public interface d {
    void a();
}
