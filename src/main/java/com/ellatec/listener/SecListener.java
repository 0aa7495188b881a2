/*
 * Single-method callback that delivers a boolean isSec flag through isOpen.
 */
package com.ellatec.listener;

public interface SecListener {
    public void isOpen(boolean isSec);
}
