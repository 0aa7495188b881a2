/*
 * Single-method callback that passes an int type to its pause method.
 */
package com.ellatec.listener;

public interface TreatPauseListener {
    public void pause(int type);
}
