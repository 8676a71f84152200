package com.valdeza.purchase.sdk.GooglePlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class UnmodifiableListUtils {
    /**
     * Copies the array into a new ArrayList, throwing NullPointerException on any null element,
     * and returns a read-only view of that copy.
     */
    public static List unmodifiableList(Object[] objArr) {
        ArrayList arrayList = new ArrayList(objArr.length);
        for (Object obj : objArr) {
            Objects.requireNonNull(obj);
            arrayList.add(obj);
        }
        return Collections.unmodifiableList(arrayList);
    }
}
