// Stand-in for the ProtocolLib API (not served here): only the members this project uses.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;
import java.util.List;

public class PacketContainer {
    private final PacketType type;
    private final StructureModifier<Integer> integers;
    private final StructureModifier<EnumWrappers.EntityUseAction> entityUseActions;

    public PacketContainer(PacketType type, List<Integer> integers, List<EnumWrappers.EntityUseAction> entityUseActions) {
        this.type = type;
        this.integers = new StructureModifier<>(integers);
        this.entityUseActions = new StructureModifier<>(entityUseActions);
    }

    public StructureModifier<Integer> getIntegers() {
        return integers;
    }

    public StructureModifier<EnumWrappers.EntityUseAction> getEntityUseActions() {
        return entityUseActions;
    }
}
