package com.elsanor.mobifitnessdemo.utils.iterables;

import java.util.Iterator;

public class Iterables {

    /**
     * The first element, or defaultValue when there is none.
     */
    public static <T> T first(Iterable<T> iterable, T defaultValue) {
        Iterator<T> iterator = iterable.iterator();
        return iterator.hasNext() ? iterator.next() : defaultValue;
    }
}
