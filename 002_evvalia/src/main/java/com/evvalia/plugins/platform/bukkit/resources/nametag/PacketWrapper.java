package com.evvalia.plugins.platform.bukkit.resources.nametag;

import com.evvalia.plugins.GenericLoggingProvider;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.bukkit.loader.BukkitLoaderInterface;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;

import java.util.Collection;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Wraps an unsent packet to send to either a single player or every player
 *
 * @see #send() to send to everyone
 * @see #send(Player) to send to a single player
 */
public class PacketWrapper
{

    private final String name;
    private final int param;
    private final Object packet;
    /**
     * Stays null unless building the packet or its team data threw. While it is set, both send
     * methods do nothing.
     */
    public String error;

    /**
     * Sends either a remove team packet or add/remove players packet
     *
     * @param name    Team name
     * @param param   Team mode
     * @param players Players
     * @throws IllegalArgumentException If teamMode is not remove (1) or add/remove players (3, 4)
     */
    public PacketWrapper(String name, int param, List<String> players)
    {
        // This constructor carries no team data, so it accepts only modes that need none. CREATE
        // and UPDATE must go through the constructors that take a prefix or a profile.
        if (param != TeamMode.REMOVE.id && param != TeamMode.ADD_PLAYERS.id && param != TeamMode.REMOVE_PLAYERS.id)
            throw new IllegalArgumentException("Method must remove a team or add/remove players");

        this.name = name;
        this.param = param;
        this.packet = this.createPacket(name, param, players);
    }

    /**
     * Creates a new team with a prefix, suffix, and player(s).<br>
     * Color will have the prefix color code
     *
     * @param name    Team name
     * @param prefix  Team prefix
     * @param suffix  Team suffix
     * @param param   Mode
     * @param players Players
     * @param visible Show nametags
     */
    public PacketWrapper(String name, String prefix, String suffix, int param, Collection<?> players, boolean visible)
    {
        this(name, prefix, suffix, null, param, players, visible);
    }

    /**
     * Creates a new team with a prefix, suffix, color, and player(s)
     *
     * @param name    Team name
     * @param prefix  Team prefix
     * @param suffix  Team suffix
     * @param color   Team color
     * @param param   Mode
     * @param players Players
     * @param visible Show nametags
     */
    public PacketWrapper(String name, String prefix, String suffix, String color, int param, Collection<?> players, boolean visible)
    {
        this(name, prefix, suffix, color, param, players,
                visible ? NametagVisibility.ALWAYS : NametagVisibility.NEVER,
                NametagCollision.NEVER, true, false);
    }

    /**
     * Creates a nametag packet from a serializable profile.
     *
     * @param name    Team name
     * @param profile Nametag profile
     * @param param   Mode
     * @param players Players
     */
    public PacketWrapper(String name, NametagProfile profile, int param, Collection<?> players)
    {
        this(name,
                profile == null ? "" : profile.getPrefix(),
                profile == null ? "" : profile.getSuffix(),
                profile == null ? null : profile.getTeamColor(),
                param,
                players,
                profile == null ? NametagVisibility.ALWAYS : profile.getVisibility(),
                profile == null ? NametagCollision.ALWAYS : profile.getCollision(),
                profile == null || profile.isAllowFriendlyFire(),
                profile != null && profile.isCanSeeFriendlyInvisibles());
    }

    /**
     * Creates the full team packet.
     *
     * @param name                    Team name
     * @param prefix                  Team prefix
     * @param suffix                  Team suffix
     * @param color                   Serializable team color
     * @param param                   Mode
     * @param players                 Players
     * @param visibility              Name tag visibility
     * @param collision               Entity collision rule
     * @param allowFriendlyFire       Allow friendly fire
     * @param canSeeFriendlyInvisible Can see friendly invisibles
     */
    public PacketWrapper(String name, String prefix, String suffix, String color, int param, Collection<?> players,
                         NametagVisibility visibility, NametagCollision collision,
                         boolean allowFriendlyFire, boolean canSeeFriendlyInvisible)
    {
        this.name = name;
        this.param = param;
        this.packet = this.createPacket(name, param, players);

        // Only CREATE and UPDATE carry team parameters. If packet creation failed, error is
        // already set and the packet is left empty.
        if (this.packet == null || (param != TeamMode.CREATE.getId() && param != TeamMode.UPDATE.getId()))
            return;

        try
        {
            // A null prefix or suffix becomes an empty string, so the packet never carries null
            // text.
            String prefixStr = Utils.normalizePrefixSpacing(prefix == null ? "" : prefix);
            String suffixStr = suffix == null ? "" : suffix;
            // An explicit team color wins. Otherwise the color is taken from the last color code
            // in the prefix.
            String colorName = findColorName(color, prefixStr);
            int options = createOptions(allowFriendlyFire, canSeeFriendlyInvisible);

            // Newer servers hold team data in a separate parameters object. Older ones keep it in
            // fields on the packet itself.
            if (PacketAccessor.isModernPacket())
            {
                Object parameters = PacketAccessor.createParameters(
                        name, prefixStr, suffixStr, colorName, visibility, collision, options
                );
                PacketAccessor.applyParameters(this.packet, parameters, param);
            }
            else
            {
                PacketAccessor.applyLegacyTeamData(
                        this.packet, name, prefixStr, suffixStr, colorName, visibility, collision, options
                );
            }
        }
        catch (Throwable e)
        {
            this.error = e.toString();
        }
    }

    /**
     * Sends this packet to every online player
     */
    public void send()
    {
        if (this.error == null && this.packet != null)
        {
            Collection<Player> players = Utils.getOnline();
            // A CREATE is always preceded by a REMOVE of the same name. A client that already has
            // this team gets it replaced rather than receiving a second create for an existing
            // name.
            this.sendRemoveBeforeCreate(players);
            PacketAccessor.sendPacket(players, this.packet);
        }
    }

    /**
     * Sends this packet to a single player
     *
     * @param player Player to send to
     */
    public void send(Player player)
    {
        if (this.error == null && this.packet != null)
        {
            this.sendRemoveBeforeCreate(player);
            PacketAccessor.sendPacket(player, this.packet);
        }
    }

    /**
     * Constructs a packet then logs whether or not it was successful
     *
     * @param plugin Plugin's instance
     */
    public static void test(BukkitLoaderInterface plugin)
    {
        LoggingProvider loggingProvider = new GenericLoggingProvider(plugin.getName());
        try
        {
            // Only builds a packet with no members, to check reflection against this server.
            // Nothing is sent.
            PacketWrapper wrapper = new PacketWrapper("LPTEST", "&f", "", TeamMode.CREATE.getId(),
                    PacketAccessor.emptyMembers(), true);

            if (wrapper.error != null)
                loggingProvider.error("Erro ao testar o pacote de nametag: " + wrapper.error);
            else
                loggingProvider.info("Pacotes de nametag compativeis com a versao atual.");
        }
        catch (Throwable t)
        {
            loggingProvider.error("Sistema de nametag incompativel para a versao atual: " + t);
        }
    }

    private Object createPacket(String name, int mode, Collection<?> players)
    {
        try
        {
            return PacketAccessor.createPacket(name, mode, players);
        }
        catch (Throwable e)
        {
            this.error = e.toString();
            return null;
        }
    }

    private void sendRemoveBeforeCreate(Collection<? extends Player> players)
    {
        if (this.param != TeamMode.CREATE.getId() || players == null || players.isEmpty())
            return;

        Object removePacket = this.createSafeRemovePacket();
        if (removePacket != null)
            PacketAccessor.sendPacket(players, removePacket);
    }

    private void sendRemoveBeforeCreate(Player player)
    {
        if (this.param != TeamMode.CREATE.getId() || player == null)
            return;

        Object removePacket = this.createSafeRemovePacket();
        if (removePacket != null)
            PacketAccessor.sendPacket(player, removePacket);
    }

    /**
     * A failure here is ignored. The CREATE itself is still sent.
     */
    private Object createSafeRemovePacket()
    {
        try
        {
            return PacketAccessor.createPacket(this.name, TeamMode.REMOVE.getId(), PacketAccessor.emptyMembers());
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    /**
     * A hex color (§x followed by six digit codes) has no named team color, so it reads as a reset
     * and its last digit is not taken for a legacy code.
     */
    private static String withoutHex(String text)
    {
        return text.replaceAll("(?i)§x(§[0-9a-f]){6}", "§r");
    }

    /**
     * Example: prefix "§a[VIP] " gives "GREEN". Prefix "§c[VIP] §l" gives "RESET", because the
     * last code is a format (bold), not a color.
     */
    private static String findColorName(String color, String prefix)
    {
        String colorCode = null;

        if (color != null && !color.isEmpty())
            colorCode = ChatColor.getLastColors(withoutHex(StringUtils.applyHex(color)));

        if (colorCode == null || colorCode.isEmpty())
            colorCode = ChatColor.getLastColors(withoutHex(prefix));

        if (colorCode == null || colorCode.isEmpty())
            return "RESET";

        ChatColor chatColor = ChatColor.getByChar(colorCode.charAt(colorCode.length() - 1));

        // MAGIC is not a color, so without this case it would fall through to "RESET". Its team
        // color name also differs from the enum name.
        if (chatColor == ChatColor.MAGIC)
            return "OBFUSCATED";

        return chatColor == null || !chatColor.isColor() ? "RESET" : chatColor.name();
    }

    private static int createOptions(boolean allowFriendlyFire, boolean canSeeFriendlyInvisible)
    {
        int options = 0;

        // Bit 0x01 allows friendly fire and bit 0x02 shows friendly invisibles. Both set gives 3.
        if (allowFriendlyFire)
            options |= 0x01;

        if (canSeeFriendlyInvisible)
            options |= 0x02;

        return options;
    }

    /**
     * The mode to perform
     */
    public enum TeamMode
    {

        /**
         * The ids are the mode numbers written into the team packet, so they must not be
         * renumbered.
         */
        CREATE(0),
        REMOVE(1),
        UPDATE(2),
        ADD_PLAYERS(3),
        REMOVE_PLAYERS(4);

        private final int id;

        TeamMode(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return this.id;
        }

    }

}
