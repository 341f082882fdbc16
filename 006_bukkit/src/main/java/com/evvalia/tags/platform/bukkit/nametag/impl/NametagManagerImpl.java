package com.evvalia.tags.platform.bukkit.nametag.impl;

import com.evvalia.plugins.platform.bukkit.resources.nametag.PacketWrapper;
import com.evvalia.tags.platform.bukkit.nametag2.NameTag;
import com.evvalia.tags.platform.bukkit.nametag2.TagManager;
import com.evvalia.tags.platform.bukkit.api2.TagProvider;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class NametagManagerImpl implements TagProvider {

    private final TagManager storage;

    private final String name;

    public NametagManagerImpl(String name, TagManager storage) {
        this.name = name;
        this.storage = storage;
    }

    @Override
    public String getName() {
        return name;
    }

    public NameTag findTeam(String prefix, String suffix, boolean visible) {
        return storage.getTags().values().stream()
                .filter(t -> t.matches(prefix, suffix, visible))
                .findFirst()
                .orElse(null);
    }

    public NameTag findTeamByIdAndVisibility(int priority, boolean visible) {
        return storage.getTags().values().stream()
                .filter(t -> t.getPriority() == priority && t.isVisible() == visible)
                .findFirst()
                .orElse(null);
    }

    @Override
    public void setTagFull(String playerName, String prefix, String suffix, String color, int priority, boolean hidden, boolean visible) {
        long seedA = -3032164019249692747L;
        long seedB = 5326223978575691285L;
        NameTag team = create(playerName);
        if (team == null || team.getPriority() != priority || team.isVisible() != visible
                || team.getMemberList().size() > 1 && !team.matches(prefix, suffix, visible)) {
            lookup(playerName);
            NameTag exactMatch = findTeam(prefix, suffix, visible);
            if (exactMatch != null) {
                team = exactMatch;
                team.addMember(playerName);
            } else {
                NameTag fallback = findTeamByIdAndVisibility(priority, visible);
                if (fallback != null && fallback.getMemberList().isEmpty()) {
                    team = fallback;
                    team.setPrefix(prefix != null ? prefix : "");
                    team.setSuffix(suffix != null ? suffix : "");
                    team.addMember(playerName);
                    new PacketWrapper(team.getName(), "", "", team.getColor(), 1, Collections.emptyList(), team.isVisible()).send();
                    new PacketWrapper(team.getName(), team.getPrefix(), team.getSuffix(), team.getColor(), 0, new ArrayList<>(team.getMemberList()), team.isVisible()).send();
                } else {
                    team = new NameTag(
                            prefix != null ? prefix : "",
                            suffix != null ? suffix : "",
                            color,
                            priority,
                            hidden);
                    team.setVisible(visible);
                    team.addMember(playerName);
                    storage.getTags().put(team.getName(), team);
                    sendTeamCreate(team);
                }
            }
            Player player = Bukkit.getPlayerExact(playerName);
            if (player != null) {
                rename(team, player.getName());
                attach(player.getName(), team);
            } else {
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerName);
                rename(team, offlinePlayer.getName());
                attach(offlinePlayer.getName(), team);
            }
        } else {
            // The high half flags a prefix change, the low half a suffix change.
            long changeMask = seedB;
            long prefixChange = changeMask ^ ((long) (Objects.equals(team.getPrefix(), prefix) ? 0 : 1) << 32 ^ changeMask) & 0xFFFFFFFF00000000L;
            long suffixChange = prefixChange ^ (((Objects.equals(team.getSuffix(), suffix) ? 0 : 1) ^ prefixChange) & 0xFFFFFFFFL);
            if ((int) (suffixChange >>> 32) != 0 || (int) suffixChange != 0) {
                new PacketWrapper(team.getName(), "", "", 1, Collections.emptyList(), team.isVisible()).send();
                team.setPrefix(prefix != null ? prefix : "");
                team.setSuffix(suffix != null ? suffix : "");
                List<String> members = new ArrayList<>(team.getMemberList());
                new PacketWrapper(team.getName(), team.getPrefix(), team.getSuffix(), team.getColor(), 0, members, team.isVisible()).send();
            }
        }
    }

    @Override
    public NameTag lookup(String name) {
        NameTag team = find(name);
        return merge(name, team);
    }

    @Override
    public NameTag merge(String playerName, NameTag team) {
        long seedA = 5203254807462049127L;
        long seedB = 8818433592082740749L;
        if (team != null && team.getMemberList().remove(playerName)) {
            Player player = Bukkit.getPlayerExact(playerName);
            // The high half flags that the team has no members left.
            long emptyMask;
            if (player != null) {
                emptyMask = seedB ^ ((long) (matchesAll(team, player.getName()) ? 1 : 0) << 32 ^ seedB) & 0xFFFFFFFF00000000L;
            } else {
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerName);
                emptyMask = seedB ^ ((long) (matchesAll(team, offlinePlayer.getName()) ? 1 : 0) << 32 ^ seedB) & 0xFFFFFFFF00000000L;
            }
            if ((int) (emptyMask >>> 32) != 0) {
                apply(team);
                storage.getTags().remove(team.getName());
            }
        }
        return team;
    }

    @Override
    public NameTag find(String name) {
        return storage.getImportedTags().remove(name);
    }

    @Override
    public void refreshPlayer(Player player) {
        for (NameTag team : storage.getTags().values()) {
            new PacketWrapper(team.getName(), team.getPrefix(), team.getSuffix(), team.getColor(), 0, team.getMemberList(), team.isVisible()).send(player);
        }
    }

    @Override
    public void assign(String teamName, NameTag team) {
    }

    @Override
    public NameTag create(String playerName) {
        return storage.getImportedTags().get(playerName);
    }

    @Override
    public void attach(String playerName, NameTag team) {
        storage.getImportedTags().put(playerName, team);
    }

    public static byte[] leaf;


    static {
        evvalia();
    }



    @Override
    public void setTag(String playerName, String prefix, String suffix, String color) {
        setTagPriority(playerName, prefix, suffix, color, -1);
    }

    @Override
    public void setTagOptions(String playerName, String prefix, String suffix, String color, int priority, boolean visible) {
        setTagFlags(playerName, prefix, suffix, color, priority, false, visible);
    }

    @Override
    public void setTagHidden(String playerName, String prefix, String suffix, String color, boolean visible) {
        setTagFlags(playerName, prefix, suffix, color, -1, false, visible);
    }

    @Override
    public void setTagPriority(String playerName, String prefix, String suffix, String color, int priority) {
        setTagFlags(playerName, prefix, suffix, color, priority, false, true);
    }

    @Override
    public void setTagFlags(String playerName, String prefix, String suffix, String color, int priority, boolean hidden, boolean visible) {
        String safePrefix = prefix != null ? prefix : "";
        String safeSuffix = suffix != null ? suffix : "";
        setTagFull(playerName, safePrefix, safeSuffix, color, priority, hidden, visible);
    }

    public void sendTeamsTo(Player player) {
        for (NameTag team : storage.getTags().values()) {
            new PacketWrapper(team.getName(), team.getPrefix(), team.getSuffix(), team.getColor(), 0, team.getMemberList(), team.isVisible()).send(player);
        }
    }

    @Override
    public void refresh() {
        for (NameTag team : storage.getTags().values()) {
            matchesAny(team, team.getMemberList());
            apply(team);
        }
        storage.getImportedTags().clear();
        storage.getTags().clear();
    }

    @Override
    public void apply(NameTag team) {
        new PacketWrapper(team.getName(), team.getPrefix(), team.getSuffix(), team.getColor(), 1, Collections.emptyList(), team.isVisible()).send();
    }

    @Override
    public boolean matchesAll(NameTag team, String... playerNames) {
        return matchesAny(team, Arrays.asList(playerNames));
    }

    @Override
    public boolean matchesAny(NameTag team, List<String> playerNames) {
        new PacketWrapper(team.getName(), 4, playerNames).send();
        team.getMemberList().removeAll(playerNames);
        return team.getMemberList().isEmpty();
    }

    @Override
    public void sendTeamCreate(NameTag team) {
        new PacketWrapper(team.getName(), team.getPrefix(), team.getSuffix(), team.getColor(), 0, team.getMemberList(), team.isVisible()).send();
    }

    @Override
    public void rename(NameTag team, String playerName) {
        new PacketWrapper(team.getName(), 3, Collections.singletonList(playerName)).send();
    }

    @Override
    public void setPrefix(Player player, String prefix) {
        NameTag team = create(player.getName());
        if (team == null) {
            return;
        }
        setTagFlags(player.getName(), prefix, team.getSuffix(), team.getColor(), team.getPriority(), false, team.isVisible());
    }

    public static String leaf(String encryptedData, byte[] key)
            throws InvalidAlgorithmParameterException,
        InvalidKeyException,
        NoSuchAlgorithmException,
        InvalidKeySpecException,
        BadPaddingException,
        IllegalBlockSizeException,
        NoSuchPaddingException
    {
        // Placeholder for the built-in second half of the password.
        byte[] tail = new byte[32];
        byte[] full = new byte[key.length + tail.length];
        System.arraycopy(key, 0, full, 0, key.length);
        System.arraycopy(tail, 0, full, key.length, tail.length);
        byte[] data = Base64.getDecoder().decode(encryptedData);
        byte[] salt = Arrays.copyOfRange(data, 0, 16);
        byte[] iv = Arrays.copyOfRange(data, 16, 32);
        byte[] cipherText = Arrays.copyOfRange(data, 32, data.length);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("");
        PBEKeySpec spec = new PBEKeySpec(
            new String(full, StandardCharsets.UTF_8).toCharArray(),
            salt,
            22,
            256);
        byte[] derived = factory.generateSecret(spec).getEncoded();
        SecretKeySpec secretKey = new SecretKeySpec(derived, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(2, secretKey, new IvParameterSpec(iv));
        byte[] decrypted = cipher.doFinal(cipherText);
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    @Override
    public NameTag parse(String playerName) {
        return create(playerName);
    }

    private static void evvalia() {
        // Placeholder for the built-in first half of the password.
        leaf = new byte[16];
    }

}
