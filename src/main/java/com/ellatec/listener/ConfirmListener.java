/*
 * Callback that reports a list position together with a boolean confirm flag.
 */
package com.ellatec.listener;

public interface ConfirmListener {
    public void confirm(int position, boolean confirm);
}
