package com.evvalia.tags.platform.bukkit.database;

import com.evvalia.plugins.database.AbstractDatabase;
import com.evvalia.products.leaftags.platform.bukkit.objects.CustomSuffix;
import com.evvalia.products.leaftags.platform.bukkit.objects.Tag;
import com.evvalia.tags.platform.bukkit.core.TagManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

/**
 * Each player's last tag and suffix, by uuid, in the plug-in's SQL database.
 */
public class TagDatabase {

    private final TagManager manager;
    private boolean tableCreated;

    public TagDatabase(TagManager manager) {
        this.manager = manager;
    }

    private AbstractDatabase database() {
        AbstractDatabase database = manager.getPluginLoader().getSqlDatabase();
        if (!tableCreated) {
            database.update(false, "CREATE TABLE IF NOT EXISTS leaftags_players (uuid VARCHAR(36) PRIMARY KEY, tag VARCHAR(64), suffix VARCHAR(64))");
            tableCreated = true;
        }
        return database;
    }

    private String load(UUID uuid, String column) {
        try (ResultSet result = database().query("SELECT " + column + " FROM leaftags_players WHERE uuid = ?", uuid.toString())) {
            return result != null && result.next() ? result.getString(1) : null;
        } catch (SQLException e) {
            manager.getPluginLoader().getLoggingProvider().severe("Could not read the tag of " + uuid + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * The player's last tag; with nullable false, the default tag when none is stored or it no
     * longer exists.
     */
    public Tag loadLastTag(UUID uuid, boolean nullable) {
        String id = load(uuid, "tag");
        return id == null ? (nullable ? null : manager.getDefaultTag()) : manager.findTagOrDefault(id, nullable);
    }

    public CustomSuffix loadLastSuffix(UUID uuid) {
        return manager.findCustomSuffix(load(uuid, "suffix"));
    }

    /**
     * Stores the player's tag id, or null when the tag was cleared.
     */
    public void saveTag(UUID uuid, String tagId) {
        save(uuid, "tag", tagId);
    }

    /**
     * Stores the id of the player's custom suffix, or null.
     */
    public void saveSuffix(UUID uuid, String suffixId) {
        save(uuid, "suffix", suffixId);
    }

    private void save(UUID uuid, String column, String value) {
        AbstractDatabase database = database();
        if (load(uuid, "uuid") == null)
            database.update("INSERT INTO leaftags_players (uuid, " + column + ") VALUES (?, ?)", uuid.toString(), value);
        else
            database.update("UPDATE leaftags_players SET " + column + " = ? WHERE uuid = ?", value, uuid.toString());
    }
}
