/*
 * A mutable holder for two untyped values; the no-argument constructor leaves both fields null.
 */
package com.koushikdutta.rommanager;

public class Pair {
    public Object first;
    public Object second;

    public Pair() {
        super();
    }

    public Pair(Object object, Object object2) {
        super();
        this.first = object;
        this.second = object2;
    }
}
