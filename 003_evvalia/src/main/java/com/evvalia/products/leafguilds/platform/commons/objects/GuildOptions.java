/*
 * Mutable holder for one guild's settings: a discord string, description text, and flags for
 * public, visible and accepting requests. Only the guild id is final, and the setters change the
 * rest in place. The deprecated updateOption overloads route a string key to the matching setter,
 * and the type of the value decides which overload handles the key.
 */
package com.evvalia.products.leafguilds.platform.commons.objects;

public class GuildOptions {
    /**
     * Id of the guild these options belong to, fixed at construction.
     */
    private final String guild;

    private String discord;
    private String description;
    private boolean publicGuild;
    private boolean visibility;
    private boolean requests;

    /**
     * Arguments come in this order: id, discord, description, then the public, visible and
     * requests flags.
     */
    public GuildOptions(String guild, String discord, String description, boolean publicGuild, boolean visibility, boolean requests) {
        this.guild = guild;
        this.publicGuild = publicGuild;
        this.visibility = visibility;
        this.requests = requests;
        this.discord = discord;
        this.description = description;
    }

    public String getGuild() {
        return guild;
    }

    public String getDiscord() {
        return discord;
    }

    public void setDiscord(String discord) {
        this.discord = discord;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isPublic() {
        return publicGuild;
    }

    public void setPublic(boolean publicGuild) {
        this.publicGuild = publicGuild;
    }

    public boolean isVisible() {
        return visibility;
    }

    public void setVisible(boolean visibility) {
        this.visibility = visibility;
    }

    public boolean acceptRequests() {
        return requests;
    }

    public void setRequests(boolean requests) {
        this.requests = requests;
    }

    @Deprecated
    public void updateOption(String option, boolean value) {
        // Keys must match exactly, case included, and an unknown key changes nothing, for example
        // "discord" passed with a boolean. A null key throws NullPointerException from the switch.
        // For example, ("public", true) calls setPublic(true).
        switch (option) {
            case "public":
                setPublic(value);
                break;
            case "visibility":
                setVisible(value);
                break;
            case "requests":
                setRequests(value);
                break;
        }
    }

    @Deprecated
    public void updateOption(String option, String value) {
        switch (option) {
            case "discord":
                setDiscord(value);
                break;
            case "description":
                setDescription(value);
                break;
        }
    }
}
