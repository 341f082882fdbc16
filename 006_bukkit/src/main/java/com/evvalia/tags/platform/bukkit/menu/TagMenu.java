package com.evvalia.tags.platform.bukkit.menu;

import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.platform.bukkit.resources.items.ItemCreator;
import com.evvalia.plugins.platform.bukkit.resources.menu.ItemMenu;
import com.evvalia.plugins.platform.bukkit.resources.menu.Menu;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.products.leaftags.platform.bukkit.objects.Tag;
import com.evvalia.tags.platform.bukkit.core.TagManager;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * The tags menu of the menu file (title, rows, and the name and lore of the tags the player has
 * and of those to be had): a click on a tag the player has runs /label id, which selects it.
 */
public class TagMenu extends Menu {

    private final PluginConfig<?> config;
    private final List<Tag> tags;
    private final List<Tag> lockedTags;
    private final String label;

    public TagMenu(PluginConfig<?> config, List<Tag> tags, List<Tag> lockedTags, String label) {
        super(TagManager.getInstance().getBukkitLoader(), StringUtils.applyHex(config.getString("title")), config.getInt("rows"));
        this.config = config;
        this.tags = tags;
        this.lockedTags = lockedTags;
        this.label = label;
    }

    @Override
    public void onExecute() {
        clearItemsMenu();
        int slot = 0;
        for (Tag tag : tags)
            addItemMenu(item(tag, "owned", slot++, Collections.singletonList("/" + label + " " + tag.getId())));
        for (Tag tag : lockedTags)
            addItemMenu(item(tag, "locked", slot++, Collections.emptyList()));
    }

    private ItemMenu item(Tag tag, String path, int slot, List<String> execute) {
        List<String> lore = config.getStringList(path + ".lore").stream()
                .map(line -> tag.applyPlaceholders(getPlayer(), line)).collect(Collectors.toList());
        ItemCreator item = getItem(tag.getOptions().getIconAsString() == null ? "name_tag" : tag.getOptions().getIconAsString())
                .setName(tag.applyPlaceholders(getPlayer(), config.getString(path + ".name"))).setLore(lore);
        return new ItemMenu(tag.getId(), null, item, slot, true, lore, execute);
    }

    @Override
    public void onClick(InventoryClickEvent event) {
    }

    @Override
    public void onClose() {
    }
}
