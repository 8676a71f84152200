/*
 * Wraps one non-null object in a read-only single-element list.
 */
package com.valdeza.purchase.sdk.GooglePlay;

import java.util.List;

public final class SingletonListUtils {
    public static List singletonList(Object o) {
        return UnmodifiableListUtils.unmodifiableList(new Object[]{ o });
    }
}
