package com.evvalia.core.utils.bukkit.resources.nms.entity.versions;

import com.evvalia.core.utils.bukkit.resources.nms.entity.AbstractNmsEntity;
import com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.reflect.Version;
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
 * Fake entities for 1.9 to 1.16 servers. Each packet is made with its empty constructor and filled
 * by its reading method a(PacketDataSerializer) from bytes in the wire format of the running
 * version; the numbers that differ between versions are picked once in the constructor. All
 * lookups happen there too, so a missing class or member fails as an exception that
 * AbstractNmsEntity.init catches.
 */
public class NMS_1_9 extends AbstractNmsEntity {

    /** Object type ids of the spawn object packet up to 1.13. */
    private static final int ITEM_OBJECT = 2;
    private static final int ARMOR_STAND_OBJECT = 78;
    /** Entity type id of the armor stand in the 1.14 to 1.16 registries. */
    private static final int ARMOR_STAND_TYPE = 1;

    private static final int BYTE_SERIALIZER = 0;
    private static final int STRING_SERIALIZER = 3;
    private static final int OPTIONAL_CHAT_SERIALIZER = 5;

    private static final int ENTITY_FLAGS_INDEX = 0;
    private static final int CUSTOM_NAME_INDEX = 2;
    private static final int CUSTOM_NAME_VISIBLE_INDEX = 3;
    private static final int NO_GRAVITY_INDEX = 5;

    private static final byte INVISIBLE_FLAG = 0x20;
    private static final byte SMALL_FLAG = 0x01;
    private static final byte MARKER_FLAG = 0x10;
    /** EquipmentSlot.HEAD's ordinal; as a single byte it also reads as the 1.16 slot byte. */
    private static final int HEAD_SLOT = 5;

    /** Data watcher serializer ids: 1.9 to 1.12, then 1.13 on. */
    private final int itemSerializer;
    private final int booleanSerializer;
    /** Custom names are plain strings up to 1.12 and optional chat components from 1.13. */
    private final boolean chatName;
    /** -1 on 1.9, which has no no-gravity entry. */
    private final int noGravityIndex;
    private final int itemIndex;
    private final int armorStandFlagsIndex;
    /**
     * From 1.14 spawn types are entity registry ids (a VarInt), so armor stands spawn as living
     * entities; before, both spawn as objects with a byte type.
     */
    private final boolean registryTypes;
    private final int itemType;
    /** From 1.13.2 an empty slot is a false presence flag instead of the item id -1. */
    private final boolean slotPresenceFlag;

    private final Constructor<?> serializerConstructor;
    private final Method writeItemMethod;
    private final Method asNmsCopyMethod;
    private final Constructor<?> spawnConstructor;
    private final Method spawnReader;
    private final Constructor<?> spawnLivingConstructor;
    private final Method spawnLivingReader;
    /**
     * The 1.14 living spawn packet writes its own data watcher, which the reader leaves unset; it
     * gets an empty one, and the entries follow in a metadata packet. Null on other versions.
     */
    private final Field spawnLivingWatcherField;
    private final Constructor<?> watcherConstructor;
    private final Constructor<?> metadataConstructor;
    private final Method metadataReader;
    private final Constructor<?> teleportConstructor;
    private final Method teleportReader;
    private final Constructor<?> equipmentConstructor;
    private final Method equipmentReader;
    private final Constructor<?> destroyConstructor;
    /** The server's own entity counter: an AtomicInteger from 1.14, a static int before. */
    private final AtomicInteger entityCounter;
    private final Field entityCountField;

    public NMS_1_9() throws ReflectiveOperationException {
        Version current = Version.values()[0];
        for (Version version : Version.values()) {
            if (Version.afterOrEqual(version)) current = version;
        }
        switch (NMS_1_9$1.$SwitchMap$com$evvalia$plugins$platform$bukkit$resources$nms$entity$utils$reflect$Version[current.ordinal()]) {
            case 1:
            case 2:
                noGravityIndex = -1;
                itemIndex = 5;
                armorStandFlagsIndex = 10;
                itemType = ITEM_OBJECT;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                noGravityIndex = NO_GRAVITY_INDEX;
                itemIndex = 6;
                armorStandFlagsIndex = 11;
                itemType = ITEM_OBJECT;
                break;
            case 8:
                noGravityIndex = NO_GRAVITY_INDEX;
                itemIndex = 7;
                armorStandFlagsIndex = 13;
                itemType = 34;
                break;
            case 9:
                noGravityIndex = NO_GRAVITY_INDEX;
                itemIndex = 7;
                armorStandFlagsIndex = 14;
                itemType = 35;
                break;
            case 10:
            case 11:
            case 12:
                noGravityIndex = NO_GRAVITY_INDEX;
                itemIndex = 7;
                armorStandFlagsIndex = 14;
                itemType = 37;
                break;
            default:
                throw new IllegalStateException("No 1.9 to 1.16 layout for " + current);
        }
        boolean modern = Version.afterOrEqual(13);
        itemSerializer = modern ? 6 : 5;
        booleanSerializer = modern ? 7 : 6;
        chatName = modern;
        registryTypes = Version.afterOrEqual(14);
        slotPresenceFlag = Version.afterOrEqual(Version.v1_13_R2);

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
        Class<?> spawnLivingClass = Class.forName(nmsPackage + "PacketPlayOutSpawnEntityLiving");
        Class<?> metadataClass = Class.forName(nmsPackage + "PacketPlayOutEntityMetadata");
        Class<?> teleportClass = Class.forName(nmsPackage + "PacketPlayOutEntityTeleport");
        Class<?> equipmentClass = Class.forName(nmsPackage + "PacketPlayOutEntityEquipment");
        spawnConstructor = empty(spawnClass);
        spawnReader = spawnClass.getMethod("a", serializerClass);
        spawnLivingConstructor = empty(spawnLivingClass);
        spawnLivingReader = spawnLivingClass.getMethod("a", serializerClass);
        metadataConstructor = empty(metadataClass);
        metadataReader = metadataClass.getMethod("a", serializerClass);
        teleportConstructor = empty(teleportClass);
        teleportReader = teleportClass.getMethod("a", serializerClass);
        equipmentConstructor = empty(equipmentClass);
        equipmentReader = equipmentClass.getMethod("a", serializerClass);
        destroyConstructor = Class.forName(nmsPackage + "PacketPlayOutEntityDestroy").getConstructor(int[].class);

        Class<?> entityClass = Class.forName(nmsPackage + "Entity");
        Field watcherField = null;
        Constructor<?> watcher = null;
        if (registryTypes) {
            Class<?> watcherClass = Class.forName(nmsPackage + "DataWatcher");
            for (Field field : spawnLivingClass.getDeclaredFields()) {
                if (field.getType() == watcherClass) {
                    watcherField = field;
                    watcherField.setAccessible(true);
                    watcher = watcherClass.getConstructor(entityClass);
                    break;
                }
            }
        }
        spawnLivingWatcherField = watcherField;
        watcherConstructor = watcher;

        AtomicInteger counter = null;
        Field countField = null;
        for (Field field : entityClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) continue;
            if (field.getType() == AtomicInteger.class) {
                field.setAccessible(true);
                counter = (AtomicInteger) field.get(null);
                break;
            }
            if (countField == null && field.getType() == int.class && !Modifier.isFinal(field.getModifiers())) {
                countField = field;
            }
        }
        if (counter == null) {
            try {
                countField = entityClass.getDeclaredField("entityCount");
            } catch (NoSuchFieldException e) {
                if (countField == null) throw e;
            }
            countField.setAccessible(true);
        }
        entityCounter = counter;
        entityCountField = counter == null ? countField : null;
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
        if (entityCounter != null) return entityCounter.incrementAndGet();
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
        writeUuid(spawn, UUID.randomUUID());
        if (registryTypes) {
            writeVarInt(spawn, ARMOR_STAND_TYPE);
            writePosition(spawn, location);
            spawn.writeByte(angle(location.getYaw()));
            spawn.writeByte(angle(location.getPitch()));
            spawn.writeByte(angle(location.getYaw()));
            spawn.writeShort(0);
            spawn.writeShort(0);
            spawn.writeShort(0);
            // 1.14 still reads a data watcher list here; the entries follow below.
            if (spawnLivingWatcherField != null) spawn.writeByte(0xFF);
            sendPacket(player, spawnLiving(spawn));
        } else {
            spawn.writeByte(ARMOR_STAND_OBJECT);
            writePosition(spawn, location);
            spawn.writeByte(angle(location.getPitch()));
            spawn.writeByte(angle(location.getYaw()));
            spawn.writeInt(0);
            spawn.writeShort(0);
            spawn.writeShort(0);
            spawn.writeShort(0);
            sendPacket(player, packet(spawnConstructor, spawnReader, serializer(spawn)));
        }

        byte standFlags = 0;
        if (small) standFlags |= SMALL_FLAG;
        if (!clickable) standFlags |= MARKER_FLAG;

        ByteBuf metadata = metadataHeader(entityId);
        metadata.writeByte(ENTITY_FLAGS_INDEX);
        writeVarInt(metadata, BYTE_SERIALIZER);
        metadata.writeByte(invisible ? INVISIBLE_FLAG : 0);
        if (noGravityIndex >= 0) {
            metadata.writeByte(noGravityIndex);
            writeVarInt(metadata, booleanSerializer);
            metadata.writeBoolean(true);
        }
        metadata.writeByte(armorStandFlagsIndex);
        writeVarInt(metadata, BYTE_SERIALIZER);
        metadata.writeByte(standFlags);
        metadata.writeByte(0xFF);
        sendPacket(player, packet(metadataConstructor, metadataReader, serializer(metadata)));
    }

    /**
     * Spawns a dropped item that floats still at the location, for the player only. 1.9 has no
     * no-gravity entry, so there the client lets the item fall to the ground.
     */
    public void showFakeEntityItem(Player player, Location location, ItemStack item, int entityId) {
        ByteBuf spawn = Unpooled.buffer();
        writeVarInt(spawn, entityId);
        writeUuid(spawn, UUID.randomUUID());
        if (registryTypes) {
            writeVarInt(spawn, itemType);
        } else {
            spawn.writeByte(itemType);
        }
        writePosition(spawn, location);
        spawn.writeByte(angle(location.getPitch()));
        spawn.writeByte(angle(location.getYaw()));
        spawn.writeInt(1);
        spawn.writeShort(0);
        spawn.writeShort(0);
        spawn.writeShort(0);
        sendPacket(player, packet(spawnConstructor, spawnReader, serializer(spawn)));

        ByteBuf metadata = metadataHeader(entityId);
        Object serializer = serializer(metadata);
        if (noGravityIndex >= 0) {
            metadata.writeByte(noGravityIndex);
            writeVarInt(metadata, booleanSerializer);
            metadata.writeBoolean(true);
        }
        metadata.writeByte(itemIndex);
        writeVarInt(metadata, itemSerializer);
        writeItem(serializer, metadata, item);
        metadata.writeByte(0xFF);
        sendPacket(player, packet(metadataConstructor, metadataReader, serializer));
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
        metadata.writeByte(CUSTOM_NAME_INDEX);
        if (chatName) {
            writeVarInt(metadata, OPTIONAL_CHAT_SERIALIZER);
            metadata.writeBoolean(visible);
            if (visible) {
                JsonObject text = new JsonObject();
                text.addProperty("text", name);
                writeString(metadata, text.toString());
            }
        } else {
            writeVarInt(metadata, STRING_SERIALIZER);
            writeString(metadata, visible ? name : "");
        }
        metadata.writeByte(CUSTOM_NAME_VISIBLE_INDEX);
        writeVarInt(metadata, booleanSerializer);
        metadata.writeBoolean(visible);
        metadata.writeByte(0xFF);
        sendPacket(player, packet(metadataConstructor, metadataReader, serializer(metadata)));
    }

    public void updateFakeEntityItem(Player player, ItemStack item, int entityId) {
        ByteBuf metadata = metadataHeader(entityId);
        Object serializer = serializer(metadata);
        metadata.writeByte(itemIndex);
        writeVarInt(metadata, itemSerializer);
        writeItem(serializer, metadata, item);
        metadata.writeByte(0xFF);
        sendPacket(player, packet(metadataConstructor, metadataReader, serializer));
    }

    public void helmetFakeEntity(Player player, ItemStack helmet, int entityId) {
        ByteBuf equipment = Unpooled.buffer();
        Object serializer = serializer(equipment);
        writeVarInt(equipment, entityId);
        // A VarInt slot up to 1.15; from 1.16 a slot byte whose high bit would announce another
        // slot. Only the head is sent, so both read the same single byte.
        equipment.writeByte(HEAD_SLOT);
        writeItem(serializer, equipment, helmet);
        sendPacket(player, packet(equipmentConstructor, equipmentReader, serializer));
    }

    private Object spawnLiving(ByteBuf buffer) {
        Object packet = packet(spawnLivingConstructor, spawnLivingReader, serializer(buffer));
        if (spawnLivingWatcherField != null) {
            try {
                spawnLivingWatcherField.set(packet, watcherConstructor.newInstance((Object) null));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not set the spawn data watcher", e);
            }
        }
        return packet;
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
     * A null item is written as the empty slot of the running version.
     */
    private void writeItem(Object serializer, ByteBuf buffer, ItemStack item) {
        if (item == null) {
            if (slotPresenceFlag) {
                buffer.writeBoolean(false);
            } else {
                buffer.writeShort(-1);
            }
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

    private static void writePosition(ByteBuf buffer, Location location) {
        buffer.writeDouble(location.getX());
        buffer.writeDouble(location.getY());
        buffer.writeDouble(location.getZ());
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
