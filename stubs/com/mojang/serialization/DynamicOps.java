// Stand-in for DataFixerUpper's DynamicOps: builds values of one format and converts them into another.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T createString(String value);
    T createNumeric(Number value);
    T createList(List<T> values);
    /**
     * Keys are strings here; the library's createMap takes keys of type T.
     */
    T createMap(Map<String, T> values); // keeps the map's iteration order
    <U> U convertTo(DynamicOps<U> outOps, T input);
}
