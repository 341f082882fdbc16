package com.evvalia.core.utils.bukkit.resources.nms.entity.versions;

import com.evvalia.core.utils.bukkit.resources.nms.entity.AbstractNmsEntity;
import com.google.gson.JsonObject;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Fake entities for 1.17 servers. Since 1.17 every packet is read from a PacketDataSerializer,
 * so each packet is built by writing the 1.17 wire format into one and handing it to the packet's
 * reading constructor. All lookups happen in the constructor, so a missing class or member fails
 * there as an exception that AbstractNmsEntity.init catches.
 */
public class NMS_1_17 extends AbstractNmsEntity {

    /** Entity type ids of the 1.17 registry. */
    private static final int ARMOR_STAND_TYPE = 1;
    private static final int ITEM_TYPE = 41;

    /** Data watcher serializer ids of 1.17. */
    private static final int BYTE_SERIALIZER = 0;
    private static final int OPTIONAL_CHAT_SERIALIZER = 5;
    private static final int ITEM_SERIALIZER = 6;
    private static final int BOOLEAN_SERIALIZER = 7;

    /** Data watcher indexes of 1.17: entity flags, custom name, its visibility, no gravity. */
    private static final int ENTITY_FLAGS_INDEX = 0;
    private static final int CUSTOM_NAME_INDEX = 2;
    private static final int CUSTOM_NAME_VISIBLE_INDEX = 3;
    private static final int NO_GRAVITY_INDEX = 5;
    private static final int ITEM_INDEX = 8;
    private static final int ARMOR_STAND_FLAGS_INDEX = 15;

    private static final byte INVISIBLE_FLAG = 0x20;
    private static final byte SMALL_FLAG = 0x01;
    private static final byte MARKER_FLAG = 0x10;
    /** EquipmentSlot.HEAD's ordinal. */
    private static final int HEAD_SLOT = 5;

    private final Constructor<?> serializerConstructor;
    private final Method writeItemMethod;
    private final Method asNmsCopyMethod;
    private final Constructor<?> spawnLivingConstructor;
    private final Constructor<?> spawnConstructor;
    private final Constructor<?> metadataConstructor;
    private final Constructor<?> teleportConstructor;
    private final Constructor<?> equipmentConstructor;
    /**
     * 1.17 takes one id, 1.17.1 an int array; arrayDestroy tells which one was found.
     */
    private final Constructor<?> destroyConstructor;
    private final boolean arrayDestroy;
    /** The server's own entity id counter, so fake ids never clash with real entities. */
    private final AtomicInteger entityCounter;

    public NMS_1_17() throws ReflectiveOperationException {
        Class<?> serializerClass = Class.forName("net.minecraft.network.PacketDataSerializer");
        Class<?> itemStackClass = Class.forName("net.minecraft.world.item.ItemStack");
        serializerConstructor = serializerClass.getConstructor(ByteBuf.class);

        // writeItem is obfuscated, so it is found by its shape: one ItemStack in, the serializer
        // out.
        Method writeItem = null;
        for (Method method : serializerClass.getMethods()) {
            if (method.getParameterCount() == 1 && method.getParameterTypes()[0] == itemStackClass
                    && serializerClass.isAssignableFrom(method.getReturnType())) {
                writeItem = method;
                break;
            }
        }
        if (writeItem == null) throw new NoSuchMethodException(serializerClass.getName() + " item writer");
        writeItemMethod = writeItem;

        String craftPackage = Bukkit.getServer().getClass().getPackage().getName();
        asNmsCopyMethod = Class.forName(craftPackage + ".inventory.CraftItemStack").getMethod("asNMSCopy", ItemStack.class);

        spawnLivingConstructor = reader("PacketPlayOutSpawnEntityLiving", serializerClass);
        spawnConstructor = reader("PacketPlayOutSpawnEntity", serializerClass);
        metadataConstructor = reader("PacketPlayOutEntityMetadata", serializerClass);
        teleportConstructor = reader("PacketPlayOutEntityTeleport", serializerClass);
        equipmentConstructor = reader("PacketPlayOutEntityEquipment", serializerClass);

        Class<?> destroyClass = Class.forName("net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy");
        Constructor<?> destroy;
        boolean array = true;
        try {
            destroy = destroyClass.getConstructor(int[].class);
        } catch (NoSuchMethodException e) {
            destroy = destroyClass.getConstructor(int.class);
            array = false;
        }
        destroyConstructor = destroy;
        arrayDestroy = array;

        AtomicInteger counter = null;
        for (Field field : Class.forName("net.minecraft.world.entity.Entity").getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == AtomicInteger.class) {
                field.setAccessible(true);
                counter = (AtomicInteger) field.get(null);
                break;
            }
        }
        if (counter == null) throw new NoSuchFieldException("net.minecraft.world.entity.Entity id counter");
        entityCounter = counter;
    }

    private static Constructor<?> reader(String packet, Class<?> serializerClass) throws ReflectiveOperationException {
        Constructor<?> constructor = Class.forName("net.minecraft.network.protocol.game." + packet).getDeclaredConstructor(serializerClass);
        constructor.setAccessible(true);
        return constructor;
    }

    public int getFreeEntityId() {
        return entityCounter.incrementAndGet();
    }

    /**
     * Spawns an armor stand for the player only. A clickable stand keeps its hitbox; any other one
     * is a marker, which the client can neither hit nor collide with.
     */
    public void showFakeEntityArmorStand(Player player, Location location, int entityId, boolean invisible, boolean small, boolean clickable) {
        ByteBuf spawn = Unpooled.buffer();
        writeVarInt(spawn, entityId);
        writeUuid(spawn, UUID.randomUUID());
        writeVarInt(spawn, ARMOR_STAND_TYPE);
        spawn.writeDouble(location.getX());
        spawn.writeDouble(location.getY());
        spawn.writeDouble(location.getZ());
        spawn.writeByte(angle(location.getYaw()));
        spawn.writeByte(angle(location.getPitch()));
        spawn.writeByte(angle(location.getYaw()));
        spawn.writeShort(0);
        spawn.writeShort(0);
        spawn.writeShort(0);
        sendPacket(player, packet(spawnLivingConstructor, spawn));

        byte standFlags = 0;
        if (small) standFlags |= SMALL_FLAG;
        if (!clickable) standFlags |= MARKER_FLAG;

        ByteBuf metadata = metadataHeader(entityId);
        metadata.writeByte(ENTITY_FLAGS_INDEX);
        writeVarInt(metadata, BYTE_SERIALIZER);
        metadata.writeByte(invisible ? INVISIBLE_FLAG : 0);
        metadata.writeByte(NO_GRAVITY_INDEX);
        writeVarInt(metadata, BOOLEAN_SERIALIZER);
        metadata.writeBoolean(true);
        metadata.writeByte(ARMOR_STAND_FLAGS_INDEX);
        writeVarInt(metadata, BYTE_SERIALIZER);
        metadata.writeByte(standFlags);
        metadata.writeByte(0xFF);
        sendPacket(player, packet(metadataConstructor, metadata));
    }

    /**
     * Spawns a dropped item that floats still at the location, for the player only.
     */
    public void showFakeEntityItem(Player player, Location location, ItemStack item, int entityId) {
        ByteBuf spawn = Unpooled.buffer();
        writeVarInt(spawn, entityId);
        writeUuid(spawn, UUID.randomUUID());
        writeVarInt(spawn, ITEM_TYPE);
        spawn.writeDouble(location.getX());
        spawn.writeDouble(location.getY());
        spawn.writeDouble(location.getZ());
        spawn.writeByte(angle(location.getPitch()));
        spawn.writeByte(angle(location.getYaw()));
        spawn.writeInt(1);
        spawn.writeShort(0);
        spawn.writeShort(0);
        spawn.writeShort(0);
        sendPacket(player, packet(spawnConstructor, spawn));

        ByteBuf metadata = metadataHeader(entityId);
        Object serializer = serializer(metadata);
        metadata.writeByte(NO_GRAVITY_INDEX);
        writeVarInt(metadata, BOOLEAN_SERIALIZER);
        metadata.writeBoolean(true);
        metadata.writeByte(ITEM_INDEX);
        writeVarInt(metadata, ITEM_SERIALIZER);
        writeItem(serializer, item);
        metadata.writeByte(0xFF);
        sendPacket(player, read(metadataConstructor, serializer));
    }

    public void teleportFakeEntity(Player player, Location location, int entityId) {
        ByteBuf teleport = Unpooled.buffer();
        writeVarInt(teleport, entityId);
        teleport.writeDouble(location.getX());
        teleport.writeDouble(location.getY());
        teleport.writeDouble(location.getZ());
        teleport.writeByte(angle(location.getYaw()));
        teleport.writeByte(angle(location.getPitch()));
        teleport.writeBoolean(false);
        sendPacket(player, packet(teleportConstructor, teleport));
    }

    public void hideFakeEntities(Player player, int... entityIds) {
        try {
            if (arrayDestroy) {
                sendPacket(player, destroyConstructor.newInstance((Object) entityIds));
                return;
            }
            for (int entityId : entityIds) {
                sendPacket(player, destroyConstructor.newInstance(entityId));
            }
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
        metadata.writeByte(CUSTOM_NAME_INDEX);
        writeVarInt(metadata, OPTIONAL_CHAT_SERIALIZER);
        metadata.writeBoolean(visible);
        if (visible) {
            JsonObject text = new JsonObject();
            text.addProperty("text", name);
            writeString(metadata, text.toString());
        }
        metadata.writeByte(CUSTOM_NAME_VISIBLE_INDEX);
        writeVarInt(metadata, BOOLEAN_SERIALIZER);
        metadata.writeBoolean(visible);
        metadata.writeByte(0xFF);
        sendPacket(player, packet(metadataConstructor, metadata));
    }

    public void updateFakeEntityItem(Player player, ItemStack item, int entityId) {
        ByteBuf metadata = metadataHeader(entityId);
        Object serializer = serializer(metadata);
        metadata.writeByte(ITEM_INDEX);
        writeVarInt(metadata, ITEM_SERIALIZER);
        writeItem(serializer, item);
        metadata.writeByte(0xFF);
        sendPacket(player, read(metadataConstructor, serializer));
    }

    public void helmetFakeEntity(Player player, ItemStack helmet, int entityId) {
        ByteBuf equipment = Unpooled.buffer();
        Object serializer = serializer(equipment);
        writeVarInt(equipment, entityId);
        // The high bit would announce another slot; only the head is sent.
        equipment.writeByte(HEAD_SLOT);
        writeItem(serializer, helmet);
        sendPacket(player, read(equipmentConstructor, serializer));
    }

    private static ByteBuf metadataHeader(int entityId) {
        ByteBuf buffer = Unpooled.buffer();
        writeVarInt(buffer, entityId);
        return buffer;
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
     * A null item is written as the empty stack, which asNMSCopy gives for null.
     */
    private void writeItem(Object serializer, ItemStack item) {
        try {
            writeItemMethod.invoke(serializer, asNmsCopyMethod.invoke(null, item));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not write the item", e);
        }
    }

    private Object packet(Constructor<?> constructor, ByteBuf buffer) {
        return read(constructor, serializer(buffer));
    }

    private Object read(Constructor<?> constructor, Object serializer) {
        try {
            return constructor.newInstance(serializer);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not build " + constructor.getDeclaringClass().getSimpleName(), e);
        }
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

    private static void writeUuid(ByteBuf buffer, UUID uuid) {
        buffer.writeLong(uuid.getMostSignificantBits());
        buffer.writeLong(uuid.getLeastSignificantBits());
    }

    private static void writeString(ByteBuf buffer, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buffer, bytes.length);
        buffer.writeBytes(bytes);
    }
}
