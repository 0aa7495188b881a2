/*
 * Callback that passes a boolean rating state and a float rating value.
 */
package com.ellatec.listener;

public interface RatingListener {
    public void ratingListener(boolean ratingState, float rating);
}
