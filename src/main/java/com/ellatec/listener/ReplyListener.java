/*
 * Single-method callback that hands the implementer a reply content string.
 */
package com.ellatec.listener;

public interface ReplyListener {
    public void replyListener(String content);
}
