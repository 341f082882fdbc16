/*
 * Resolves the server's internal player, connection, network-manager and packet classes by
 * reflection once, when the class loads, and builds a table from entity type names to a numeric id
 * and a height. The class and member names come from a packed character table that the static
 * block unpacks into reflectionNames, and every later step reads that array by fixed index. The
 * static init() picks a version subclass and registers it through NMSEntity.init. Instance methods
 * then reuse the cached static handles: sendPacket goes from player to handle, to connection, to
 * the send method, and getPipeline continues from the connection through the network manager to
 * the Netty channel.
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
 * Base type for NMS_1_8, NMS_1_9 and NMS_1_17, which init() assigns to a variable of this type.
 * Every reflective handle and the entity table are static, so all instances share them, and the
 * static block runs before any of them is built.
 */
public abstract class AbstractNmsEntity extends NMSEntity {

    /**
     * Static flag shared by all instances. It is set by init() after a subclass is registered and
     * by initialize(), and isInitialized() reports it.
     */
    private static boolean initialized = false;
    /**
     * Holds the PacketListener that initialize() creates on its first effective call.
     */
    private static PacketListener packetListener;
    /**
     * Raw map from an entity type name to a Pair of (Integer id, Float height), filled once in the
     * static block. Lookups use EntityType.name(), so keys only match when they equal an enum
     * constant's name exactly.
     */
    protected final static Map mapEntityTypes = Maps.newHashMap();
    /**
     * Looked up on the craft player class with no parameter types; getPlayerConnection calls it to
     * reach the server-side player object.
     */
    protected final static ReflectMethod CRAFT_PLAYER_GET_HANDLE_METHOD;
    /**
     * Assigned once in the static block from one of three method names chosen by version, always
     * with PACKET_CLASS as its single parameter type.
     */
    protected static ReflectMethod PLAYER_CONNECTION_SEND_PACKET_METHOD;

    /**
     * On 17 and later this is the first declared field whose type accepts the connection class.
     * Earlier versions look it up by a fixed name. It stays null if the scan finds no match.
     */
    protected static ReflectField ENTITY_PLAYER_CONNECTION_FIELD;
    protected static ReflectField PLAYER_CONNECTION_NETWORK_MANAGER_FIELD;
    protected static ReflectField NETWORK_MANAGER_CHANNEL_FIELD;
    /**
     * sendPacket uses this class to reject any object that is not a packet before the reflective
     * call.
     */
    protected static Class PACKET_CLASS;
    /**
     * Filled in order by the unpacking loop, so slot n holds the n-th entry of the table. The code
     * below reads fixed indices, so the order of entries in the literal must stay as it is. More
     * than 141 entries would overflow the array, and fewer would leave trailing slots null.
     */
    private static String[] reflectionNames = new String[141];

    static {
        // decode the packed table of reflection names and log messages
        char[] chars = "\u4bc8\u4bc0\u4b8e\u4b8f\u4bba\u4b8b\u4b8a\u4b97\u4b84\u4b84\u4bc8\u4bc5\u4bbd\u4b8f\u4bbc\u4b80\u4b8b\u4bba\u4bb5\u4bb9\u4b81\u4b8b\u4b84\u4b8b\u4bbc\u4b85\u4b86\u4bc8\u4bc6\u4bb9\u4b81\u4b8b\u4b84\u4b8b\u4bbc\u4b85\u4b86\u4bb5\u4b80\u4b85\u4bba\u4bb9\u4b8b\u4bc8\u4bce\u4bb9\u4bb8\u4b8f\u4b8c\u4b8b\u4bba\u4bc8\u4bf6\u4c6d\u4ba9\u4b8e\u4bb7\u4ba4\u4ba0\u4bb7\u4be8\u4bb7\u4ba5\u4be8\u4bab\u4ba6\u4bde\u4baf\u4bb7\u4bda\u4be8\u4bd8\u4bb7\u4ba9\u4ba1\u4bab\u4bdc\u4be8\u4bd8\u4bb7\u4bda\u4bb7\u4be8\u4bc8\u4bf8\u4bb8\u4ba4\u4bb7\u4bdf\u4bab\u4bda\u4b89\u4ba5\u4ba6\u4ba6\u4bab\u4ba9\u4bdc\u4baf\u4ba5\u4ba6\u4bc8\u4bcb\u4b8a\u4b84\u4b97\u4bb2\u4b8b\u4bc8\u4bc2\u4b83\u4b97\u4b8d\u4b83\u4b97\u4bb5\u4b89\u4bbb\u4b8a\u4b8b\u4bc8\u4bc9\u4b89\u4b85\u4bbd\u4bc8\u4bc4\u4b83\u4bbb\u4bb9\u4b80\u4bba\u4b85\u4b85\u4b83\u4bb5\u4b89\u4b85\u4bbd\u4bc8\u4bc0\u4b8d\u4bbb\u4b97\u4bba\u4b8c\u4b8f\u4b97\u4b86\u4bc8\u4bc6\u4b8b\u4b84\u4b8c\u4b8b\u4bba\u4bb5\u4b8d\u4bbb\u4b97\u4bba\u4b8c\u4b8f\u4b97\u4b86\u4bc8\u4bcb\u4bb9\u4b84\u4b8f\u4b83\u4b8b\u4bc8\u4bce\u4bb2\u4b85\u4b83\u4b8a\u4b8f\u4b8b\u4bc8\u4bcb\u4bb9\u4b80\u4b8b\u4b8b\u4bb8\u4bc8\u4bc0\u4b8e\u4b8f\u4bba\u4b8b\u4b8a\u4b97\u4b84\u4b84\u4bc8\u4bce\u4b85\u4b89\u4b8b\u4b84\u4b85\u4bbc\u4bc8\u4bcd\u4b89\u4bba\u4b8b\u4b8b\u4bb8\u4b8b\u4bba\u4bc8\u4bca\u4c12\u4be8\u4bc8\u4bc2\u4b8f\u4b84\u4b84\u4bbb\u4bb9\u4b8f\u4b85\u4b86\u4b8b\u4bba\u4bc8\u4bce\u4bb8\u4b97\u4bba\u4bba\u4b85\u4bbc\u4bc8\u4bc2\u4bb9\u4b8f\u4b84\u4bbe\u4b8b\u4bba\u4b8e\u4b8f\u4bb9\u4b80\u4bc8\u4bcf\u4bad\u4bab\u4bdc\u4b80\u4bb7\u4ba6\u4bac\u4ba4\u4bab\u4bc8\u4bce\u4b8b\u4bbe\u4b85\u4b81\u4b8b\u4bba\u4bc8\u4bcc\u4b80\u4bbb\u4bb9\u4b81\u4bc8\u4bc9\u4b8a\u4b97\u4bbc\u4bc8\u4bcb\u4b84\u4b84\u4b97\u4b83\u4b97\u4bc8\u4bc6\u4bb9\u4b81\u4b8b\u4b84\u4b8b\u4bbc\u4b85\u4b86\u4bb5\u4b80\u4b85\u4bba\u4bb9\u4b8b\u4bc8\u4bc3\u4b8b\u4b86\u4b8c\u4b8b\u4bba\u4bb5\u4b89\u4bba\u4bbf\u4bb9\u4bbc\u4b97\u4b84\u4bc8\u4bc0\u4b8b\u4b86\u4b8c\u4b8b\u4bba\u4b83\u4b97\u4b86\u4bc8\u4bf2\u4bbb\u4ba6\u4bd9\u4bdb\u4bd8\u4bd8\u4ba5\u4bda\u4bdc\u4bab\u4bac\u4be8\u4b8b\u4ba6\u4bdc\u4baf\u4bdc\u4bdf\u4be8\u4b86\u4b83\u4bb9\u4be8\u4baf\u4ba6\u4be8\u4bc8\u4bcd\u4bb9\u4b86\u4b85\u4bbd\u4b83\u4b97\u4b86\u4bc8\u4bc1\u4b89\u4b97\u4bbe\u4b8b\u4bb5\u4bb9\u4bb8\u4b8f\u4b8c\u4b8b\u4bba\u4bc8\u4bcb\u4b80\u4b85\u4bba\u4bb9\u4b8b\u4bc8\u4bc4\u4b8b\u4b86\u4b8c\u4b8b\u4bba\u4bb5\u4b8c\u4bba\u4b97\u4b8d\u4b85\u4b86\u4bc8\u4bc2\u4b8f\u4b84\u4b84\u4bbb\u4bb9\u4b8f\u4b85\u4b86\u4b8b\u4bba\u4bc8\u4bcd\u4b89\u4bba\u4b8b\u4b8b\u4bb8\u4b8b\u4bba\u4bc8\u4bc6\u4ba6\u4bab\u4bdc\u4bdd\u4ba5\u4bda\u4ba1\u4b83\u4bb7\u4ba6\u4bb7\u4bad\u4bab\u4bda\u4bc8\u4bc9\u4bb8\u4b8f\u4b8d\u4bc8\u4bcb\u4b97\u4bba\u4bba\u4b85\u4bbd\u4bc8\u4bcb\u4bb9\u4b84\u4b8f\u4b83\u4b8b\u4bc8\u4bce\u4bb2\u4b85\u4b83\u4b8a\u4b8f\u4b8b\u4bc8\u4bcc\u4bbd\u4b85\u4b84\u4b8e\u4bc8\u4bcf\u4b8b\u4b86\u4b8c\u4b8b\u4bba\u4b83\u4b8f\u4bbc\u4b8b\u4bc8\u4bcd\u4bb8\u4b80\u4b97\u4b86\u4bbc\u4b85\u4b83\u4bc8\u4bd7\u4be8\u4bc8\u4bfa\u4bab\u4ba6\u4bdc\u4baf\u4bdc\u4bdf\u4be6\u4b89\u4bda\u4bb7\u4bae\u4bdc\u4bb8\u4ba4\u4bb7\u4bdf\u4bab\u4bda\u4bc8\u4bc4\u4b83\u4bbb\u4bb9\u4b80\u4bba\u4b85\u4b85\u4b83\u4bb5\u4b89\u4b85\u4bbd\u4bc8\u4bc6\u4bb9\u4b83\u4b97\u4b84\u4b84\u4bb5\u4b8e\u4b8f\u4bba\u4b8b\u4b8a\u4b97\u4b84\u4b84\u4bc8\u4bc5\u4bb2\u4b85\u4b83\u4b8a\u4b8f\u4b8b\u4bb5\u4bbe\u4b8f\u4b84\u4b84\u4b97\u4b8d\u4b8b\u4bba\u4bc8\u4bcb\u4b8a\u4b84\u4b97\u4bb2\u4b8b\u4bc8\u4bcc\u4bbd\u4b85\u4b84\u4b8e\u4bc8\u4bc0\u4bbe\u4b8f\u4b84\u4b84\u4b97\u4b8d\u4b8b\u4bba\u4bc8\u4bcd\u4b89\u4b80\u4b8f\u4b89\u4b81\u4b8b\u4b86\u4bc8\u4bfd\u4ba6\u4bab\u4bdc\u4bdd\u4ba5\u4bda\u4ba1\u4be6\u4bd8\u4bda\u4ba5\u4bdc\u4ba5\u4ba9\u4ba5\u4ba4\u4be6\u4bb8\u4bb7\u4ba9\u4ba1\u4bab\u4bdc\u4bc8\u4bc2\u4bb8\u4bbb\u4b8e\u4b8e\u4b8b\u4bba\u4b8e\u4b8f\u4bb9\u4b80\u4bc8\u4bce\u4b8b\u4bbe\u4b85\u4b81\u4b8b\u4bba\u4bc8\u4bc5\u4bb2\u4b85\u4b83\u4b8a\u4b8f\u4b8b\u4bb5\u4bbe\u4b8f\u4b84\u4b84\u4b97\u4b8d\u4b8b\u4bba\u4bc8\u4bc0\u4bb9\u4b86\u4b85\u4bbd\u4b8a\u4b97\u4b84\u4b84\u4bc8\u4bcc\u4b83\u4bbb\u4b84\u4b8b\u4bc8\u4bff\u4bd9\u4bab\u4bda\u4bde\u4bab\u4bda\u4be6\u4ba4\u4bab\u4bde\u4bab\u4ba4\u4be6\u4b8b\u4ba6\u4bdc\u4baf\u4bdc\u4bdf\u4bb8\u4ba4\u4bb7\u4bdf\u4bab\u4bda\u4bc8\u4bce\u4bb8\u4bb7\u4ba9\u4ba1\u4bab\u4bdc\u4bc8\u4bc3\u4bbc\u4bba\u4b85\u4bb8\u4b8f\u4b89\u4b97\u4b84\u4bb5\u4b8e\u4b8f\u4bb9\u4b80\u4bc8\u4bc3\u4b8b\u4b86\u4b8c\u4b8b\u4bba\u4bb5\u4b89\u4bba\u4bbf\u4bb9\u4bbc\u4b97\u4b84\u4bc8\u4bcd\u4b8c\u4bba\u4b85\u4bbd\u4b86\u4b8b\u4b8c\u4bc8\u4bc9\u4bbe\u4b8b\u4bb0\u4bc8\u4bc5\u4bbd\u4b8f\u4bbc\u4b80\u4b8b\u4bba\u4bb5\u4bb9\u4b81\u4b8b\u4b84\u4b8b\u4bbc\u4b85\u4b86\u4bc8\u4bd7\u4baa\u4bc8\u4bcf\u4b8b\u4b86\u4b8c\u4b8b\u4bba\u4b83\u4b8f\u4bbc\u4b8b\u4bc8\u4bc1\u4b8b\u4b86\u4b8c\u4b8b\u4bba\u4bb5\u4bb8\u4b8b\u4b97\u4bba\u4b84\u4bc8\u4bcb\u4bb9\u4b80\u4b8b\u4b8b\u4bb8\u4bc8\u4bf5\u4bd9\u4bab\u4bda\u4bde\u4bab\u4bda\u4be6\u4ba6\u4bab\u4bdc\u4bdd\u4ba5\u4bda\u4ba1\u4be6\u4bb8\u4ba4\u4bb7\u4bdf\u4bab\u4bda\u4b89\u4ba5\u4ba6\u4ba6\u4bab\u4ba9\u4bdc\u4baf\u4ba5\u4ba6\u4bc8\u4bc6\u4bb9\u4b83\u4b97\u4b84\u4b84\u4bb5\u4b8e\u4b8f\u4bba\u4b8b\u4b8a\u4b97\u4b84\u4b84\u4bc8\u4bce\u4bb9\u4b97\u4b84\u4b83\u4b85\u4b86\u4bc8\u4bf8\u4bd8\u4ba4\u4bb7\u4bdf\u4bab\u4bda\u4b89\u4ba5\u4ba6\u4ba6\u4bab\u4ba9\u4bdc\u4baf\u4ba5\u4ba6\u4bc8\u4bc0\u4bb9\u4b81\u4b8b\u4b84\u4b8b\u4bbc\u4b85\u4b86\u4bc8\u4bca\u4c12\u4be8\u4bc8\u4bcd\u4b8c\u4b85\u4b84\u4bb8\u4b80\u4b8f\u4b86\u4bc8\u4bc0\u4b8d\u4bbb\u4b97\u4bba\u4b8c\u4b8f\u4b97\u4b86\u4bc8\u4bfa\u4bab\u4ba6\u4bdc\u4baf\u4bdc\u4bdf\u4be6\u4b89\u4bda\u4bb7\u4bae\u4bdc\u4bb8\u4ba4\u4bb7\u4bdf\u4bab\u4bda\u4bc8\u4bc2\u4b83\u4b97\u4b8d\u4b83\u4b97\u4bb5\u4b89\u4bbb\u4b8a\u4b8b\u4bc8\u4bfe\u4ba6\u4bab\u4bdc\u4bdd\u4ba5\u4bda\u4ba1\u4be6\u4b86\u4bab\u4bdc\u4bdd\u4ba5\u4bda\u4ba1\u4b83\u4bb7\u4ba6\u4bb7\u4bad\u4bab\u4bda\u4bc8\u4bcb\u4b84\u4b84\u4b97\u4b83\u4b97\u4bc8\u4bc4\u4b8b\u4b86\u4b8c\u4b8b\u4bba\u4bb5\u4bb9\u4b8f\u4b8d\u4b86\u4b97\u4b84\u4bc8\u4bcc\u4b83\u4bbb\u4b84\u4b8b\u4bc8\u4bc9\u4b8b\u4b8d\u4b8d\u4bc8\u4bc1\u4b89\u4b97\u4bbe\u4b8b\u4bb5\u4bb9\u4bb8\u4b8f\u4b8c\u4b8b\u4bba\u4bc8\u4bc9\u4b89\u4b85\u4bbd\u4bc8\u4bcd\u4ba9\u4ba0\u4bb7\u4ba6\u4ba6\u4bab\u4ba4\u4bc8\u4bc4\u4b8b\u4ba6\u4bdc\u4baf\u4bdc\u4bdf\u4bb8\u4ba4\u4bb7\u4bdf\u4bab\u4bda\u4bc8\u4bce\u4bba\u4b97\u4b8a\u4b8a\u4b8f\u4bbc\u4bc8\u4bce\u4b8c\u4b85\u4b86\u4b81\u4b8b\u4bbf\u4bc8\u4bc6\u4b86\u4bab\u4bdc\u4bdd\u4ba5\u4bda\u4ba1\u4b83\u4bb7\u4ba6\u4bb7\u4bad\u4bab\u4bda\u4bc8\u4bcb\u4bb9\u4b87\u4bbb\u4b8f\u4b8c\u4bc8\u4bce\u4bb8\u4b97\u4bba\u4bba\u4b85\u4bbc\u4bc8\u4bcb\u4b80\u4b85\u4bba\u4bb9\u4b8b\u4bc8\u4bc4\u4b8b\u4b86\u4b8c\u4b8b\u4bba\u4bb5\u4b8c\u4bba\u4b97\u4b8d\u4b85\u4b86\u4bc8\u4bc9\u4bb8\u4b8f\u4b8d\u4bc8\u4bc0\u4b8e\u4b8f\u4bba\u4b8b\u4bbd\u4b85\u4bba\u4b81\u4bc8\u4bce\u4bbd\u4b8f\u4bbc\u4b80\u4b8b\u4bba\u4bc8\u4bc4\u4bb2\u4b85\u4b83\u4b8a\u4b8f\u4b8b\u4bb5\u4b80\u4b85\u4bba\u4bb9\u4b8b\u4bc8\u4bce\u4bbc\u4bbb\u4bba\u4bbc\u4b84\u4b8b\u4bc8\u4bc4\u4b8b\u4b86\u4b8c\u4b8b\u4bba\u4bb5\u4bb9\u4b8f\u4b8d\u4b86\u4b97\u4b84\u4bc8\u4bcb\u4b97\u4bba\u4bba\u4b85\u4bbd\u4bc8\u4bcb\u4bb9\u4bbc\u4bba\u4b97\u4bbf\u4bc8\u4bc2\u4b8f\u4bba\u4b85\u4b86\u4bb5\u4b8d\u4b85\u4b84\u4b8b\u4b83\u4bc8\u4bc2\u4b8f\u4bba\u4b85\u4b86\u4bb5\u4b8d\u4b85\u4b84\u4b8b\u4b83\u4bc8\u4bc2\u4bb8\u4b85\u4b84\u4b97\u4bba\u4bb5\u4b8a\u4b8b\u4b97\u4bba\u4bc8\u4bc0\u4bb9\u4b81\u4b8b\u4b84\u4b8b\u4bbc\u4b85\u4b86\u4bc8\u4bc2\u4bd9\u4bab\u4ba6\u4bac\u4bb8\u4bb7\u4ba9\u4ba1\u4bab\u4bdc\u4bc8\u4bc9\u4bbe\u4b8b\u4bb0\u4bc8\u4bc0\u4bbe\u4b8f\u4b84\u4b84\u4b97\u4b8d\u4b8b\u4bba\u4bc8\u4bc0\u4b8e\u4b8f\u4bba\u4b8b\u4bbd\u4b85\u4bba\u4b81\u4bc8\u4bcb\u4bbd\u4b8f\u4bbc\u4b89\u4b80\u4bc8\u4bc2\u4bb8\u4b8f\u4b8d\u4bb5\u4bb2\u4b85\u4b83\u4b8a\u4b8f\u4b8b\u4bc8\u4be3\u4bd9\u4bab\u4bda\u4bde\u4bab\u4bda\u4be6\u4ba6\u4bab\u4bdc\u4bdd\u4ba5\u4bda\u4ba1\u4be6\u4bb9\u4bab\u4bda\u4bde\u4bab\u4bda\u4b89\u4ba5\u4ba3\u4ba3\u4ba5\u4ba6\u4bb8\u4bb7\u4ba9\u4ba1\u4bab\u4bdc\u4b84\u4baf\u4bd9\u4bdc\u4bab\u4ba6\u4bab\u4bda\u4b8f\u4ba3\u4bd8\u4ba4\u4bc8\u4bce\u4bba\u4b97\u4b8a\u4b8a\u4b8f\u4bbc\u4bc8\u4bce\u4b8c\u4b85\u4b86\u4b81\u4b8b\u4bbf\u4bc8\u4bc2\u4bb8\u4b85\u4b84\u4b97\u4bba\u4bb5\u4b8a\u4b8b\u4b97\u4bba\u4bc8\u4bcc\u4b80\u4bbb\u4bb9\u4b81\u4bc8\u4bcb\u4bb9\u4b87\u4bbb\u4b8f\u4b8c\u4bc8\u4bce\u4b85\u4b89\u4b8b\u4b84\u4b85\u4bbc\u4bc8\u4bc2\u4bbe\u4b8f\u4b86\u4b8c\u4b8f\u4b89\u4b97\u4bbc\u4b85\u4bba\u4bc8\u4bcb\u4bbd\u4b8f\u4bbc\u4b89\u4b80\u4bc8\u4bc0\u4bb9\u4b86\u4b85\u4bbd\u4b8a\u4b97\u4b84\u4b84\u4bc8\u4bc2\u4bb9\u4b8f\u4b84\u4bbe\u4b8b\u4bba\u4b8e\u4b8f\u4bb9\u4b80\u4bc8\u4bc4\u4bb2\u4b85\u4b83\u4b8a\u4b8f\u4b8b\u4bb5\u4b80\u4b85\u4bba\u4bb9\u4b8b\u4bc8\u4bcb\u4bb9\u4bbc\u4bba\u4b97\u4bbf\u4bc8\u4bc2\u4bb8\u4b8f\u4b8d\u4bb5\u4bb2\u4b85\u4b83\u4b8a\u4b8f\u4b8b\u4bc8\u4bc9\u4b89\u4b85\u4b8c\u4bc8\u4bcd\u4bb9\u4b86\u4b85\u4bbd\u4b83\u4b97\u4b86\u4bc8\u4bc2\u4bbe\u4b8f\u4b86\u4b8c\u4b8f\u4b89\u4b97\u4bbc\u4b85\u4bba\u4bc8\u4bc9\u4b8a\u4b97\u4bbc\u4bc8\u4bce\u4bbd\u4b8f\u4bbc\u4b80\u4b8b\u4bba\u4bc8\u4bc1\u4b8b\u4b86\u4b8c\u4b8b\u4bba\u4bb5\u4bb8\u4b8b\u4b97\u4bba\u4b84\u4bc8\u4bce\u4bb9\u4bb8\u4b8f\u4b8c\u4b8b\u4bba\u4bc8\u4bd7\u4bb7\u4bc8\u4bcd\u4b89\u4b80\u4b8f\u4b89\u4b81\u4b8b\u4b86\u4bc8\u4bc0\u4b8b\u4b86\u4b8c\u4b8b\u4bba\u4b83\u4b97\u4b86\u4bc8\u4bc6\u4b8b\u4b84\u4b8c\u4b8b\u4bba\u4bb5\u4b8d\u4bbb\u4b97\u4bba\u4b8c\u4b8f\u4b97\u4b86\u4bc8\u4bc9\u4b8b\u4b8d\u4b8d".toCharArray();
        // Maps each of the 1552 characters in place through a fixed xor-and-add chain. The bound
        // must equal the literal's length, or the loop throws or leaves characters unmapped.
        for (int i = 0; i < 1552; i++) {
            chars[i] = (char) ((chars[i] ^ 0xd2e0 ^ 0x1dc6 ^ 0x7146 ^ 0xd987) + 25991 + 65384 - 46987 - 48525 + 13170 - 6711
                    + 25913 - 34236 ^ 0x14be);
        }
        String deobfuscatedString = new String(chars);
        // Works on a fresh array from the mapped string, so the parse below reads its own copy of
        // the mapped characters.
        char[] charsArray = deobfuscatedString.toCharArray();
        int index = 0;
        // each entry is a two-char length header followed by its characters
        for (int i = 0; i < 1552; ) {
            char high = charsArray[i++];
            char low = charsArray[i++];
            // Builds the length from a 32-bit value with the high character as the top 16 bits and
            // the low character as the bottom 16 bits. low is below 65536, so masking with ~low
            // leaves high<<16 unchanged. For example, high 0 and low 12 give 12, and high 1 and
            // low 3 give 65539.
            int length = ((high << 16 & ~low) + low);
            char[] chars1 = new char[length];
            for (int pos = 0; pos < length; ++pos)
                chars1[pos] = charsArray[(i | pos) + (i & pos)];
            reflectionNames[index++] = new String(chars1);
            i += length;
        }
        // Left unassigned here because both version branches assign these two variables, and the
        // send-method and getHandle lookups after the branch need them.
        Class playerConnectionClass;
        Class craftPlayerClass;
        // From 17 on, classes are found through getNMClass and fields by scanning for a matching
        // type. Earlier versions use getNMSClass and fixed field names.
        if (Version.afterOrEqual(17)) {
            Class clientCommandServerClass = ReflectionUtil.getNMClass(reflectionNames[60]);
            playerConnectionClass = ReflectionUtil.getNMClass(reflectionNames[71]);
            craftPlayerClass = ReflectionUtil.getObcClass(reflectionNames[46]);

            Class networkManagerClass = ReflectionUtil.getNMClass(reflectionNames[81]);

            PACKET_CLASS = ReflectionUtil.getNMClass(reflectionNames[54]);

            // Takes the first declared field whose type is assignable from the connection class
            // and stores it by name. getDeclaredFields returns fields in no particular order, so
            // the chosen field relies on there being one match.
            for (Field fields : clientCommandServerClass.getDeclaredFields()) {
                if (fields.getType().isAssignableFrom(playerConnectionClass)) {
                    ENTITY_PLAYER_CONNECTION_FIELD = new ReflectField(clientCommandServerClass, fields.getName());
                    break;
                }
            }

            // From v1_20_R2 the network-manager field is searched in a different class.
            // getDeclaredFields does not return inherited fields, so the scan must run on the
            // class that declares the field.
            if (Version.afterOrEqual(Version.v1_20_R2)) {
                Class clientCommonPacketListenerImpl = ReflectionUtil.getNMClass(reflectionNames[115]);
                for (Field fields : clientCommonPacketListenerImpl.getDeclaredFields()) {
                    if (fields.getType().isAssignableFrom(networkManagerClass)) {
                        PLAYER_CONNECTION_NETWORK_MANAGER_FIELD = new ReflectField(fields);
                        break;
                    }
                }
            } else {
                for (Field fields : playerConnectionClass.getDeclaredFields()) {
                    if (fields.getType().isAssignableFrom(networkManagerClass)) {
                        PLAYER_CONNECTION_NETWORK_MANAGER_FIELD = new ReflectField(fields);
                        break;
                    }
                }
            }

            // Finds the network manager's Netty Channel field by type in the same way. getPipeline
            // depends on it.
            for (Field fields : networkManagerClass.getDeclaredFields()) {
                if (fields.getType().isAssignableFrom(Channel.class)) {
                    NETWORK_MANAGER_CHANNEL_FIELD = new ReflectField(fields);
                    break;
                }
            }
        } else {
            // Before 17 every class and field is resolved by a fixed name from the table, with no
            // type scanning.
            Class entityPlayerClass = ReflectionUtil.getNMSClass(reflectionNames[89]);
            playerConnectionClass = ReflectionUtil.getNMSClass(reflectionNames[5]);
            craftPlayerClass = ReflectionUtil.getObcClass(reflectionNames[79]);
            Class networkManagerClass = ReflectionUtil.getNMSClass(reflectionNames[92]);
            PACKET_CLASS = ReflectionUtil.getNMSClass(reflectionNames[61]);

            ENTITY_PLAYER_CONNECTION_FIELD = new ReflectField<>(entityPlayerClass, reflectionNames[74]);
            PLAYER_CONNECTION_NETWORK_MANAGER_FIELD = new ReflectField<>(playerConnectionClass, reflectionNames[37]);
            NETWORK_MANAGER_CHANNEL_FIELD = new ReflectField<>(networkManagerClass, reflectionNames[88]);
        }

        // Shared by both branches, which is why craftPlayerClass was assigned on each path.
        CRAFT_PLAYER_GET_HANDLE_METHOD = new ReflectMethod(craftPlayerClass, reflectionNames[22]);

        // The newest range is tested first because any version at or after v1_20_R2 would also
        // pass the 18 check. Reversing the order would pick the wrong method name on those
        // servers.
        if (Version.afterOrEqual(Version.v1_20_R2)) {
            PLAYER_CONNECTION_SEND_PACKET_METHOD = new ReflectMethod(playerConnectionClass, reflectionNames[67], PACKET_CLASS);
        } else if (Version.afterOrEqual(18)) {
            PLAYER_CONNECTION_SEND_PACKET_METHOD = new ReflectMethod(playerConnectionClass, reflectionNames[136], PACKET_CLASS);
        } else {
            PLAYER_CONNECTION_SEND_PACKET_METHOD = new ReflectMethod(playerConnectionClass, reflectionNames[109], PACKET_CLASS);
        }

        // Up to 12 the table uses one set of ids, and later versions use another, so the same name
        // can map to different ids. Within the later table some ids repeat under different keys,
        // for example 51 and 61, so the map cannot be inverted by id.
        if (Version.beforeOrEqual(12)) {
            mapEntityTypes.put(reflectionNames[132], new Pair<>(65, 0.9f));
            mapEntityTypes.put(reflectionNames[6], new Pair<>(61, 1.8f));
            mapEntityTypes.put(reflectionNames[32], new Pair<>(59, 0.5f));
            mapEntityTypes.put(reflectionNames[137], new Pair<>(93, 0.7f));
            mapEntityTypes.put(reflectionNames[8], new Pair<>(92, 1.4f));
            mapEntityTypes.put(reflectionNames[36], new Pair<>(50, 1.7f));
            mapEntityTypes.put(reflectionNames[91], new Pair<>(31, 1.39648f));
            mapEntityTypes.put(reflectionNames[11], new Pair<>(4, 2.9F));
            mapEntityTypes.put(reflectionNames[96], new Pair<>(63, 8.0F));
            mapEntityTypes.put(reflectionNames[138], new Pair<>(58, 2.9f));
            mapEntityTypes.put(reflectionNames[43], new Pair<>(67, 0.3F));
            mapEntityTypes.put(reflectionNames[23], new Pair<>(34, 1.95f));
            mapEntityTypes.put(reflectionNames[95], new Pair<>(100, 1.6f));
            mapEntityTypes.put(reflectionNames[24], new Pair<>(23, 1.95f));
            mapEntityTypes.put(reflectionNames[35], new Pair<>(37, 1.95f));
            mapEntityTypes.put(reflectionNames[26], new Pair<>(103, 1.87f));
            mapEntityTypes.put(reflectionNames[7], new Pair<>(62, 0.51000005F));
            mapEntityTypes.put(reflectionNames[84], new Pair<>(32, 1.6F));
            mapEntityTypes.put(reflectionNames[9], new Pair<>(96, 1.4f));
            mapEntityTypes.put(reflectionNames[121], new Pair<>(98, 0.7f));
            mapEntityTypes.put(reflectionNames[94], new Pair<>(105, 0.9f));
            mapEntityTypes.put(reflectionNames[38], new Pair<>(90, 0.9f));
            mapEntityTypes.put(reflectionNames[128], new Pair<>(57, 1.8f));
            mapEntityTypes.put(reflectionNames[107], new Pair<>(102, 1.4f));
            mapEntityTypes.put(reflectionNames[90], new Pair<>(101, 0.5f));
            mapEntityTypes.put(reflectionNames[14], new Pair<>(91, 1.3f));
            mapEntityTypes.put(reflectionNames[21], new Pair<>(60, 0.3f));
            mapEntityTypes.put(reflectionNames[108], new Pair<>(51, 1.99f));
            mapEntityTypes.put(reflectionNames[2], new Pair<>(28, 1.6F));
            mapEntityTypes.put(reflectionNames[40], new Pair<>(55, 0.51000005F));
            mapEntityTypes.put(reflectionNames[130], new Pair<>(97, 1.9f));
            mapEntityTypes.put(reflectionNames[78], new Pair<>(68, 0.85F));
            mapEntityTypes.put(reflectionNames[3], new Pair<>(52, 0.9F));
            mapEntityTypes.put(reflectionNames[93], new Pair<>(94, 1.8F));
            mapEntityTypes.put(reflectionNames[127], new Pair<>(6, 1.99F));
            mapEntityTypes.put(reflectionNames[110], new Pair<>(35, 0.95F));
            mapEntityTypes.put(reflectionNames[52], new Pair<>(120, 1.95F));
            mapEntityTypes.put(reflectionNames[106], new Pair<>(99, 2.7F));
            mapEntityTypes.put(reflectionNames[122], new Pair<>(36, 1.95F));
            mapEntityTypes.put(reflectionNames[113], new Pair<>(66, 1.95F));
            mapEntityTypes.put(reflectionNames[99], new Pair<>(64, 3.5F));
            mapEntityTypes.put(reflectionNames[66], new Pair<>(5, 2.4F));
            mapEntityTypes.put(reflectionNames[42], new Pair<>(95, 0.85F));
            mapEntityTypes.put(reflectionNames[41], new Pair<>(54, 1.95F));
            mapEntityTypes.put(reflectionNames[126], new Pair<>(29, 1.6f));
            mapEntityTypes.put(reflectionNames[57], new Pair<>(27, 1.95f));
            mapEntityTypes.put(reflectionNames[63], new Pair<>(200, 2.0f));
            mapEntityTypes.put(reflectionNames[39], new Pair<>(10, 0.5f));
            mapEntityTypes.put(reflectionNames[58], new Pair<>(11, 0.25f));
            mapEntityTypes.put(reflectionNames[85], new Pair<>(7, 0.25f));
            mapEntityTypes.put(reflectionNames[15], new Pair<>(12, 1.0f));
            mapEntityTypes.put(reflectionNames[48], new Pair<>(13, 0.3125f));
            mapEntityTypes.put(reflectionNames[69], new Pair<>(14, 0.25f));
            mapEntityTypes.put(reflectionNames[102], new Pair<>(15, 0.25f));
            mapEntityTypes.put(reflectionNames[98], new Pair<>(22, 0.25f));
        } else {
            mapEntityTypes.put(reflectionNames[25], new Pair<>(3, 0.9f));
            mapEntityTypes.put(reflectionNames[50], new Pair<>(4, 1.8f));
            mapEntityTypes.put(reflectionNames[86], new Pair<>(6, 0.5f));
            mapEntityTypes.put(reflectionNames[53], new Pair<>(7, 0.7f));
            mapEntityTypes.put(reflectionNames[129], new Pair<>(8, 0.3f));
            mapEntityTypes.put(reflectionNames[87], new Pair<>(9, 1.4f));
            mapEntityTypes.put(reflectionNames[17], new Pair<>(10, 1.7f));
            mapEntityTypes.put(reflectionNames[117], new Pair<>(11, 1.39648f));
            mapEntityTypes.put(reflectionNames[77], new Pair<>(12, 0.6f));
            mapEntityTypes.put(reflectionNames[64], new Pair<>(14, 1.95f));
            mapEntityTypes.put(reflectionNames[139], new Pair<>(15, 2.9f));
            mapEntityTypes.put(reflectionNames[34], new Pair<>(17, 8.0F));
            mapEntityTypes.put(reflectionNames[29], new Pair<>(18, 2.9f));
            mapEntityTypes.put(reflectionNames[68], new Pair<>(19, 0.3F));
            mapEntityTypes.put(reflectionNames[56], new Pair<>(21, 1.95f));
            mapEntityTypes.put(reflectionNames[33], new Pair<>(28, 1.6F));
            mapEntityTypes.put(reflectionNames[119], new Pair<>(30, 1.95f));
            mapEntityTypes.put(reflectionNames[19], new Pair<>(31, 1.95f));
            mapEntityTypes.put(reflectionNames[82], new Pair<>(36, 1.87f));
            mapEntityTypes.put(reflectionNames[80], new Pair<>(38, 0.51000005F));
            mapEntityTypes.put(reflectionNames[59], new Pair<>(46, 1.6F));
            mapEntityTypes.put(reflectionNames[47], new Pair<>(47, 1.4f));
            mapEntityTypes.put(reflectionNames[16], new Pair<>(48, 0.7F));
            mapEntityTypes.put(reflectionNames[20], new Pair<>(50, 0.9F));
            mapEntityTypes.put(reflectionNames[97], new Pair<>(51, 0.9F));
            mapEntityTypes.put(reflectionNames[55], new Pair<>(52, 0.7F));
            mapEntityTypes.put(reflectionNames[114], new Pair<>(53, 1.8F));
            // new Float(1.4f) stores the same boxed value as autoboxing would, so getEntityHeight
            // reads it like any other entry.
            mapEntityTypes.put(reflectionNames[118], new Pair<>(54, new Float(1.4f)));
            mapEntityTypes.put(reflectionNames[116], new Pair<>(56, 0.5f));
            mapEntityTypes.put(reflectionNames[73], new Pair<>(57, 0.4f));
            mapEntityTypes.put(reflectionNames[70], new Pair<>(58, 1.3F));
            mapEntityTypes.put(reflectionNames[125], new Pair<>(61, 0.3f));
            mapEntityTypes.put(reflectionNames[75], new Pair<>(62, 1.99f));
            mapEntityTypes.put(reflectionNames[27], new Pair<>(63, 1.6F));
            mapEntityTypes.put(reflectionNames[12], new Pair<>(64, 0.51000005F));
            mapEntityTypes.put(reflectionNames[31], new Pair<>(66, 1.9F));
            mapEntityTypes.put(reflectionNames[10], new Pair<>(68, 0.85F));
            mapEntityTypes.put(reflectionNames[135], new Pair<>(69, 0.9f));
            mapEntityTypes.put(reflectionNames[120], new Pair<>(70, 1.8f));
            mapEntityTypes.put(reflectionNames[104], new Pair<>(71, 1.99f));
            mapEntityTypes.put(reflectionNames[62], new Pair<>(72, 0.4f));
            mapEntityTypes.put(reflectionNames[101], new Pair<>(73, 0.4f));
            mapEntityTypes.put(reflectionNames[65], new Pair<>(78, 0.95F));
            mapEntityTypes.put(reflectionNames[111], new Pair<>(79, 1.95f));
            mapEntityTypes.put(reflectionNames[105], new Pair<>(80, 2.7f));
            mapEntityTypes.put(reflectionNames[131], new Pair<>(81, 1.95f));
            mapEntityTypes.put(reflectionNames[123], new Pair<>(82, 1.95f));
            mapEntityTypes.put(reflectionNames[133], new Pair<>(83, 3.5f));
            mapEntityTypes.put(reflectionNames[1], new Pair<>(84, 2.4f));
            mapEntityTypes.put(reflectionNames[51], new Pair<>(86, 0.85f));
            mapEntityTypes.put(reflectionNames[13], new Pair<>(87, 1.95f));
            mapEntityTypes.put(reflectionNames[100], new Pair<>(88, 1.6f));
            mapEntityTypes.put(reflectionNames[49], new Pair<>(89, 1.95f));
            mapEntityTypes.put(reflectionNames[44], new Pair<>(90, 0.5F));
            mapEntityTypes.put(reflectionNames[28], new Pair<>(51, 2.0f));
            mapEntityTypes.put(reflectionNames[103], new Pair<>(60, 0.5f));
            mapEntityTypes.put(reflectionNames[124], new Pair<>(61, 0.25f));
            mapEntityTypes.put(reflectionNames[140], new Pair<>(62, 0.25F));
            mapEntityTypes.put(reflectionNames[0], new Pair<>(63, 1.0f));
            mapEntityTypes.put(reflectionNames[72], new Pair<>(64, 0.3125f));
            mapEntityTypes.put(reflectionNames[134], new Pair<>(65, 0.25F));
            mapEntityTypes.put(reflectionNames[83], new Pair<>(72, 0.25f));
            mapEntityTypes.put(reflectionNames[112], new Pair<>(76, 0.25F));
        }
    }

    /**
     * Reads the shared static flag, so every instance reports the same value.
     */
    public boolean isInitialized() {
        return initialized;
    }


    /**
     * Constructing any subclass triggers this class's static block first, so all reflective
     * handles exist before an instance can be used.
     */
    public AbstractNmsEntity() {
        super();
    }

    /**
     * Returns the height stored as the Pair's value for the type's name. It returns 0.0f for null
     * or for a type with no entry, so callers cannot tell an unknown type from a zero height.
     */
    public float getEntityHeight(EntityType type) {

        if (type == null)
            return 0.0f;

        String name = type.name();

        if (mapEntityTypes.containsKey(name)) {
            // The raw map value is cast to Pair<Integer, Float>, and getValue is unboxed to float.
            // Every entry stored in the static block holds a Float value.
            return ((Pair<Integer, Float>) mapEntityTypes.get(name)).getValue();
        }

        return 0.0f;
    }

    /**
     * Idempotent through the shared flag. Because the static init() also sets initialized, a call
     * made after init() has succeeded returns here without creating a PacketListener.
     */
    @Override
    public void initialize() {
        if (initialized) return;
        // Set before the listener is built, so a second call from the listener's construction
        // would return early instead of building another one.
        initialized = true;
        packetListener = new PacketListener();
    }

    /**
     * Delivers a raw packet object to one player's connection through the cached send method. It
     * returns without any effect for a null or offline player, or for an object that is not a
     * PACKET_CLASS instance.
     */
    public void sendPacket(Player player, Object packet) {

        if (player == null || !player.isOnline())
            return;

        // isAssignableFrom on the runtime class accepts subclasses, so any concrete packet type
        // passes this check.
        if (packet == null || !PACKET_CLASS.isAssignableFrom(packet.getClass()))
            return;

        // A failure anywhere in the chain, from getHandle through the field read to the send call,
        // is caught here. It is logged at debug level with the player's name and is not rethrown,
        // so callers get no signal that delivery failed.
        try {
            Object connection = getPlayerConnection(player);
            PLAYER_CONNECTION_SEND_PACKET_METHOD.invoke(connection, packet);
        } catch (Exception ex) {
            EvvaLia.instance().logger().debug(reflectionNames[4] + player.getName() + reflectionNames[18] + ex);
        }

    }

    /**
     * Chooses the subclass by version: below 9 gives NMS_1_8, below 17 gives NMS_1_9, and anything
     * else gives NMS_1_17. For version 12, the first test fails and the second passes, so NMS_1_9
     * is chosen. Calling this method runs the static block first, so an error there surfaces as an
     * Error at the call site and is not caught by the try below.
     */
    public static void init() {
        try {
            AbstractNmsEntity nms = null;

            if (Version.before(9)) {
                nms = new NMS_1_8();
            } else if (Version.before(17)) {
                nms = new NMS_1_9();
            } else {
                nms = new NMS_1_17();
            }

            NMSEntity.init(nms);

            // Set only after registration succeeds. If NMSEntity.init or a constructor throws, the
            // flag stays false.
            initialized = true;

        } catch (Exception ex) {
            // Logs the failure at error level with the server name and the NMS version string,
            // then returns normally.
            EvvaLia.instance().logger().error(reflectionNames[30] + Bukkit.getName() + reflectionNames[45] + BukkitVersion.getNMSVersion() + reflectionNames[76] + ex);
        }
    }

    /**
     * Returns the Pair's key for the type's name, or -1 for null or an unmapped type. The returned
     * id comes from whichever table the static block loaded for this server version.
     */
    public int getEntityTypeId(EntityType type) {

        if (type == null)
            return -1;

        String name = type.name();

        if (mapEntityTypes.containsKey(name)) {
            // The raw Pair's key is cast to int, which unboxes the Integer stored for every entry.
            return (int) ((Pair) mapEntityTypes.get(name)).getKey();
        }

        return -1;
    }

    /**
     * Two reflective steps: getHandle on the Bukkit player gives the server-side player object,
     * and the cached connection field is then read from that object. Both sendPacket and
     * getPipeline start from this result.
     */
    public Object getPlayerConnection(Player player) {
        Object handle = CRAFT_PLAYER_GET_HANDLE_METHOD.invoke(player);

        return ENTITY_PLAYER_CONNECTION_FIELD.getValue(handle);
    }

    /**
     * Extends getPlayerConnection by two more field reads, connection to network manager to Netty
     * Channel, and returns that channel's pipeline. No step checks for null, and nothing here
     * catches exceptions, unlike sendPacket.
     */
    public ChannelPipeline getPipeline(Player player) {
        Object connection = getPlayerConnection(player);
        Object networkManager = PLAYER_CONNECTION_NETWORK_MANAGER_FIELD.getValue(connection);

        // The cast works because NETWORK_MANAGER_CHANNEL_FIELD was chosen, on 17 and later, as a
        // field whose declared type accepts Channel.
        Channel channel = (Channel) NETWORK_MANAGER_CHANNEL_FIELD.getValue(networkManager);

        return channel.pipeline();
    }

}
