/*
 * Keeps a shared list of player entities treated as NPCs and hides their name tags from every
 * other online player. When the Citizens plugin is loaded, the constructor starts a repeating
 * server task. Each run puts the NPC names into an "NPCS" team whose name tags are never shown, on
 * each real player's scoreboard. joinTeam and leaveTeam change the list that the task reads on its
 * next run.
 */
package com.evvalia.plugins.platform.bukkit.resources.npc;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.NameTagVisibility;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class NPCTeam {

    /**
     * Set by every constructor call, so the most recently built object is the one returned.
     */
    private static NPCTeam instance;

    private List<Player> npcs = new ArrayList<>();

    /**
     * Bukkit task id; it stays -1 until setup schedules the task, which stops a second schedule.
     */
    private int task;

    public NPCTeam() {
        instance = this;
        task = -1;
        // Without Citizens no task is scheduled; the list can still be changed, but no names get
        // hidden.
        if(Bukkit.getPluginManager().getPlugin("Citizens") == null) return;
        setup();
    }

    public static NPCTeam getInstance(){
        if(instance == null) {
            // The constructor stores itself in instance, so later calls return this same object.
            return new NPCTeam();
        }
        return instance;
    }

    public List<Player> getNpcs() {
        return npcs;
    }

    public int getTask() {
        return task;
    }

    public void leaveTeam(Player player) {
        npcs.remove(player);
    }

    public void joinTeam(Player player) {
        // Keeps entries unique, so a single remove in leaveTeam fully takes a player out.
        if(npcs.contains(player)) return;
        npcs.add(player);
    }

    // Every second, hides the name tags of the NPCs on the scoreboard of each real player
    private void setup() {
        if(task >= 0) return;
        // Both the delay and the period are 20 ticks; Bukkit returns -1 if scheduling fails.
        task = Bukkit.getScheduler().scheduleSyncRepeatingTask(EvvaLiaHolder.getInstance(), new Runnable() {
            @Override
            public void run() {
                for(Player players : Bukkit.getServer().getOnlinePlayers()) {
                    // NPC entities are skipped as viewers; only real players' scoreboards get the
                    // team.
                    if(npcs == null || npcs.contains(players)) continue;
                    Scoreboard sb = players.getScoreboard();
                    Team team = sb.getTeam("NPCS");
                    // The team is created once per scoreboard; a team that already exists keeps
                    // its visibility setting.
                    if (team == null) {
                        team = sb.registerNewTeam("NPCS");
                        team.setNameTagVisibility(NameTagVisibility.NEVER);
                    }
                    for (Player npcs : npcs) {
                        // hasEntry stops the same name from being added again on every run.
                        if (npcs == null || team.hasEntry(npcs.getName())) continue;
                        team.addEntry(npcs.getName());
                    }
                }
            }
        }, 20, 20);
    }
}
