/*
 * Resolves, once at class load, the reflective handles needed to reach a player's server-side
 * connection, and builds a table of entity type ids and heights keyed by entity type name. The
 * static block first rebuilds a 141-entry string table and then uses its entries as class, field
 * and method names. From version 17 on it finds fields by scanning declared field types; before 17
 * it uses fixed names. The static init() picks a version-specific subclass and registers it
 * through NMSEntity.init. Instance methods then walk from player to handle, connection, network
 * manager and Netty channel to return the pipeline or send a packet, and they answer id and height
 * queries from the map.
 */
package com.evvalia.core.utils.bukkit.resources.nms.entity;

import com.google.common.collect.Maps;
import com.evvalia.core.platform.bukkit.EvvaLia;
import com.evvalia.core.utils.bukkit.resources.nms.entity.versions.NMS_1_17;
import com.evvalia.core.utils.bukkit.resources.nms.entity.versions.NMS_1_8;
import com.evvalia.core.utils.bukkit.resources.nms.entity.versions.NMS_1_9;
import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;
import com.evvalia.plugins.platform.bukkit.resources.nms.entity.NMSEntity;
import com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.objects.Pair;
import com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.reflect.ReflectField;
import com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.reflect.ReflectMethod;
import com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.reflect.ReflectionUtil;
import com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.reflect.Version;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import java.lang.reflect.Field;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * Every instance reads the same static handles, so the static block must succeed before any
 * subclass is usable. NMS_1_8, NMS_1_9 and NMS_1_17 are assigned to a variable of this type in
 * init(), so they extend this class and share all of its state.
 */
public abstract class AbstractNmsEntity extends NMSEntity {

    /**
     * Filled in order by the static block, one slot per length-prefixed entry. The code below
     * reads indexes 0 through 140, so the input must yield exactly these 141 entries: fewer leaves
     * null slots, and more would overflow the array.
     */
    private static String[] decodedStrings = new String[141];

    /**
     * Resolved on the craft player class with no parameter types. It is invoked on a Bukkit Player
     * to get the server-side player object that getPlayerConnection reads from. It can be final
     * because it is assigned exactly once, after both version branches.
     */
    protected static final ReflectMethod CRAFT_PLAYER_GET_HANDLE_METHOD;
    /**
     * The following handles are not final because the 17+ branch assigns them inside search loops.
     * If no declared field type matches, the field keeps its null value.
     */
    protected static ReflectField ENTITY_PLAYER_CONNECTION_FIELD;
    protected static ReflectField PLAYER_CONNECTION_NETWORK_MANAGER_FIELD;
    protected static ReflectMethod PLAYER_CONNECTION_SEND_PACKET_METHOD;
    protected static ReflectField NETWORK_MANAGER_CHANNEL_FIELD;
    /**
     * Serves as the parameter type for the send-method lookup, and sendPacket uses it to reject
     * objects of any other type.
     */
    protected static Class<?> PACKET_CLASS;
    /**
     * Maps an entity type name, as returned by EntityType.name(), to a pair of (numeric type id,
     * height). Which set of entries is loaded depends on whether the server version is 12 or
     * lower.
     */
    protected static final Map<String, Pair<Integer, Float>> mapEntityTypes;

    /**
     * Shared by init() and initialize(). Once either method sets it, initialize() returns early
     * and isInitialized() reports true.
     */
    private static boolean initialized = false;
    /**
     * Created only by initialize(), and only when the flag is still unset at that call.
     */
    private static PacketListener packetListener;

    static {
        // decode the string table: each entry is a two-char length header followed by its characters
        int index = 0;
        // Once the per-char transform below is applied, holds every table entry back to back: a
        // two-char length header followed by that entry's characters.
        char[] encoded = "\u861a\u866b\ubb43\ubb2c\ubb36\ubb43\u85c8\u85f1\ubb3d\u85c8\u85cf\u85cd\u85c6\ubb37\ubb3e\u861a\u867d\ubb38\ubb37\u85c6\u861a\u866c\u85cd\ubb2b\ubb37\ubb3e\ubb3e\u85f1\ubb44\ubb3f\u85c8\ubb43\ubb38\ubb37\ubb3e\ubb3e\u861a\u8683\u85cd\u85c6\u85c8\ubb37\u85cf\u861a\u8683\ubb37\u85c8\u85c8\ubb21\u85c9\u861a\u8676\ubb2b\u85d3\ubb3e\ubb43\u861a\u8684\u85c8\ubb37\ubb38\ubb38\ubb3f\u85c6\u861a\u8679\u85cd\ubb2c\ubb21\u85c9\ubb2b\ubb37\ubb2c\u861a\u8684\ubb2a\u85d7\u85dd\u85c5\u85e3\u85e6\u861a\u8684\u85cd\ubb2a\ubb3f\ubb36\ubb43\u85c8\u861a\u8684\u85cd\ubb37\ubb3e\ubb2b\ubb21\ubb2c\u861a\u8678\u85d0\ubb3a\u861a\u867e\ubb43\u85cc\u85e6\u85df\u85e6\u856f\ubb2a\u85de\u85d7\u856f\u85e3\u85e8\u861a\u8684\ubb2a\ubb37\u85c8\u85c8\ubb21\u85c6\u861a\u866a\u85ca\u85de\u85d7\u856f\u85e3\u85e8\ubb3d\u85c1\u85cc\u85cc\u85e3\u85dd\u85e6\u85df\u85c1\u85cc\u861a\u8676\u85c9\ubb21\ubb3e\ubb44\u861a\u8682\ubb39\u85d3\ubb37\u85c8\ubb36\ubb3f\ubb37\ubb2c\u861a\u867e\ubb2b\u85d3\u85cd\ubb42\u85c8\ubb21\ubb21\ubb2b\u85f1\ubb3d\ubb21\u85c9\u861a\u8682\u85cd\ubb25\ubb43\ubb3e\ubb43\u85c6\ubb21\ubb2c\u861a\u866c\u85cc\u85e3\u85e6\u85e9\u85c1\u85e8\u85c5\ubb2b\u85d7\u85cc\u85d7\u85d9\u85e3\u85e8\u861a\u866c\ubb43\ubb3e\ubb36\ubb43\u85c8\u85f1\ubb39\u85d3\ubb37\u85c8\ubb36\ubb3f\ubb37\ubb2c\u861a\u8683\ubb42\ubb21\u85c8\u85cd\ubb43\u861a\u866c\ubb43\ubb3e\ubb36\ubb43\u85c8\u85f1\ubb39\u85d3\ubb37\u85c8\ubb36\ubb3f\ubb37\ubb2c\u861a\u8684\ubb43\u85d4\ubb21\ubb25\ubb43\u85c8\u861a\u866c\u85cd\ubb2b\ubb37\ubb3e\ubb3e\u85f1\ubb44\ubb3f\u85c8\ubb43\ubb38\ubb37\ubb3e\ubb3e\u861a\u8660\ubb2a\ubb3f\ubb39\u85f1\u85f0\ubb21\ubb2b\ubb38\ubb3f\ubb43\u861a\u8683\u85c9\ubb3f\u85c6\ubb3d\ubb42\u861a\u8679\ubb36\ubb21\ubb3e\ubb2a\ubb42\ubb3f\ubb2c\u861a\u8683\u85cd\ubb3e\ubb3f\ubb2b\ubb43\u861a\u866c\u85cd\ubb25\ubb43\ubb3e\ubb43\u85c6\ubb21\ubb2c\u85f1\ubb42\ubb21\u85c8\u85cd\ubb43\u861a\u8661\u85f0\ubb21\ubb2b\ubb38\ubb3f\ubb43\u85f1\u85d4\ubb3f\ubb3e\ubb3e\ubb37\ubb39\ubb43\u85c8\u861a\u8684\ubb43\u85d4\ubb21\ubb25\ubb43\u85c8\u861a\u8660\u85cd\ubb3f\ubb3e\u85d4\ubb43\u85c8\ubb44\ubb3f\u85cd\ubb42\u861a\u8679\ubb36\u85c8\ubb21\u85c9\ubb2c\ubb43\ubb36\u861a\u8678\u85d0\ubb3a\u861a\u867f\u85d9\u85e3\u85e6\ubb42\u85d7\u85cc\u85d6\u85de\u85e3\u861a\u8683\u85cd\u85c6\u85c8\ubb37\u85cf\u861a\u867d\u85d4\ubb43\u85d2\u861a\u8679\ubb3d\ubb42\ubb3f\ubb3d\ubb25\ubb43\ubb2c\u861a\u867d\ubb2a\ubb3f\ubb39\u861a\u8677\ubb3a\u861a\u8676\ubb42\u85d3\u85cd\ubb25\u861a\u8682\ubb43\ubb2c\ubb36\ubb43\u85c8\ubb2b\ubb37\ubb2c\u861a\u867e\u85f0\ubb21\ubb2b\ubb38\ubb3f\ubb43\u85f1\ubb42\ubb21\u85c8\u85cd\ubb43\u861a\u8660\ubb3f\ubb3e\ubb3e\u85d3\u85cd\ubb3f\ubb21\ubb2c\ubb43\u85c8\u861a\u8660\ubb2a\ubb21\ubb3e\ubb37\u85c8\u85f1\ubb38\ubb43\ubb37\u85c8\u861a\u8660\u85d4\ubb3f\ubb2c\ubb36\ubb3f\ubb3d\ubb37\u85c6\ubb21\u85c8\u861a\u8683\ubb3e\ubb3e\ubb37\ubb2b\ubb37\u861a\u8684\u85c8\ubb37\ubb38\ubb38\ubb3f\u85c6\u861a\u8679\u85cd\ubb2c\ubb21\u85c9\ubb2b\ubb37\ubb2c\u861a\u8683\u85cd\ubb42\ubb43\ubb43\ubb2a\u861a\u867e\ubb43\ubb2c\ubb36\ubb43\u85c8\u85f1\u85cd\ubb3f\ubb39\ubb2c\ubb37\ubb3e\u861a\ubb30\u85d3\u85cc\u85ed\u85f3\u85ca\u85ca\u85c1\u85e8\u85e6\u85e3\u85d6\ubb3a\ubb43\u85cc\u85e6\u85df\u85e6\u856f\ubb3a\ubb2c\ubb2b\u85cd\ubb3a\u85df\u85cc\ubb3a\u861a\u8684\u85c9\ubb3f\u85c6\ubb42\ubb43\u85c8\u861a\u866b\u85c6\u85c8\ubb21\ubb2a\ubb3f\ubb3d\ubb37\ubb3e\u85f1\ubb44\ubb3f\u85cd\ubb42\u861a\ubb08\u85e3\u85cc\u85e6\u85df\u85e6\u856f\ubb0c\ubb3d\u85e8\u85d7\u85e4\u85e6\ubb2a\u85de\u85d7\u856f\u85e3\u85e8\u861a\u8682\ubb43\ubb2c\ubb36\ubb43\u85c8\ubb2b\ubb37\ubb2c\u861a\u8684\u85c6\u85d3\u85c8\u85c6\ubb3e\ubb43\u861a\u867d\ubb38\ubb37\u85c6\u861a\u867e\ubb43\ubb2c\ubb36\ubb43\u85c8\u85f1\ubb36\u85c8\ubb37\ubb39\ubb21\ubb2c\u861a\u8660\u85ed\u85e3\u85cc\u85d6\ubb2a\u85d7\u85dd\u85c5\u85e3\u85e6\u861a\u867e\u85f0\ubb21\ubb2b\ubb38\ubb3f\ubb43\u85f1\ubb42\ubb21\u85c8\u85cd\ubb43\u861a\u8665\ubb43\ubb2c\ubb36\ubb43\u85c8\u85f1\ubb2a\ubb43\ubb37\u85c8\ubb3e\u861a\u8684\ubb21\ubb3d\ubb43\ubb3e\ubb21\u85c6\u861a\u867d\ubb43\ubb39\ubb39\u861a\u8684\u85f0\ubb21\ubb2b\ubb38\ubb3f\ubb43\u861a\u8683\ubb37\u85c8\u85c8\ubb21\u85c9\u861a\u8660\ubb3f\u85c8\ubb21\ubb2c\u85f1\ubb39\ubb21\ubb3e\ubb43\ubb2b\u861a\u866c\u85cd\ubb25\ubb43\ubb3e\ubb43\u85c6\ubb21\ubb2c\u85f1\ubb42\ubb21\u85c8\u85cd\ubb43\u861a\u8682\ubb44\ubb3f\u85c8\ubb43\u85c9\ubb21\u85c8\ubb25\u861a\u867d\ubb3d\ubb21\u85c9\u861a\u8665\ubb43\ubb2c\ubb36\ubb43\u85c8\u85f1\ubb2a\ubb43\ubb37\u85c8\ubb3e\u861a\u8682\ubb44\ubb3f\u85c8\ubb43\ubb38\ubb37\ubb3e\ubb3e\u861a\u866b\ubb43\ubb2c\ubb36\ubb43\u85c8\u85f1\ubb3d\u85c8\u85cf\u85cd\u85c6\ubb37\ubb3e\u861a\u8676\ubb2b\u85d3\ubb3e\ubb43\u861a\u8683\ubb38\ubb3e\ubb37\u85f0\ubb43\u861a\u8665\ubb3d\ubb37\u85d4\ubb43\u85f1\u85cd\ubb2a\ubb3f\ubb36\ubb43\u85c8\u861a\u867e\ubb43\ubb2c\ubb36\ubb43\u85c8\u85f1\ubb36\u85c8\ubb37\ubb39\ubb21\ubb2c\u861a\u866c\ubb2c\u85e3\u85e6\u85e9\u85c1\u85e8\u85c5\ubb2b\u85d7\u85cc\u85d7\u85d9\u85e3\u85e8\u861a\u8665\ubb3d\ubb37\u85d4\ubb43\u85f1\u85cd\ubb2a\ubb3f\ubb36\ubb43\u85c8\u861a\u8660\ubb2a\ubb3f\ubb39\u85f1\u85f0\ubb21\ubb2b\ubb38\ubb3f\ubb43\u861a\u8679\ubb3d\u85c8\ubb43\ubb43\ubb2a\ubb43\u85c8\u861a\u8660\ubb2b\ubb37\ubb39\ubb2b\ubb37\u85f1\ubb3d\u85d3\ubb38\ubb43\u861a\u8684\u85cd\ubb2a\ubb3f\ubb36\ubb43\u85c8\u861a\u8677\u85d7\u861a\u8677\u85d8\u861a\ubb31\u85ed\u85e3\u85e8\u85f4\u85e3\u85e8\ubb0c\u85cc\u85e3\u85e6\u85e9\u85c1\u85e8\u85c5\ubb0c\ubb2a\u85de\u85d7\u856f\u85e3\u85e8\ubb3d\u85c1\u85cc\u85cc\u85e3\u85dd\u85e6\u85df\u85c1\u85cc\u861a\u8679\ubb3d\ubb42\ubb3f\ubb3d\ubb25\ubb43\ubb2c\u861a\u8684\u85f0\ubb21\ubb2b\ubb38\ubb3f\ubb43\u861a\u8679\ubb3d\u85c8\ubb43\ubb43\ubb2a\ubb43\u85c8\u861a\u867e\ubb43\ubb2c\ubb36\ubb43\u85c8\u85f1\u85cd\ubb3f\ubb39\ubb2c\ubb37\ubb3e\u861a\u8661\u85c9\ubb3f\u85c6\ubb42\ubb43\u85c8\u85f1\u85cd\ubb25\ubb43\ubb3e\ubb43\u85c6\ubb21\ubb2c\u861a\u867f\ubb43\ubb2c\ubb36\ubb43\u85c8\ubb2b\ubb3f\u85c6\ubb43".toCharArray();
        // Transforms the first 1552 chars in place. The count is fixed, so the literal must be at
        // least that long.
        for (int charIndex = 0; charIndex < 1552; charIndex++) {
            // Each char goes through a fixed chain of xor and add steps done on int values. The
            // final cast to char keeps only the low 16 bits, so carries above bit 15 from the
            // additions are dropped.
            encoded[charIndex] = (char) (((((encoded[charIndex] ^ 0xe411) + 33250 ^ 0x15) + 4470 + 55847 ^ 0x32a8) + 50120 ^ 0xea6a) + 21418
                    - 59755 - 38318);
        }
        // Copies the transformed chars through a String into a fresh array; the entry loop below
        // reads only from this copy.
        char[] decoded = new String(encoded).toCharArray();
        // Assumes the transformed data ends exactly at an entry boundary. If a header claimed more
        // chars than remain, reads would run past the data.
        int total = 1552;
        int length;
        // Advances by length each pass, because ~length is -length - 1, so offset - ~length - 1
        // equals offset + length. The two ++ in the body have already stepped past the header.
        // Example: starting at 0 with a header giving length 5, chars 2 to 6 are read and the next
        // header starts at 7.
        for (int offset = 0; offset < total; offset = offset - ~length - 1) {
            char high = decoded[offset++];
            char low = decoded[offset++];
            // Since low is below 65536 and high << 16 has its low 16 bits clear, the mask leaves
            // high << 16 unchanged and the sum is high * 65536 + low. A header of (0, 5) gives
            // length 5.
            length = (high << 16 & ~low) + low;
            char[] chars = new char[length];
            for (int position = 0; position < length; position++) {
                // (a ^ b) + 2 * (a & b) equals a + b, so this reads decoded[offset + position].
                // For offset 2 and position 3: 2 ^ 3 = 1, 2 & 3 = 2, and 1 + 2 * 2 = 5.
                chars[position] = decoded[(offset ^ position) + 2 * (offset & position)];
            }
            decodedStrings[index++] = new String(chars);
        }
        // Filled once at the end of this block; getEntityHeight and getEntityTypeId read it.
        mapEntityTypes = Maps.newHashMap();
        Object object = null;
        Class<?> playerConnectionClass;
        Class<?> craftPlayerClass;
        // From 17 on, classes come from getNMClass and fields are found by their type. Earlier
        // versions use getNMSClass with fixed field names taken from the table.
        if (Version.afterOrEqual(17)) {
            Class<?> localPlayerClass = ReflectionUtil.getNMClass(decodedStrings[51]);
            playerConnectionClass = ReflectionUtil.getNMClass(decodedStrings[134]);
            craftPlayerClass = ReflectionUtil.getObcClass(decodedStrings[56]);
            Class<?> networkManagerClass = ReflectionUtil.getNMClass(decodedStrings[81]);
            PACKET_CLASS = ReflectionUtil.getNMClass(decodedStrings[52]);
            // Takes the first declared field whose type is the connection class or a supertype of
            // it. getDeclaredFields returns fields in no specified order, so the pick is only
            // predictable when exactly one field matches.
            Field[] playerFields = localPlayerClass.getDeclaredFields();
            for (Field field : playerFields) {
                if (!field.getType().isAssignableFrom(playerConnectionClass)) continue;
                ENTITY_PLAYER_CONNECTION_FIELD = new ReflectField(localPlayerClass, field.getName());
                break;
            }
            // From 1.20 R2 on, the network manager field is searched on the class named by table
            // entry 58 instead of on the connection class used in the else branch.
            if (Version.afterOrEqual(Version.v1_20_R2)) {
                Class<?> playerGameClass = ReflectionUtil.getNMClass(decodedStrings[58]);
                for (Field field : playerGameClass.getDeclaredFields()) {
                    if (!field.getType().isAssignableFrom(networkManagerClass)) continue;
                    PLAYER_CONNECTION_NETWORK_MANAGER_FIELD = new ReflectField(field);
                    break;
                }
            } else {
                for (Field field : playerConnectionClass.getDeclaredFields()) {
                    if (!field.getType().isAssignableFrom(networkManagerClass)) continue;
                    PLAYER_CONNECTION_NETWORK_MANAGER_FIELD = new ReflectField(field);
                    break;
                }
            }
            // Uses the same type-based search to find the Netty Channel field on the network
            // manager class; getPipeline reads through this field.
            for (Field field : networkManagerClass.getDeclaredFields()) {
                if (!field.getType().isAssignableFrom(Channel.class)) continue;
                NETWORK_MANAGER_CHANNEL_FIELD = new ReflectField(field);
                break;
            }
        } else {
            // Before 17, every class and field comes from a fixed name in the table rather than
            // from a type scan.
            Class<?> localPlayerClass = ReflectionUtil.getNMSClass(decodedStrings[12]);
            playerConnectionClass = ReflectionUtil.getNMSClass(decodedStrings[61]);
            craftPlayerClass = ReflectionUtil.getObcClass(decodedStrings[103]);
            Class<?> networkManagerClass = ReflectionUtil.getNMSClass(decodedStrings[126]);
            PACKET_CLASS = ReflectionUtil.getNMSClass(decodedStrings[8]);
            ENTITY_PLAYER_CONNECTION_FIELD = new ReflectField(localPlayerClass, decodedStrings[14]);
            PLAYER_CONNECTION_NETWORK_MANAGER_FIELD = new ReflectField(playerConnectionClass, decodedStrings[19]);
            NETWORK_MANAGER_CHANNEL_FIELD = new ReflectField(networkManagerClass, decodedStrings[70]);
        }
        // Placed after the branches because both of them assign craftPlayerClass. The empty Class
        // array means the method is looked up as taking no arguments.
        CRAFT_PLAYER_GET_HANDLE_METHOD = new ReflectMethod(craftPlayerClass, decodedStrings[35], new Class[0]);
        // The send-method name comes from one of three table entries: one for 1.20 R2 and later,
        // one for 18 up to 1.20 R2, and one for earlier versions. All three take a single
        // PACKET_CLASS argument.
        if (Version.afterOrEqual(Version.v1_20_R2)) {
            PLAYER_CONNECTION_SEND_PACKET_METHOD = new ReflectMethod(playerConnectionClass, decodedStrings[133], PACKET_CLASS);
        } else if (Version.afterOrEqual(18)) {
            PLAYER_CONNECTION_SEND_PACKET_METHOD = new ReflectMethod(playerConnectionClass, decodedStrings[132], PACKET_CLASS);
        } else {
            PLAYER_CONNECTION_SEND_PACKET_METHOD = new ReflectMethod(playerConnectionClass, decodedStrings[108], PACKET_CLASS);
        }
        // Versions 12 and lower get one id/height set and later versions get another. The two sets
        // number their ids differently: for example, the entries with height 1.39648 carry id 31
        // here and id 11 in the other set.
        if (Version.beforeOrEqual(12)) {
            // Each entry maps a table name to (type id, height). For example, if EntityType.name()
            // equals entry 1, getEntityTypeId returns 65 and getEntityHeight returns 0.9.
            mapEntityTypes.put(decodedStrings[1], new Pair<Integer, Float>(65, Float.valueOf(0.9f)));
            mapEntityTypes.put(decodedStrings[123], new Pair<Integer, Float>(61, Float.valueOf(1.8f)));
            mapEntityTypes.put(decodedStrings[127], new Pair<Integer, Float>(59, Float.valueOf(0.5f)));
            mapEntityTypes.put(decodedStrings[135], new Pair<Integer, Float>(93, Float.valueOf(0.7f)));
            mapEntityTypes.put(decodedStrings[85], new Pair<Integer, Float>(92, Float.valueOf(1.4f)));
            mapEntityTypes.put(decodedStrings[129], new Pair<Integer, Float>(50, Float.valueOf(1.7f)));
            mapEntityTypes.put(decodedStrings[83], new Pair<Integer, Float>(31, Float.valueOf(1.39648f)));
            mapEntityTypes.put(decodedStrings[22], new Pair<Integer, Float>(4, Float.valueOf(2.9f)));
            mapEntityTypes.put(decodedStrings[107], new Pair<Integer, Float>(63, Float.valueOf(8.0f)));
            mapEntityTypes.put(decodedStrings[42], new Pair<Integer, Float>(58, Float.valueOf(2.9f)));
            mapEntityTypes.put(decodedStrings[60], new Pair<Integer, Float>(67, Float.valueOf(0.3f)));
            mapEntityTypes.put(decodedStrings[23], new Pair<Integer, Float>(34, Float.valueOf(1.95f)));
            mapEntityTypes.put(decodedStrings[21], new Pair<Integer, Float>(100, Float.valueOf(1.6f)));
            mapEntityTypes.put(decodedStrings[41], new Pair<Integer, Float>(23, Float.valueOf(1.95f)));
            mapEntityTypes.put(decodedStrings[44], new Pair<Integer, Float>(37, Float.valueOf(1.95f)));
            mapEntityTypes.put(decodedStrings[95], new Pair<Integer, Float>(103, Float.valueOf(1.87f)));
            mapEntityTypes.put(decodedStrings[130], new Pair<Integer, Float>(62, Float.valueOf(0.51000005f)));
            mapEntityTypes.put(decodedStrings[122], new Pair<Integer, Float>(32, Float.valueOf(1.6f)));
            mapEntityTypes.put(decodedStrings[17], new Pair<Integer, Float>(96, Float.valueOf(1.4f)));
            mapEntityTypes.put(decodedStrings[54], new Pair<Integer, Float>(98, Float.valueOf(0.7f)));
            mapEntityTypes.put(decodedStrings[79], new Pair<Integer, Float>(105, Float.valueOf(0.9f)));
            mapEntityTypes.put(decodedStrings[39], new Pair<Integer, Float>(90, Float.valueOf(0.9f)));
            mapEntityTypes.put(decodedStrings[128], new Pair<Integer, Float>(57, Float.valueOf(1.8f)));
            mapEntityTypes.put(decodedStrings[45], new Pair<Integer, Float>(102, Float.valueOf(1.4f)));
            mapEntityTypes.put(decodedStrings[96], new Pair<Integer, Float>(101, Float.valueOf(0.5f)));
            mapEntityTypes.put(decodedStrings[98], new Pair<Integer, Float>(91, Float.valueOf(1.3f)));
            mapEntityTypes.put(decodedStrings[84], new Pair<Integer, Float>(60, Float.valueOf(0.3f)));
            mapEntityTypes.put(decodedStrings[65], new Pair<Integer, Float>(51, Float.valueOf(1.99f)));
            mapEntityTypes.put(decodedStrings[29], new Pair<Integer, Float>(28, Float.valueOf(1.6f)));
            mapEntityTypes.put(decodedStrings[28], new Pair<Integer, Float>(55, Float.valueOf(0.51000005f)));
            mapEntityTypes.put(decodedStrings[97], new Pair<Integer, Float>(97, Float.valueOf(1.9f)));
            mapEntityTypes.put(decodedStrings[87], new Pair<Integer, Float>(68, Float.valueOf(0.85f)));
            mapEntityTypes.put(decodedStrings[131], new Pair<Integer, Float>(52, Float.valueOf(0.9f)));
            mapEntityTypes.put(decodedStrings[71], new Pair<Integer, Float>(94, Float.valueOf(1.8f)));
            mapEntityTypes.put(decodedStrings[36], new Pair<Integer, Float>(6, Float.valueOf(1.99f)));
            mapEntityTypes.put(decodedStrings[55], new Pair<Integer, Float>(35, Float.valueOf(0.95f)));
            mapEntityTypes.put(decodedStrings[69], new Pair<Integer, Float>(120, Float.valueOf(1.95f)));
            mapEntityTypes.put(decodedStrings[48], new Pair<Integer, Float>(99, Float.valueOf(2.7f)));
            mapEntityTypes.put(decodedStrings[94], new Pair<Integer, Float>(36, Float.valueOf(1.95f)));
            mapEntityTypes.put(decodedStrings[26], new Pair<Integer, Float>(66, Float.valueOf(1.95f)));
            mapEntityTypes.put(decodedStrings[59], new Pair<Integer, Float>(64, Float.valueOf(3.5f)));
            mapEntityTypes.put(decodedStrings[139], new Pair<Integer, Float>(5, Float.valueOf(2.4f)));
            mapEntityTypes.put(decodedStrings[76], new Pair<Integer, Float>(95, Float.valueOf(0.85f)));
            mapEntityTypes.put(decodedStrings[136], new Pair<Integer, Float>(54, Float.valueOf(1.95f)));
            mapEntityTypes.put(decodedStrings[43], new Pair<Integer, Float>(29, Float.valueOf(1.6f)));
            mapEntityTypes.put(decodedStrings[30], new Pair<Integer, Float>(27, Float.valueOf(1.95f)));
            // The highest id in either set, 200, with height 2.0; every other id in this set is
            // 120 or lower.
            mapEntityTypes.put(decodedStrings[0], new Pair<Integer, Float>(200, Float.valueOf(2.0f)));
            mapEntityTypes.put(decodedStrings[4], new Pair<Integer, Float>(10, Float.valueOf(0.5f)));
            mapEntityTypes.put(decodedStrings[91], new Pair<Integer, Float>(11, Float.valueOf(0.25f)));
            mapEntityTypes.put(decodedStrings[90], new Pair<Integer, Float>(7, Float.valueOf(0.25f)));
            mapEntityTypes.put(decodedStrings[89], new Pair<Integer, Float>(12, Float.valueOf(1.0f)));
            mapEntityTypes.put(decodedStrings[24], new Pair<Integer, Float>(13, Float.valueOf(0.3125f)));
            mapEntityTypes.put(decodedStrings[110], new Pair<Integer, Float>(14, Float.valueOf(0.25f)));
            mapEntityTypes.put(decodedStrings[138], new Pair<Integer, Float>(15, Float.valueOf(0.25f)));
            mapEntityTypes.put(decodedStrings[117], new Pair<Integer, Float>(22, Float.valueOf(0.25f)));
        } else {
            // In this set, ids run from 3 to 90. Because HashMap.put replaces earlier values, a
            // key string that repeated would keep only its last pair.
            mapEntityTypes.put(decodedStrings[106], new Pair<Integer, Float>(3, Float.valueOf(0.9f)));
            mapEntityTypes.put(decodedStrings[64], new Pair<Integer, Float>(4, Float.valueOf(1.8f)));
            mapEntityTypes.put(decodedStrings[124], new Pair<Integer, Float>(6, Float.valueOf(0.5f)));
            mapEntityTypes.put(decodedStrings[38], new Pair<Integer, Float>(7, Float.valueOf(0.7f)));
            mapEntityTypes.put(decodedStrings[77], new Pair<Integer, Float>(8, Float.valueOf(0.3f)));
            mapEntityTypes.put(decodedStrings[118], new Pair<Integer, Float>(9, Float.valueOf(1.4f)));
            mapEntityTypes.put(decodedStrings[137], new Pair<Integer, Float>(10, Float.valueOf(1.7f)));
            mapEntityTypes.put(decodedStrings[82], new Pair<Integer, Float>(11, Float.valueOf(1.39648f)));
            mapEntityTypes.put(decodedStrings[27], new Pair<Integer, Float>(12, Float.valueOf(0.6f)));
            mapEntityTypes.put(decodedStrings[33], new Pair<Integer, Float>(14, Float.valueOf(1.95f)));
            mapEntityTypes.put(decodedStrings[20], new Pair<Integer, Float>(15, Float.valueOf(2.9f)));
            mapEntityTypes.put(decodedStrings[125], new Pair<Integer, Float>(17, Float.valueOf(8.0f)));
            mapEntityTypes.put(decodedStrings[104], new Pair<Integer, Float>(18, Float.valueOf(2.9f)));
            mapEntityTypes.put(decodedStrings[140], new Pair<Integer, Float>(19, Float.valueOf(0.3f)));
            mapEntityTypes.put(decodedStrings[31], new Pair<Integer, Float>(21, Float.valueOf(1.95f)));
            mapEntityTypes.put(decodedStrings[50], new Pair<Integer, Float>(28, Float.valueOf(1.6f)));
            mapEntityTypes.put(decodedStrings[78], new Pair<Integer, Float>(30, Float.valueOf(1.95f)));
            mapEntityTypes.put(decodedStrings[49], new Pair<Integer, Float>(31, Float.valueOf(1.95f)));
            mapEntityTypes.put(decodedStrings[62], new Pair<Integer, Float>(36, Float.valueOf(1.87f)));
            mapEntityTypes.put(decodedStrings[57], new Pair<Integer, Float>(38, Float.valueOf(0.51000005f)));
            mapEntityTypes.put(decodedStrings[5], new Pair<Integer, Float>(46, Float.valueOf(1.6f)));
            mapEntityTypes.put(decodedStrings[74], new Pair<Integer, Float>(47, Float.valueOf(1.4f)));
            mapEntityTypes.put(decodedStrings[111], new Pair<Integer, Float>(48, Float.valueOf(0.7f)));
            mapEntityTypes.put(decodedStrings[13], new Pair<Integer, Float>(50, Float.valueOf(0.9f)));
            mapEntityTypes.put(decodedStrings[53], new Pair<Integer, Float>(51, Float.valueOf(0.9f)));
            mapEntityTypes.put(decodedStrings[72], new Pair<Integer, Float>(52, Float.valueOf(0.7f)));
            mapEntityTypes.put(decodedStrings[25], new Pair<Integer, Float>(53, Float.valueOf(1.8f)));
            mapEntityTypes.put(decodedStrings[93], new Pair<Integer, Float>(54, Float.valueOf(1.4f)));
            mapEntityTypes.put(decodedStrings[6], new Pair<Integer, Float>(56, Float.valueOf(0.5f)));
            mapEntityTypes.put(decodedStrings[10], new Pair<Integer, Float>(57, Float.valueOf(0.4f)));
            mapEntityTypes.put(decodedStrings[86], new Pair<Integer, Float>(58, Float.valueOf(1.3f)));
            mapEntityTypes.put(decodedStrings[32], new Pair<Integer, Float>(61, Float.valueOf(0.3f)));
            mapEntityTypes.put(decodedStrings[18], new Pair<Integer, Float>(62, Float.valueOf(1.99f)));
            mapEntityTypes.put(decodedStrings[116], new Pair<Integer, Float>(63, Float.valueOf(1.6f)));
            mapEntityTypes.put(decodedStrings[63], new Pair<Integer, Float>(64, Float.valueOf(0.51000005f)));
            mapEntityTypes.put(decodedStrings[7], new Pair<Integer, Float>(66, Float.valueOf(1.9f)));
            mapEntityTypes.put(decodedStrings[16], new Pair<Integer, Float>(68, Float.valueOf(0.85f)));
            mapEntityTypes.put(decodedStrings[9], new Pair<Integer, Float>(69, Float.valueOf(0.9f)));
            mapEntityTypes.put(decodedStrings[75], new Pair<Integer, Float>(70, Float.valueOf(1.8f)));
            mapEntityTypes.put(decodedStrings[3], new Pair<Integer, Float>(71, Float.valueOf(1.99f)));
            mapEntityTypes.put(decodedStrings[102], new Pair<Integer, Float>(72, Float.valueOf(0.4f)));
            mapEntityTypes.put(decodedStrings[105], new Pair<Integer, Float>(73, Float.valueOf(0.4f)));
            mapEntityTypes.put(decodedStrings[37], new Pair<Integer, Float>(78, Float.valueOf(0.95f)));
            mapEntityTypes.put(decodedStrings[88], new Pair<Integer, Float>(79, Float.valueOf(1.95f)));
            mapEntityTypes.put(decodedStrings[115], new Pair<Integer, Float>(80, Float.valueOf(2.7f)));
            mapEntityTypes.put(decodedStrings[46], new Pair<Integer, Float>(81, Float.valueOf(1.95f)));
            mapEntityTypes.put(decodedStrings[92], new Pair<Integer, Float>(82, Float.valueOf(1.95f)));
            mapEntityTypes.put(decodedStrings[101], new Pair<Integer, Float>(83, Float.valueOf(3.5f)));
            mapEntityTypes.put(decodedStrings[73], new Pair<Integer, Float>(84, Float.valueOf(2.4f)));
            mapEntityTypes.put(decodedStrings[15], new Pair<Integer, Float>(86, Float.valueOf(0.85f)));
            mapEntityTypes.put(decodedStrings[113], new Pair<Integer, Float>(87, Float.valueOf(1.95f)));
            mapEntityTypes.put(decodedStrings[109], new Pair<Integer, Float>(88, Float.valueOf(1.6f)));
            mapEntityTypes.put(decodedStrings[80], new Pair<Integer, Float>(89, Float.valueOf(1.95f)));
            mapEntityTypes.put(decodedStrings[68], new Pair<Integer, Float>(90, Float.valueOf(0.5f)));
            // From here on, ids 51, 61, 62, 63, 64 and 72 reuse values already given above, with
            // different heights. For example, id 51 maps to height 0.9 for entry 53 and to 2.0
            // here, so an id alone does not identify a single name.
            mapEntityTypes.put(decodedStrings[121], new Pair<Integer, Float>(51, Float.valueOf(2.0f)));
            mapEntityTypes.put(decodedStrings[114], new Pair<Integer, Float>(60, Float.valueOf(0.5f)));
            mapEntityTypes.put(decodedStrings[66], new Pair<Integer, Float>(61, Float.valueOf(0.25f)));
            mapEntityTypes.put(decodedStrings[112], new Pair<Integer, Float>(62, Float.valueOf(0.25f)));
            mapEntityTypes.put(decodedStrings[120], new Pair<Integer, Float>(63, Float.valueOf(1.0f)));
            mapEntityTypes.put(decodedStrings[2], new Pair<Integer, Float>(64, Float.valueOf(0.3125f)));
            mapEntityTypes.put(decodedStrings[119], new Pair<Integer, Float>(65, Float.valueOf(0.25f)));
            mapEntityTypes.put(decodedStrings[99], new Pair<Integer, Float>(72, Float.valueOf(0.25f)));
            mapEntityTypes.put(decodedStrings[67], new Pair<Integer, Float>(76, Float.valueOf(0.25f)));
        }
    }

    @Override
    public void initialize() {
        // The first call sets the flag before creating the listener, so any later call returns at
        // once and never creates a second listener.
        if (initialized) {
            return;
        }
        initialized = true;
        packetListener = new PacketListener();

    }
    /**
     * Picks the subclass by version: below 9 gets NMS_1_8, 9 through 16 gets NMS_1_9, and 17 and
     * up gets NMS_1_17. Calling this static method runs the static block first, so any failure
     * there reaches the caller as an ExceptionInInitializerError, which the catch below does not
     * handle.
     */
    public static void init(){
        try {
            AbstractNmsEntity NMS_Entity = null;
            if (Version.before(9)) {
                NMS_Entity = new NMS_1_8();
            } else if (Version.before(17)) {
                NMS_Entity = new NMS_1_9();
            }else {
                NMS_Entity = new NMS_1_17();
            }
            // Hands the chosen instance to NMSEntity.init. If that throws an Exception, control
            // goes straight to the catch and the flag below is not touched.
            NMSEntity.init(NMS_Entity);
            // Reached only when construction and registration both return without throwing.
            initialized = true;
        } catch (Exception exception) {
            // Logs an error built from table entries, the server name, the NMS version and the
            // exception. Nothing is rethrown, and initialized keeps whatever value it had.
            EvvaLia.getInstance().getLoggingProvider().error(decodedStrings[100] + Bukkit.getName() + decodedStrings[40] + BukkitVersion.getNMSVersion() + decodedStrings[34] + exception);
        }
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public ChannelPipeline getPipeline(Player player) {
        // The player must be backed by the craft player class, and every handle on the chain must
        // have been resolved at load, because no step here checks for null.
        Object connection = getPlayerConnection(player);

        Object networkManager = PLAYER_CONNECTION_NETWORK_MANAGER_FIELD.getValue(connection);
        // The fields are re-read on every call, so the returned pipeline always belongs to the
        // player's current connection object.
        Channel channel = (Channel) NETWORK_MANAGER_CHANNEL_FIELD.getValue(networkManager);
        return channel.pipeline();
    }

    @Override
    public void sendPacket(Player player, Object packet) {
        // Returns without logging for a null or offline player, a null packet, or an object that
        // is not an instance of PACKET_CLASS.
        if (player == null || !player.isOnline() || packet == null || !PACKET_CLASS.isAssignableFrom(packet.getClass())) {
            return;
        }
        try {
            Object playerConnection = getPlayerConnection(player);
            // Invoked on the connection object, with the packet as its only argument.
            PLAYER_CONNECTION_SEND_PACKET_METHOD.invoke(playerConnection, packet);
        } catch (Exception ex) {
            // Any Exception, including one thrown inside getPlayerConnection, is logged only at
            // debug level with the player name. The caller gets no signal that the packet was not
            // sent.
            EvvaLia.getInstance().getLoggingProvider().debug(decodedStrings[47] + player.getName() + decodedStrings[11] + ex);
        }
    }

    @Override
    public Object getPlayerConnection(Player player) {
        // Takes two reflective steps: the handle method turns the Bukkit player into the
        // server-side player object, and then the connection field is read from that object.
        // getPipeline and sendPacket both start from here.
        Object entityPlayer = CRAFT_PLAYER_GET_HANDLE_METHOD.invoke(player);
        return ENTITY_PLAYER_CONNECTION_FIELD.getValue(entityPlayer);
    }

    @Override
    public float getEntityHeight(EntityType type) {
        // A null type returns 0 without touching the map.
        if (type == null) return 0F;
        String name = type.name();
        // Names absent from this version's set also give 0. For example, on version 12 or lower, a
        // name equal to entry 22 gives 2.9.
        return mapEntityTypes.containsKey(name) ? mapEntityTypes.get(name).getValue().floatValue() : 0F;
    }

    @Override
    public int getEntityTypeId(EntityType type) {
        // -1 marks a null type; a name the version's set does not list also gives -1 below.
        if (type == null) return -1;
        String name = type.name();
        // On versions above 12, a name equal to entry 121 returns 51, the same id as entry 13, so
        // callers cannot map an id back to one name.
        return mapEntityTypes.containsKey(name) ? mapEntityTypes.get(name).getKey().intValue() : -1;
    }

}
