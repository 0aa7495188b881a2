/*
 * Single-method callback interface; implementers receive one int type through clear.
 */
package com.ellatec.listener;

public interface ClearListener {
    public void clear(int type);
}
