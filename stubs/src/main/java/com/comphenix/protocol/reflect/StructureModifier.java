// Stand-in for the ProtocolLib API (not served here): only the members this project uses.
package com.comphenix.protocol.reflect;

import java.util.ArrayList;
import java.util.List;

public class StructureModifier<T> {
    private final List<T> values;

    public StructureModifier(List<T> values) {
        this.values = new ArrayList<>(values);
    }

    public int size() {
        return values.size();
    }

    public T read(int index) {
        return values.get(index);
    }
}
