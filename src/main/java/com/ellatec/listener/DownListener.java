/*
 * Download callbacks for start, integer percent progress, and finished status with a file path.
 */
package com.ellatec.listener;

public interface DownListener {
    public void downprogress(long downId, int progress);

    public void sendDownStatus(int position, long downId, String path);

    public void startDown(int position, long downId);
}
