/*
 * LinkedList subclass holding a public capacity set by its constructor. Its equals, hashCode and
 * add methods are implemented in native code, so their behaviour, including any use of capacity,
 * is not defined in Java.
 */
package com.pingan.ai.face.common;

import android.support.annotation.Keep;

import java.util.LinkedList;

@Keep
public class FixedLinkedList<T> extends LinkedList<T> {
    @Keep
    public static final long serialVersionUID = 3292612616231532364L;

    @Keep
    public int capacity;

    public FixedLinkedList(int capacity) {
        this.capacity = capacity;
    }

    @Keep
    @Override
    public native boolean equals(Object o);

    @Keep
    @Override
    public native int hashCode();

    @Keep
    @Override
    public native boolean add(T e);

}
