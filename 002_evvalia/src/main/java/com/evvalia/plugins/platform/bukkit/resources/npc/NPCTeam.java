/*
 * Keeps a shared list of NPC names and, on a repeating sync task, adds every listed name to a
 * "LEAFNPCS" team with hidden name tags on each online player's scoreboard. joinTeam and leaveTeam
 * edit the list that the task reads on each run, so changes show on the next pass. The list is
 * copy-on-write, so the task can iterate it while other code edits it.
 */
package com.evvalia.plugins.platform.bukkit.resources.npc;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.BukkitTaskScheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.NameTagVisibility;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class NPCTeam {

   private static NPCTeam instance;
   private List<String> npcs;
   private int task;

   /**
    * Each construction becomes the shared instance and, because task starts at -1, schedules its
    * own repeating task; getInstance constructs only when none exists.
    */
   public NPCTeam() {
      this.npcs = new CopyOnWriteArrayList<>();
      instance = this;
      task = -1;
      setup();
   }

   public static NPCTeam getInstance() {
      if (instance == null) {
         return new NPCTeam();
      }
      return instance;
   }

   public List<String> getNpcs() {
      return npcs;
   }

   public int getTask() {
      return task;
   }

   public void leaveTeam(String name) {
      npcs.remove(name);
   }

   public void leaveTeam(Player player) {
      npcs.remove(player.getName());
   }

   /**
    * Duplicates are skipped, so each name is listed once.
    */
   public void joinTeam(String name) {
      if (npcs.contains(name)) {
         return;
      }
      npcs.add(name);
   }

   public void joinTeam(Player player) {
      if (npcs.contains(player.getName())) {
         return;
      }
      npcs.add(player.getName());
   }

   private void setup() {
      if (task >= 0) {
         return;
      }

      // The first run comes after 20 ticks and then every 20 ticks; the stored task id stops setup
      // from scheduling again on this instance.
      task = BukkitTaskScheduler.runRepeatingSync(EvvaLiaHolder.getInstance(), new Runnable() {
         @Override
         public void run() {
            for (Player players : Bukkit.getServer().getOnlinePlayers()) {
               if (npcs == null) {
                  continue;
               }
               // A player whose name is in the list is skipped, and its scoreboard is left
               // unchanged.
               if (npcs.contains(players.getName())) {
                  continue;
               }

               final Player finalPlayer = players;
               BukkitTaskScheduler.runAtEntity(EvvaLiaHolder.getInstance(), players, () -> {
                  Scoreboard sb = finalPlayer.getScoreboard();
                  // The team is created once per scoreboard with name tags set to NEVER, and names
                  // already present are skipped, so repeated passes only add new names.
                  Team team = sb.getTeam("LEAFNPCS");

                  if (team == null) {
                     team = sb.registerNewTeam("LEAFNPCS");
                     team.setNameTagVisibility(NameTagVisibility.NEVER);
                  }
                  for (String npc : npcs) {
                     if (npc == null) {
                        continue;
                     }
                     if (team.hasEntry(npc)) {
                        continue;
                     }
                     team.addEntry(npc);
                  }
               });
            }
         }
      }, 20L, 20L);
   }
}
