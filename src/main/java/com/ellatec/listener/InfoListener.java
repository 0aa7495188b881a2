/*
 * Callback that passes an int type together with an information string.
 */
package com.ellatec.listener;

public interface InfoListener {
    public void infotype(int type, String info);
}
