/*
 * Builds scoreboard-team packets through reflection against whichever server internals are loaded,
 * then sends them to players. Static initialization works out the package layout and naming
 * scheme, resolves the packet, parameter, component and enum classes, finds the player connection
 * field and its send method, and caches each packet class's instance fields in FIELDS. A caller
 * creates a packet with createPacket and then fills in display data. On modern layouts this is
 * done with createParameters plus applyParameters, and otherwise with applyLegacyTeamData; the
 * packet is then passed to sendPacket. A field is set by name when PACKET_DATA supplies a usable
 * name, and otherwise by type and position in the cached declared-field order.
 */
package com.evvalia.plugins.platform.bukkit.resources.nametag;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

final class PacketAccessor {
  /**
   * Package of the running server implementation class. It is used to build the CraftPlayer and
   * CraftChatMessage names and, through replace, the legacy server package.
   */
  static final String
      CRAFT_BUKKIT_PACKAGE =
      Bukkit.getServer().getClass().getPackage().getName();
  /**
   * Keeps only the text before the first hyphen, so "1.20-X" becomes "1.20".
   */
  static final String VERSION = Bukkit.getBukkitVersion().split("-")[0];
  /**
   * Reads VERSION, so it must be declared after it. "1.20" gives a major of 1 and a minor of 20.
   */
  static final int MAJOR_VERSION = parseVersionPart(0);
  static final int MINOR_VERSION = parseVersionPart(1);

  private static final String NM_PACKAGE = "net.minecraft";
  private static final String NMS_PACKAGE =
      CRAFT_BUKKIT_PACKAGE.replace("org.bukkit.craftbukkit",
          "net.minecraft.server");
  /**
   * True when Packet sits directly under net.minecraft.network.protocol, so nmsClassName builds
   * names without the versioned server package.
   */
  private static final boolean
      REPACKAGED =
      optionalClass(NM_PACKAGE + ".network.protocol.Packet").isPresent();
  /**
   * Decides whether nmsClass and optionalNmsClass look up mojangName or spigotName.
   */
  private static final boolean
      MOJANG_MAPPINGS =
      optionalClass(NM_PACKAGE + ".network.chat.Component").isPresent();
  /**
   * Needs both the repackaged layout and at least 1.17. A repackaged server at minor 16 with major
   * 1 gives false.
   */
  private static final boolean
      MODERN_PACKET =
      REPACKAGED && (MAJOR_VERSION > 1 || MINOR_VERSION >= 17);
  /**
   * Initialized before the static block runs. It supplies the field names that setNamedField tries
   * before falling back to positional lookup.
   */
  private static final PacketData PACKET_DATA = resolvePacketData();
  /**
   * Holds the non-static declared fields of packetClass and, on modern layouts, packetParamsClass,
   * already made accessible. The by-type helpers read this map, so they rely on the holder being
   * one of those classes.
   */
  private static final Map<Class<?>, Field[]> FIELDS = new HashMap<>();
  /**
   * Used only by newInstance, for classes that have no no-arg constructor.
   */
  private static Object unsafe;
  private static Method allocateInstance;
  private static Method getHandle;
  private static Method sendPacket;
  private static Field playerConnection;
  private static Class<?> packetClass;
  private static Class<?> packetParamsClass;
  private static Class<?> packetBaseClass;
  private static Class<?> componentClass;
  private static Class<?> chatFormattingClass;
  private static Class<?> visibilityClass;
  private static Class<?> collisionRuleClass;

  static {
    // The order matters. initializeClasses sets packetBaseClass, which isPacketSender needs inside
    // initializeConnection, and cacheFields needs packetClass. Any failure surfaces as
    // ExceptionInInitializerError.
    try {
      initializeUnsafe();
      initializeClasses();
      initializeConnection();
      cacheFields(packetClass);
      // packetParamsClass is assigned only when MODERN_PACKET is true.
      if (packetParamsClass != null)
        cacheFields(packetParamsClass);
    } catch (Throwable
        t) {
      throw new ExceptionInInitializerError(t);
    }
  }

  /**
   * All state is static, so instantiation is refused.
   */
  private PacketAccessor() {
    throw new UnsupportedOperationException();
  }

  static boolean isModernPacket() {
    return MODERN_PACKET;
  }

  /**
   * True for major 1 with minor 16 or later, or for any major above 1.
   */
  static boolean canHex() {
    return MAJOR_VERSION > 1 || MINOR_VERSION >= 16;
  }

  /**
   * Team name, mode and members are set here. On modern layouts the Optional parameters slot
   * starts out empty. Display data is applied afterwards by applyParameters or
   * applyLegacyTeamData.
   */
  static Object createPacket(String name, int mode, Collection<?> members)
      throws Exception {
    Object packet = newInstance(packetClass);

    // Falls back to the first String field when PACKET_DATA has no usable name for the team-name
    // field.
    if (!setNamedField(packet, String.class, PACKET_DATA.getTeamName(), name))
      setField(packet, String.class, name, 0);
    setTeamMode(packet, mode);
    setCollection(packet, members);
    if (MODERN_PACKET)
      setField(packet, Optional.class, Optional.empty(), 0);
    return packet;
  }

  /**
   * visible maps to ALWAYS or NEVER. Collision is fixed to NEVER and the pack option to 1.
   */
  static Object createParameters(String name, String prefix, String suffix,
      String
          colorName, boolean visible) throws Exception {
    return createParameters(name, prefix, suffix, colorName,
        visible ? NametagVisibility.ALWAYS : NametagVisibility.NEVER,
        NametagCollision.NEVER, 1);
  }

  /**
   * Returns null on legacy layouts. Name, prefix and suffix take slots 0, 1 and 2 among fields
   * that are String or component-typed, in declared order. A null visibility or collision defaults
   * to ALWAYS.
   */
  static Object createParameters(String name, String prefix, String suffix,
      String
          colorName, NametagVisibility visibility, NametagCollision collision,
      int packOption) throws Exception {
    if (!MODERN_PACKET)
      return null;
    Object parameters = newInstance(packetParamsClass);

    setComponentField(parameters, name, 0);
    setComponentField(parameters, prefix, 1);
    setComponentField(parameters, suffix, 2);
    setField(parameters, int.class, packOption, 0);
    // The colour name is upper-cased before lookup. A null or unknown name falls back to RESET.
    setEnumField(parameters, chatFormattingClass, colorName, "RESET", 0);
    setVisibility(parameters,
        visibility == null ? NametagVisibility.ALWAYS : visibility);
    setCollision(parameters,
        collision == null ? NametagCollision.ALWAYS : collision);
    return parameters;
  }

  static void applyLegacyTeamData(Object packet, String name, String prefix,
      String suffix, String colorName, boolean visible) throws Exception {
    applyLegacyTeamData(packet, name, prefix, suffix, colorName,
        visible ? NametagVisibility.ALWAYS : NametagVisibility.NEVER,
        NametagCollision.NEVER, 1);
  }

  /**
   * Component slots start at 1 because slot 0 already holds the team name from createPacket.
   * Visibility and collision are indexed among String fields only. With component fields these are
   * team name 0, visibility 1, collision 2. Without them, the String fields are name 0 through
   * suffix 3, then visibility 4 and collision 5.
   */
  static void applyLegacyTeamData(Object packet, String name, String prefix,
      String suffix, String colorName, NametagVisibility visibility,
      NametagCollision
          collision, int packOption) throws Exception {
    setComponentField(packet, name, 1);
    setComponentField(packet, prefix, 2);
    setComponentField(packet, suffix, 3);
    setLegacyVisibility(packet,
        visibility == null ? NametagVisibility.ALWAYS : visibility);
    setLegacyCollision(packet,
        collision == null ? NametagCollision.ALWAYS : collision);
    setEnumField(packet, chatFormattingClass, colorName, "RESET", 0);
    setPackOptions(packet, packOption);
  }

  /**
   * Only modes 0 and 2 carry parameters. Other modes store an empty Optional, and legacy layouts
   * are left untouched.
   */
  static void applyParameters(Object packet, Object parameters, int mode)
      throws Exception {
    if (!MODERN_PACKET)
      return;
    Optional<?>
        value =
        mode == 0 || mode == 2 ? Optional.of(parameters) : Optional.empty();
    setField(packet, Optional.class, value, 0);
  }

  static void sendPacket(Collection<? extends Player> players, Object packet) {
    // Each inner call catches its own errors, so one failing player does not stop delivery to the
    // rest.
    for (Player player : players)sendPacket(player, packet);
  }

  /**
   * Resolves the server-side player through getHandle and then reads its connection field. A null
   * player, an offline player or a null connection skips sending.
   */
  static void sendPacket(Player player, Object packet) {
    try {
      if (player == null || !player.isOnline())
        return;
      Object entityPlayer = getHandle.invoke(player);
      Object connection = playerConnection.get(entityPlayer);

      if (connection == null)
        return;
      sendPacket.invoke(connection, packet);
    } catch (Throwable e) {
      // Falhas de envio para um jogador sao ignoradas.
    }
  }

  /**
   * Reads the singleton theUnsafe field, since Unsafe has no public factory.
   */
  private static void initializeUnsafe() throws Exception {
    Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
    Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");

    theUnsafe.setAccessible(true);
    unsafe = theUnsafe.get(null);
    allocateInstance = unsafeClass.getMethod("allocateInstance", Class.class);
  }

  private static void initializeClasses() throws Exception {
    packetClass = nmsClass("network.protocol.game", "PacketPlayOutScoreboardTeam",
        "ClientboundSetPlayerTeamPacket");
    packetBaseClass = nmsClass("network.protocol", "Packet", "Packet");
    componentClass = optionalNmsClass("network.chat", "IChatBaseComponent",
        "Component").orElse(null);
    chatFormattingClass = optionalNmsClass(null, "EnumChatFormat",
        "ChatFormatting").orElse(null);
    visibilityClass = optionalNmsClass("world.scores",
        "ScoreboardTeamBase$EnumNameTagVisibility",
        "Team$Visibility").orElse(null);
    collisionRuleClass = optionalNmsClass("world.scores",
        "ScoreboardTeamBase$EnumTeamPush",
        "Team$CollisionRule").orElse(null);
    // Takes the first nested class that is not an enum as the parameters type.
    if (MODERN_PACKET)
      packetParamsClass = innerClass(packetClass, false);
  }

  private static void initializeConnection() throws Exception {
    Class<?>
        craftPlayerClass =
        Class.forName(CRAFT_BUKKIT_PACKAGE + ".entity.CraftPlayer");
    Class<?>
        entityPlayerClass =
        nmsClass("server.level", "EntityPlayer", "ServerPlayer");
    Class<?>
        connectionClass =
        nmsClass("server.network", "PlayerConnection",
            "ServerGamePacketListenerImpl");

    getHandle = craftPlayerClass.getMethod("getHandle");
    playerConnection = findFieldByType(entityPlayerClass, connectionClass);
    sendPacket = findSendPacketMethod(connectionClass);
  }

  /**
   * Candidates combine declared methods, private ones included, with public inherited ones,
   * without duplicates. The first pass follows preferredNames in order, so "send" wins over
   * "sendPacket" when both accept a packet. The second pass takes any method with a single packet
   * parameter, in array order.
   */
  private static Method findSendPacketMethod(Class<?> connectionClass)
      throws Exception {
    Method[]
        candidates =
        Stream.concat(Arrays.stream(connectionClass.getDeclaredMethods()),
            Arrays.stream(connectionClass.getMethods())).distinct().toArray(
            Method[]::new);
    List<String>
        preferredNames =
        Arrays.asList("send", "sendPacket", "a", "b", "c");

    for (String preferredName : preferredNames) {
      for (Method candidate : candidates) {
        if (isPacketSender(candidate) && candidate.getName().equals(
            preferredName)) {
          candidate.setAccessible(true);
          return candidate;
        }
      }
    }

    for (Method candidate : candidates) {
      if (isPacketSender(candidate)) {
        candidate.setAccessible(true);
        return candidate;
      }
    }
    throw new NoSuchMethodException(
        "Nao foi possivel localizar metodo de envio de packet em "
            + connectionClass.getName());
  }

  /**
   * Matches methods whose only parameter is the packet base type or a subtype.
   */
  private static boolean isPacketSender(Method method) {
    return method.getParameterCount() == 1
        && packetBaseClass.isAssignableFrom(method.getParameterTypes()[0]);
  }

  /**
   * Public fields, inherited ones included, are searched before declared ones. The first field
   * whose type is probe or a subtype wins.
   */
  private static Field findFieldByType(Class<?> holder, Class<?> probe)
      throws Exception {
    for (Field field : holder.getFields()) {
      if (probe.isAssignableFrom(field.getType())) {
        field.setAccessible(true);
        return field;
      }
    }
    for (Field field : holder.getDeclaredFields()) {
      if (probe.isAssignableFrom(field.getType())) {
        field.setAccessible(true);
        return field;
      }
    }
    throw new NoSuchFieldException(
        "Field do tipo " + probe.getName() + " nao encontrado em "
            + holder.getName());
  }

  /**
   * Without a named field, a modern layout or a lone int field uses index 0. A legacy packet with
   * several int fields puts the mode in the last one, and setPackOptions writes the first.
   */
  private static void setTeamMode(Object packet, int mode) throws Exception {
    if (setNamedField(packet, int.class, PACKET_DATA.getMode(), mode))
      return;
    Field[] ints = fieldsOfType(packet.getClass(), int.class);

    if (ints.length == 0)
      throw new NoSuchFieldException("Packet sem field int para modo de team");
    ints[!MODERN_PACKET && ints.length != 1 ? ints.length - 1 : 0].set(packet,
        mode);
  }

  private static void setPackOptions(Object packet, int packOption)
      throws Exception {
    if (setNamedField(packet, int.class, PACKET_DATA.getPackOption(), packOption))
      return;
    Field[] ints = fieldsOfType(packet.getClass(), int.class);

    // A lone int field is left alone here, because setTeamMode uses it for the mode.
    if (ints.length > 1)
      ints[0].set(packet, packOption);
  }

  /**
   * Stores a fresh ArrayList copy of the values, and a null collection becomes an empty list. If
   * there is no collection field, nothing happens.
   */
  private static void setCollection(Object packet, Collection<?> values)
      throws Exception {
    if (setNamedField(packet, Collection.class, PACKET_DATA.getMembers(),
        values == null ? new ArrayList<>() : new ArrayList<>(values)))
      return;
    Field[] fields = fieldsAssignableTo(packet.getClass(), Collection.class);

    if (fields.length == 0)
      return;
    fields[0].set(packet, values == null ? new ArrayList<>() :
        new ArrayList<>(values));
  }

  /**
   * When the holder has component-typed fields, index counts both String and component fields in
   * declared order, and the text is converted to a component. An index past the end is ignored.
   * Without component fields, index counts String fields only.
   */
  private static void setComponentField(Object packet, String value, int index)
      throws Exception {
    if (value == null)
      value = "";
    if (componentClass != null && hasFieldAssignableTo(packet.getClass(),
        componentClass)) {
      Field[]
          fields =
          Stream.of(FIELDS.get(packet.getClass())).filter(
              field -> field.getType() == String.class || componentClass.isAssignableFrom(
                  field.getType())).toArray(Field[]::new);

      if (fields.length > index)
        fields[index].set(packet, toMinecraftComponent(value));
      return;
    }
    setStringIfPresent(packet, value, index);
  }

  private static void setVisibility(Object parameters,
      NametagVisibility visibility) throws Exception {
    // Falls back to the visibility's packet string in the first String field when there is no enum
    // class or no enum field.
    if (visibilityClass == null ||
        !setEnumField(parameters, visibilityClass, visibility.getEnumName(),
            "ALWAYS", 0))
      setStringIfPresent(parameters, visibility.getPacketValue(), 0);
  }

  private static void setCollision(Object parameters,
      NametagCollision collision)
      throws Exception {
    // Uses String index 1 because visibility occupies index 0.
    if (collisionRuleClass == null ||
        !setEnumField(parameters, collisionRuleClass, collision.getEnumName(),
            "ALWAYS", 0))
      setStringIfPresent(parameters, collision.getPacketValue(), 1);
  }

  private static void setLegacyVisibility(Object packet,
      NametagVisibility visibility)
      throws Exception {
    setStringIfPresent(packet, visibility.getPacketValue(),
        hasComponentFields(packet.getClass()) ? 1 : 4);
  }

  private static void setLegacyCollision(Object packet,
      NametagCollision collision)
      throws Exception {
    setStringIfPresent(packet, collision.getPacketValue(),
        hasComponentFields(packet.getClass()) ? 2 : 5);
  }

  /**
   * Returns false when the enum class is absent or has no field at index, which lets the caller
   * fall back to a string.
   */
  private static boolean setEnumField(Object packet, Class<?> enumClass,
      String preferredValue, String fallbackValue, int index)
      throws Exception {
    if (enumClass == null)
      return false;
    Field[]
        fields =
        fieldsOfType(packet.getClass(),
            enumClass);
    if (fields.length <= index)
      return false;
    fields[index].set(packet,
        enumValue(enumClass, preferredValue, fallbackValue));
    return true;
  }

  /**
   * "red" is upper-cased to RED. An unknown or null preferred value uses fallbackValue, and that
   * fallback must exist, or IllegalArgumentException propagates.
   */
  @SuppressWarnings({
      "unchecked",
      "rawtypes"
  }) private static Object enumValue(Class<?> enumClass, String preferredValue,
      String
          fallbackValue) {
    if (preferredValue != null) {
      try {
        return Enum.valueOf(enumClass.asSubclass(Enum.class),
            preferredValue.toUpperCase());
      } catch (IllegalArgumentException ignored) {
      }
    }
    return Enum.valueOf(enumClass.asSubclass(Enum.class), fallbackValue);
  }

  private static void setField(Object packet, Class<?> type, Object value,
      int index)
      throws Exception {
    // Does nothing when there are not more than index matching fields.
    Field[] fields = fieldsAssignableTo(packet.getClass(), type);

    if (fields.length > index)
      fields[index].set(packet, value);
  }

  /**
   * Returns true only if a field was actually written.
   */
  private static boolean setNamedField(Object packet, Class<?> type,
      String name,
      Object value) throws Exception {
    Field field = fieldByName(packet.getClass(), type, name);

    if (field == null)
      return false;
    field.set(packet, value);
    return true;
  }

  private static void setStringIfPresent(Object packet, String value, int index)
      throws Exception {
    Field[] fields = fieldsOfType(packet.getClass(), String.class);

    if (fields.length > index)
      fields[index].set(packet, value);
  }

  private static boolean hasFieldAssignableTo(Class<?> holder, Class<?> type) {
    return fieldsAssignableTo(holder, type).length > 0;
  }

  private static boolean hasComponentFields(Class<?> holder) {
    return componentClass != null && hasFieldAssignableTo(holder,
        componentClass);
  }

  private static Field[] fieldsOfType(Class<?> holder, Class<?> type) {
    return Stream.of(FIELDS.get(holder)).filter(
        field -> field.getType() == type).toArray(Field[]::new);
  }

  private static Field[] fieldsAssignableTo(Class<?> holder, Class<?> type) {
    return Stream.of(FIELDS.get(holder)).filter(
        field -> type.isAssignableFrom(field.getType())).toArray(Field[]::new);
  }

  private static Field fieldByName(Class<?> holder, Class<?> type,
      String name) {
    // "NA" is treated the same as no name, so the caller falls back to positional lookup.
    if (name == null || name.equals("NA"))
      return null;
    Field[] fields = FIELDS.get(holder);

    // Classes missing from FIELDS yield null here instead of failing.
    if (fields == null)
      return null;
    for (Field field : fields) {
      if (field.getName().equals(name) && matchesType(field.getType(), type))
        return field;
    }
    return null;
  }

  /**
   * A primitive probe must match exactly. A reference probe also accepts subtypes, so an ArrayList
   * field matches Collection.
   */
  private static boolean matchesType(Class<?> actual, Class<?> probe) {
    return probe.isPrimitive() ? actual == probe :
        probe.isAssignableFrom(actual);
  }

  /**
   * Tries fromString and fromStringOrNull with either (String) or (String, boolean), passing true
   * for the flag. Array or list results are reduced to their first element. If no method yields a
   * component, it returns an empty one.
   */
  private static Object toMinecraftComponent(String plainText) throws Exception {
    if (plainText == null)
      plainText = "";
    Class<?>
        craftChatMessage =
        Class.forName(CRAFT_BUKKIT_PACKAGE + ".util.CraftChatMessage");

    for (Method method : craftChatMessage.getMethods()) {
      if (!method.getName().equals("fromString") && !method.getName().equals(
          "fromStringOrNull"))
        continue;

      Object converted;
      Class<?>[] parameters = method.getParameterTypes();

      if (parameters.length == 1 && parameters[0] == String.class) {
        converted = method.invoke(null, plainText);
      } else if (parameters.length == 2 && parameters[0] == String.class
          && parameters[1] == boolean.class) {
        converted = method.invoke(null, plainText, true);
      } else {
        continue;
      }

      Object component = unwrapComponent(converted);
      if (component != null)
        return component;
    }
    return emptyMinecraftComponent();
  }

  /**
   * An empty array or empty list yields null, so toMinecraftComponent moves on to the next method.
   */
  @SuppressWarnings("unchecked") private static Object unwrapComponent(
      Object converted) {
    if (converted == null)
      return null;
    if (converted.getClass().isArray())
      return Array.getLength(converted) == 0 ? null : Array.get(converted, 0);
    if (converted instanceof List)
      return ((List<?>) converted).isEmpty() ? null : ((List<?>) converted).get(
          0);
    return converted;
  }

  /**
   * Returns null when no component class was found. It tries empty(), then literal(""), then the
   * serializer on empty-text JSON, and throws only if all three fail.
   */
  private static Object emptyMinecraftComponent() throws Exception {
    if (componentClass == null)
      return null;
    Object result = invokeStaticComponentFactory("empty");

    if (result != null)
      return result;
    result = invokeStaticComponentFactory("literal", "");
    if (result != null)
      return result;
    result = invokeChatSerializer("{\"text\":\"\"}");
    if (result != null)
      return result;
    throw new NoSuchMethodException("Nao foi possivel criar Component vazio para nametag");
  }

  /**
   * Matches on name, argument count and a component-compatible return type. Invocation errors are
   * swallowed so the next overload can be tried, and null means none worked.
   */
  private static Object invokeStaticComponentFactory(String name,
      Object... arguments) {
    for (Method method : componentClass.getMethods()) {
      if (!method.getName().equals(name)
          || method.getParameterCount() != arguments.length
          || !componentClass.isAssignableFrom(method.getReturnType()))
        continue;
      try {
        method.setAccessible(true);
        return method.invoke(null, arguments);
      } catch (Throwable ignored) {
      }
    }
    return null;
  }

  /**
   * Looks in nested classes named ChatSerializer or Serializer for any static String-to-component
   * method.
   */
  private static Object invokeChatSerializer(String json) {
    for (Class<?> inner : componentClass.getDeclaredClasses()) {
      if (!inner.getSimpleName().equals("ChatSerializer") && !inner
          .getSimpleName().equals("Serializer"))
        continue;
      for (Method method : inner.getDeclaredMethods()) {
        if (method.getParameterCount() != 1
            || method.getParameterTypes()[0] != String.class
            || !componentClass.isAssignableFrom(method.getReturnType()))
          continue;
        try {
          method.setAccessible(true);
          return method.invoke(null, json);
        } catch (Throwable ignored) {
        }
      }
    }
    return null;
  }

  /**
   * Without a no-arg constructor, allocateInstance creates the object without running any
   * constructor or field initializer, so every field keeps its default value.
   */
  private static Object newInstance(Class<?> type) throws Exception {
    try {
      return type.getDeclaredConstructor().newInstance();
    } catch (NoSuchMethodException ignored) {
      return allocateInstance.invoke(unsafe, type);
    }
  }

  /**
   * Static fields are excluded so positional indexes count instance fields only, in
   * getDeclaredFields order.
   */
  private static void cacheFields(Class<?> type) {
    Field[]
        fields =
        Stream.of(type.getDeclaredFields()).filter(
            field -> !Modifier.isStatic(field.getModifiers())).toArray(
            Field[]::new);

    for (Field field : fields)field.setAccessible(true);
    FIELDS.put(type, fields);
  }

  /**
   * Returns the first nested class whose enum status matches, or throws.
   */
  private static Class<?> innerClass(Class<?> holder, boolean enumClass)
      throws ClassNotFoundException {
    for (Class<?> inner : holder.getDeclaredClasses()) {
      if (inner.isEnum() == enumClass)
        return inner;
    }
    throw new ClassNotFoundException(
        "Inner class nao encontrada em " + holder.getName());
  }

  private static Class<?> nmsClass(String repackageFolder, String spigotName,
      String mojangName)
      throws ClassNotFoundException {
    return Class.forName(
        nmsClassName(repackageFolder, MOJANG_MAPPINGS ? mojangName :
            spigotName));
  }

  private static Optional<Class<?>> optionalNmsClass(String repackageFolder,
      String spigotName, String mojangName) {
    return optionalClass(
        nmsClassName(repackageFolder, MOJANG_MAPPINGS ? mojangName :
            spigotName));
  }

  /**
   * On a repackaged layout, "world.scores" and "Team$Visibility" give
   * net.minecraft.world.scores.Team$Visibility, and a null folder places the class directly under
   * net.minecraft. Otherwise the folder is ignored and NMS_PACKAGE is used.
   */
  private static String nmsClassName(String repackageFolder, String className) {
    if (REPACKAGED)
      return (repackageFolder == null ? NM_PACKAGE :
          NM_PACKAGE + "." + repackageFolder) + "." + className;
    return NMS_PACKAGE + "." + className;
  }

  private static Optional<Class<?>> optionalClass(String className) {
    try {
      return Optional.of(Class.forName(className));
    } catch (ClassNotFoundException ignored) {
      return Optional.empty();
    }
  }

  /**
   * Non-digits are stripped before parsing. A missing part, or one that is left empty, yields 0.
   */
  private static int parseVersionPart(int index) {
    String[] parts = VERSION.split("\\.");

    if (parts.length <= index)
      return 0;
    try {
      return Integer.parseInt(parts[index].replaceAll("[^0-9]", ""));
    } catch (NumberFormatException ignored) {
      return 0;
    }
  }

  /**
   * Groups each known server version into its PacketData. Any version not listed, unknown ones
   * included, falls through to v1_21_5.
   */
  private static PacketData resolvePacketData() {
    switch (VersionChecker.getBukkitVersion()) {
      case v1_8_R1:
      case v1_8_R2:
      case v1_8_R3:
        return PacketData.v1_8;
      case v1_9_R1:
      case v1_9_R2:
        return PacketData.v1_9;
      case v1_10_R1:
        return PacketData.v1_10;
      case v1_11_R1:
        return PacketData.v1_11;
      case v1_12_R1:
        return PacketData.v1_12;
      case v1_13_R1:
      case v1_13_R2:
        return PacketData.v1_13;
      case v1_14_R1:
      case v1_14_R2:
        return PacketData.v1_14;
      case v1_15_R1:
        return PacketData.v1_15;
      case v1_16_R1:
      case v1_16_R2:
      case v1_16_R3:
        return PacketData.v1_16;
      case v1_17_R1:
        return PacketData.v1_17;
      case v1_18_R1:
        return PacketData.v1_18;
      case v1_19_R1:
      case v1_19_R2:
      case v1_19_R3:
        return PacketData.v1_19;
      case v1_20_R1:
      case v1_20_R2:
      case v1_20_R3:
        return PacketData.v1_20;
      case v1_20_5:
      case v1_20_6:
        return PacketData.v1_20_5;
      case v1_21:
      case v1_21_1:
      case v1_21_2:
      case v1_21_3:
      case v1_21_4:
        return PacketData.v1_21;
      default:
        return PacketData.v1_21_5;
    }
  }

  /**
   * Returns an immutable empty list, so callers must not add members to it.
   */
  static Collection<String> emptyMembers() {
    return Collections.emptyList();
  }
}
