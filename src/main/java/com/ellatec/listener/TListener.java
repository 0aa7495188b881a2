/*
 * Generic callback that passes an int type with a value of type T.
 */
package com.ellatec.listener;

public interface TListener<T> {
    public void tListener(int type, T t);
}
