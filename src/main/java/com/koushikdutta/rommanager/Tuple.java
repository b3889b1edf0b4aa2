package com.koushikdutta.rommanager;

/**
 * A Pair whose two values have names for their types.
 */
public class Tuple<T1, T2> extends Pair {
}
