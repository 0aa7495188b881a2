/*
 * Single-method callback that hands an int command code to its implementer.
 */
package com.ellatec.listener;

public interface HintListener {
    public void hintlistener(int cmd);
}
