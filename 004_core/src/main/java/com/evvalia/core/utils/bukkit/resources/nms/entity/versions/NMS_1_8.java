package com.evvalia.core.utils.bukkit.resources.nms.entity.versions;

import com.evvalia.core.utils.bukkit.resources.nms.entity.AbstractNmsEntity;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Fake entities for 1.8 servers. Each packet is made with its empty constructor and filled by its
 * reading method a(PacketDataSerializer) from bytes in the 1.8 wire format. All lookups happen in
 * the constructor, so a missing class or member fails there as an exception that
 * AbstractNmsEntity.init catches.
 */
public class NMS_1_8 extends AbstractNmsEntity {

    /** Object type ids of the 1.8 spawn object packet. */
    private static final int ITEM_OBJECT = 2;
    private static final int ARMOR_STAND_OBJECT = 78;

    /** Data watcher value types of 1.8. */
    private static final int BYTE_TYPE = 0;
    private static final int STRING_TYPE = 4;
    private static final int ITEM_TYPE = 5;

    /** Data watcher indexes of 1.8: entity flags, custom name, its visibility, item, stand flags. */
    private static final int ENTITY_FLAGS_INDEX = 0;
    private static final int CUSTOM_NAME_INDEX = 2;
    private static final int CUSTOM_NAME_VISIBLE_INDEX = 3;
    private static final int ITEM_INDEX = 10;
    private static final int ARMOR_STAND_FLAGS_INDEX = 10;
    /** Ends a 1.8 data watcher list. */
    private static final int METADATA_END = 0x7F;

    private static final byte INVISIBLE_FLAG = 0x20;
    private static final byte SMALL_FLAG = 0x01;
    private static final byte MARKER_FLAG = 0x10;
    /** Equipment slot of the head in 1.8. */
    private static final int HEAD_SLOT = 4;

    private final Constructor<?> serializerConstructor;
    private final Method writeItemMethod;
    private final Method asNmsCopyMethod;
    private final Constructor<?> spawnConstructor;
    private final Method spawnReader;
    private final Constructor<?> metadataConstructor;
    private final Method metadataReader;
    private final Constructor<?> teleportConstructor;
    private final Method teleportReader;
    private final Constructor<?> equipmentConstructor;
    private final Method equipmentReader;
    private final Constructor<?> destroyConstructor;
    /** The server's own static entity counter, so fake ids never clash with real entities. */
    private final Field entityCountField;

    public NMS_1_8() throws ReflectiveOperationException {
        String craftPackage = Bukkit.getServer().getClass().getPackage().getName();
        String nmsPackage = "net.minecraft.server." + craftPackage.substring(craftPackage.lastIndexOf('.') + 1) + ".";

        Class<?> serializerClass = Class.forName(nmsPackage + "PacketDataSerializer");
        Class<?> itemStackClass = Class.forName(nmsPackage + "ItemStack");
        serializerConstructor = serializerClass.getConstructor(ByteBuf.class);

        // The item writer is obfuscated, so it is found by its shape: one ItemStack in.
        Method writeItem = null;
        for (Method method : serializerClass.getMethods()) {
            if (method.getParameterCount() == 1 && method.getParameterTypes()[0] == itemStackClass) {
                writeItem = method;
                break;
            }
        }
        if (writeItem == null) throw new NoSuchMethodException(serializerClass.getName() + " item writer");
        writeItemMethod = writeItem;

        asNmsCopyMethod = Class.forName(craftPackage + ".inventory.CraftItemStack").getMethod("asNMSCopy", ItemStack.class);

        Class<?> spawnClass = Class.forName(nmsPackage + "PacketPlayOutSpawnEntity");
        Class<?> metadataClass = Class.forName(nmsPackage + "PacketPlayOutEntityMetadata");
        Class<?> teleportClass = Class.forName(nmsPackage + "PacketPlayOutEntityTeleport");
        Class<?> equipmentClass = Class.forName(nmsPackage + "PacketPlayOutEntityEquipment");
        spawnConstructor = empty(spawnClass);
        spawnReader = spawnClass.getMethod("a", serializerClass);
        metadataConstructor = empty(metadataClass);
        metadataReader = metadataClass.getMethod("a", serializerClass);
        teleportConstructor = empty(teleportClass);
        teleportReader = teleportClass.getMethod("a", serializerClass);
        equipmentConstructor = empty(equipmentClass);
        equipmentReader = equipmentClass.getMethod("a", serializerClass);
        destroyConstructor = Class.forName(nmsPackage + "PacketPlayOutEntityDestroy").getConstructor(int[].class);

        Class<?> entityClass = Class.forName(nmsPackage + "Entity");
        Field counter;
        try {
            counter = entityClass.getDeclaredField("entityCount");
        } catch (NoSuchFieldException e) {
            counter = null;
            for (Field field : entityClass.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == int.class) {
                    counter = field;
                    break;
                }
            }
            if (counter == null) throw e;
        }
        counter.setAccessible(true);
        entityCountField = counter;
    }

    private static Constructor<?> empty(Class<?> packetClass) throws NoSuchMethodException {
        Constructor<?> constructor = packetClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor;
    }

    /**
     * Takes the next id of the server's counter, as a new server entity would.
     */
    public int getFreeEntityId() {
        synchronized (entityCountField) {
            try {
                int id = entityCountField.getInt(null);
                entityCountField.setInt(null, id + 1);
                return id;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Could not read the entity counter", e);
            }
        }
    }

    /**
     * Spawns an armor stand for the player only. A clickable stand keeps its hitbox; any other one
     * is a marker, which the client can neither hit nor collide with.
     */
    public void showFakeEntityArmorStand(Player player, Location location, int entityId, boolean invisible, boolean small, boolean clickable) {
        ByteBuf spawn = Unpooled.buffer();
        writeVarInt(spawn, entityId);
        spawn.writeByte(ARMOR_STAND_OBJECT);
        writePosition(spawn, location);
        spawn.writeByte(angle(location.getPitch()));
        spawn.writeByte(angle(location.getYaw()));
        // No object data, so no velocity follows.
        spawn.writeInt(0);
        sendPacket(player, packet(spawnConstructor, spawnReader, serializer(spawn)));

        byte standFlags = 0;
        if (small) standFlags |= SMALL_FLAG;
        if (!clickable) standFlags |= MARKER_FLAG;

        ByteBuf metadata = metadataHeader(entityId);
        metadata.writeByte(header(BYTE_TYPE, ENTITY_FLAGS_INDEX));
        metadata.writeByte(invisible ? INVISIBLE_FLAG : 0);
        metadata.writeByte(header(BYTE_TYPE, ARMOR_STAND_FLAGS_INDEX));
        metadata.writeByte(standFlags);
        metadata.writeByte(METADATA_END);
        sendPacket(player, packet(metadataConstructor, metadataReader, serializer(metadata)));
    }

    /**
     * Spawns a dropped item at the location, for the player only. 1.8 has no way to turn off the
     * gravity of an item, so the client lets it fall to the ground.
     */
    public void showFakeEntityItem(Player player, Location location, ItemStack item, int entityId) {
        ByteBuf spawn = Unpooled.buffer();
        writeVarInt(spawn, entityId);
        spawn.writeByte(ITEM_OBJECT);
        writePosition(spawn, location);
        spawn.writeByte(angle(location.getPitch()));
        spawn.writeByte(angle(location.getYaw()));
        // Object data above 0 is followed by the velocity.
        spawn.writeInt(1);
        spawn.writeShort(0);
        spawn.writeShort(0);
        spawn.writeShort(0);
        sendPacket(player, packet(spawnConstructor, spawnReader, serializer(spawn)));

        updateFakeEntityItem(player, item, entityId);
    }

    public void teleportFakeEntity(Player player, Location location, int entityId) {
        ByteBuf teleport = Unpooled.buffer();
        writeVarInt(teleport, entityId);
        writePosition(teleport, location);
        teleport.writeByte(angle(location.getYaw()));
        teleport.writeByte(angle(location.getPitch()));
        teleport.writeBoolean(false);
        sendPacket(player, packet(teleportConstructor, teleportReader, serializer(teleport)));
    }

    public void hideFakeEntities(Player player, int... entityIds) {
        try {
            sendPacket(player, destroyConstructor.newInstance((Object) entityIds));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not build the destroy packet", e);
        }
    }

    /**
     * A null or empty name hides the name tag.
     */
    public void updateFakeEntityCustomName(Player player, String name, int entityId) {
        boolean visible = name != null && !name.isEmpty();

        ByteBuf metadata = metadataHeader(entityId);
        metadata.writeByte(header(STRING_TYPE, CUSTOM_NAME_INDEX));
        writeString(metadata, visible ? name : "");
        metadata.writeByte(header(BYTE_TYPE, CUSTOM_NAME_VISIBLE_INDEX));
        metadata.writeByte(visible ? 1 : 0);
        metadata.writeByte(METADATA_END);
        sendPacket(player, packet(metadataConstructor, metadataReader, serializer(metadata)));
    }

    public void updateFakeEntityItem(Player player, ItemStack item, int entityId) {
        ByteBuf metadata = metadataHeader(entityId);
        Object serializer = serializer(metadata);
        metadata.writeByte(header(ITEM_TYPE, ITEM_INDEX));
        writeItem(serializer, metadata, item);
        metadata.writeByte(METADATA_END);
        sendPacket(player, packet(metadataConstructor, metadataReader, serializer));
    }

    public void helmetFakeEntity(Player player, ItemStack helmet, int entityId) {
        ByteBuf equipment = Unpooled.buffer();
        Object serializer = serializer(equipment);
        writeVarInt(equipment, entityId);
        equipment.writeShort(HEAD_SLOT);
        writeItem(serializer, equipment, helmet);
        sendPacket(player, packet(equipmentConstructor, equipmentReader, serializer));
    }

    private static ByteBuf metadataHeader(int entityId) {
        ByteBuf buffer = Unpooled.buffer();
        writeVarInt(buffer, entityId);
        return buffer;
    }

    /**
     * A 1.8 data watcher entry starts with one byte: the value type in the top three bits and the
     * index in the low five.
     */
    private static int header(int type, int index) {
        return type << 5 | index & 0x1F;
    }

    /**
     * Wraps the buffer; writes through either one land in the same bytes.
     */
    private Object serializer(ByteBuf buffer) {
        try {
            return serializerConstructor.newInstance(buffer);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not wrap the packet buffer", e);
        }
    }

    /**
     * A null item is written as the empty slot, an item id of -1.
     */
    private void writeItem(Object serializer, ByteBuf buffer, ItemStack item) {
        if (item == null) {
            buffer.writeShort(-1);
            return;
        }
        try {
            writeItemMethod.invoke(serializer, asNmsCopyMethod.invoke(null, item));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not write the item", e);
        }
    }

    private Object packet(Constructor<?> constructor, Method reader, Object serializer) {
        try {
            Object packet = constructor.newInstance();
            reader.invoke(packet, serializer);
            return packet;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not build " + constructor.getDeclaringClass().getSimpleName(), e);
        }
    }

    /**
     * 1.8 sends positions as fixed-point numbers of 1/32 block.
     */
    private static void writePosition(ByteBuf buffer, Location location) {
        buffer.writeInt((int) Math.floor(location.getX() * 32.0D));
        buffer.writeInt((int) Math.floor(location.getY() * 32.0D));
        buffer.writeInt((int) Math.floor(location.getZ() * 32.0D));
    }

    /**
     * Degrees to the protocol's 256 steps per turn.
     */
    private static byte angle(float degrees) {
        return (byte) (int) Math.floor(degrees * 256.0F / 360.0F);
    }

    private static void writeVarInt(ByteBuf buffer, int value) {
        while ((value & ~0x7F) != 0) {
            buffer.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte(value);
    }

    private static void writeString(ByteBuf buffer, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buffer, bytes.length);
        buffer.writeBytes(bytes);
    }
}
