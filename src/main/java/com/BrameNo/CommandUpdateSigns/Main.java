/*
 * A Bukkit plugin that turns a sign whose first line reads [CUSIGNS] into one showing four
 * configurable lines, and rewrites all registered signs with those lines on demand. Sign positions
 * are kept in the plugin config as numbered entries 1..Count under Locations, each with x, y, z
 * and an optional world. Placing a sign appends an entry, breaking its block zeroes that entry's
 * coordinates, and commandUpdateSigns walks every entry to rewrite the signs it finds. The /cus
 * command edits the Message lines, previews them, or triggers that rewrite.
 */
package com.BrameNo.CommandUpdateSigns;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

    /**
     * Set in onEnable and cleared in onDisable; the handlers reach the config through it, and
     * while enabled it is the same instance as this.
     */
    public static Main plugin = null;

    /**
     * Resolved once, at the start of onEnable, as the first world the server has loaded.
     * Stored sign coordinates without a world, such as entry 1, are looked up and matched in this one.
     */
    public String worldName;

    @Override
    public void onEnable() {

        plugin = this;
        // Takes index 0 of the loaded worlds, so enabling throws if the server has no world loaded
        // yet.
        worldName = Bukkit.getWorlds().get(0).getName();
        // Registers this class's @EventHandler methods, which are onSignChange and onBlockBreak.
        getServer().getPluginManager().registerEvents(this, this);

        // A failure here is only printed, and the plugin stays enabled with whatever config it
        // already had.
        try {
            // Saving first writes config.yml, which makes sure the data folder exists before
            // setupConfig creates its marker file in it.
            saveConfig();
            setupConfig(getConfig());
            saveConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDisable() {
        plugin = null;
    }

    /**
     * Writes default values only when the marker file is absent, so deleting that file makes the
     * next enable overwrite Count, the four messages and entry 1. Entries above 1 stay in the
     * file, but with Count back at 1 the scans no longer visit them.
     */
    private void setupConfig(FileConfiguration config) throws IOException {
        if (!(new File(getDataFolder(), "DELETETORESETCONFIG.FILE").exists())) {
            new File(getDataFolder(), "DELETETORESETCONFIG.FILE").createNewFile();

            String LINEONE = "Line 1 Text";
            String LINETWO = "Line 2 Text";
            String LINETHREE = "Line 3 Text";
            String LINEFOUR = "Line 4 Text";

            // Count starts at 1 with a placeholder entry 1 at 0 0 0 and no world key, so the first
            // real sign becomes entry 2. Entry 1 then resolves to worldName.
            config.set("Count", "1");
            config.set("Message.LineOne", LINEONE);
            config.set("Message.LineTwo", LINETWO);
            config.set("Message.LineThree", LINETHREE);
            config.set("Message.LineFour", LINEFOUR);

            config.set("Locations.1.x", "0");
            config.set("Locations.1.y", "0");
            config.set("Locations.1.z", "0");

            saveConfig();
        }
    }

    public void commandUpdateSigns() {

        int end;
        // With Count 0, end is 1 and the loop body never runs.
        end = Integer.parseInt(getConfig().getString("Count")) + 1;

            // Visits entries 1 through Count inclusive, e.g. Count 3 gives end 4 and i = 1,
            // 2, 3. A missing coordinate key makes parseInt throw, which stops the remaining
            // entries.
            for (int i = 1; i != end; i++) {

                int x = Integer.parseInt(getConfig().getString("Locations." + i + ".x"));
                int y = Integer.parseInt(getConfig().getString("Locations." + i + ".y"));
                int z = Integer.parseInt(getConfig().getString("Locations." + i + ".z"));

                // An entry without a world key falls back to worldName.
                World w = Bukkit.getWorld(getConfig().getString("Locations." + i + ".world", worldName));
                // An entry whose world is not loaded has no block to refresh.
                if (w == null) {
                    continue;
                }
                Location l = new Location(w, x, y, z);
                Block b = l.getBlock();
                // The state is a snapshot; the setLine calls below reach the world only through
                // update().
                BlockState bs = b.getState();

                if (bs instanceof Sign) {
                    Sign s = (Sign) bs;

                    // All four Message keys must exist, otherwise the sign shows the red error
                    // text instead.
                    if (getConfig().contains("Message.LineOne") && (getConfig().contains("Message.LineTwo")) &&
                            (getConfig().contains("Message.LineThree")) && (getConfig().contains("Message.LineFour"))) {

                        String customLineOne = plugin.getConfig().getString("Message.LineOne");
                        String customLineTwo = plugin.getConfig().getString("Message.LineTwo");
                        String customLineThree = plugin.getConfig().getString("Message.LineThree");
                        String customLineFour = plugin.getConfig().getString("Message.LineFour");

                        // Turns & colour codes such as &a into Minecraft formatting codes; stored
                        // text keeps the & form.
                        String ucustomLineOne = ChatColor.translateAlternateColorCodes('&', customLineOne);
                        String ucustomLineTwo = ChatColor.translateAlternateColorCodes('&', customLineTwo);
                        String ucustomLineThree = ChatColor.translateAlternateColorCodes('&', customLineThree);
                        String ucustomLineFour = ChatColor.translateAlternateColorCodes('&', customLineFour);

                        s.setLine(0, ucustomLineOne);
                        s.setLine(1, ucustomLineTwo);
                        s.setLine(2, ucustomLineThree);
                        s.setLine(3, ucustomLineFour);
                        // Writes the snapshot's new lines back to the block in the world.
                        s.update();

                    } else {

                        // Shown on every stored sign when any of the four Message keys is missing.
                        s.setLine(0, ChatColor.RED + "ERROR");
                        s.setLine(1, ChatColor.RED + "LOADING");
                        s.setLine(2, ChatColor.RED + "CONFIG");
                        s.setLine(3, ChatColor.RED + "FILE");
                        s.update();

                    }


                }
            }
    }

    /**
     * Registers a sign only when its first line is [CUSIGNS], ignoring case, and the player has
     * cus.create. Otherwise the event passes through unchanged.
     */
    @EventHandler
    public void onSignChange(SignChangeEvent e) {

        String lineOne = e.getLine(0);

        // Check if Command Sign
        if (lineOne.equalsIgnoreCase("[CUSIGNS]") && e.getPlayer().hasPermission("cus.create")) {

            // Store the sign's location under the next counter value
            int newCount;
            // Read fresh from the config on each sign, so entries stay numbered without gaps. For
            // example, Count 1 gives newCount 2: entry 2 is written and Count becomes 2.
            int count = Integer.parseInt(getConfig().getString("Count"));

            newCount = count + 1;
            int x;
            int y;
            int z;

            Location l = e.getBlock().getLocation();

            x = l.getBlockX();
            y = l.getBlockY();
            z = l.getBlockZ();

            plugin.getConfig().set("Locations." + newCount + ".x", x);
            plugin.getConfig().set("Locations." + newCount + ".y", y);
            plugin.getConfig().set("Locations." + newCount + ".z", z);
            // Unlike the placeholder entry, sign entries always record their world, so signs in
            // other worlds match correctly later.
            plugin.getConfig().set("Locations." + newCount + ".world", l.getWorld().getName());
            plugin.getConfig().set("Count", newCount);
            // Saved before the lines are changed, so the entry persists even if reading the
            // messages fails afterwards.
            saveConfig();

            String customLineOne = plugin.getConfig().getString("Message.LineOne");
            String customLineTwo = plugin.getConfig().getString("Message.LineTwo");
            String customLineThree = plugin.getConfig().getString("Message.LineThree");
            String customLineFour = plugin.getConfig().getString("Message.LineFour");

            String ucustomLineOne = ChatColor.translateAlternateColorCodes('&', customLineOne);
            String ucustomLineTwo = ChatColor.translateAlternateColorCodes('&', customLineTwo);
            String ucustomLineThree = ChatColor.translateAlternateColorCodes('&', customLineThree);
            String ucustomLineFour = ChatColor.translateAlternateColorCodes('&', customLineFour);

            // Lines are set on the event, not on the block, so the sign receives them when the
            // event completes.
            e.setLine(0, ucustomLineOne);
            e.setLine(1, ucustomLineTwo);
            e.setLine(2, ucustomLineThree);
            e.setLine(3, ucustomLineFour);


            // Rewrites every stored sign with the current message lines.
            commandUpdateSigns();
        }
    }

    /**
     * Runs for every broken block, signs or not, and compares it with each stored entry.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {

        // Get Break Loc
        Block b = e.getBlock();
        Location l = b.getLocation();

        int end;
        // Same bound as in commandUpdateSigns: entries 1..Count inclusive.
        end = Integer.parseInt(getConfig().getString("Count")) + 1;

        for (int i = 1; i != end; i++) {

            int x = Integer.parseInt(getConfig().getString("Locations." + i + ".x"));
            int y = Integer.parseInt(getConfig().getString("Locations." + i + ".y"));
            int z = Integer.parseInt(getConfig().getString("Locations." + i + ".z"));

            // If the entry's world is not loaded, w is null and this location cannot equal the
            // broken block's location.
            World w = Bukkit.getWorld(getConfig().getString("Locations." + i + ".world", worldName));
            Location oldloc = new Location(w, x, y, z);

            // Location.equals also compares world, yaw and pitch. Block locations have whole
            // coordinates and zero yaw and pitch, so only a break of the stored block in its stored
            // world matches.
            if (oldloc.equals(l)) {
                // Reset the stored sign location to 0 0 0
                // The entry is zeroed rather than removed, so indices 1..Count stay present for
                // the scans and Count is unchanged.
                getConfig().set("Locations." + i + ".x", 0);
                // The world key is left as it was, so later scans check the block at 0 0 0 of that
                // world.
                getConfig().set("Locations." + i + ".y", 0);
                getConfig().set("Locations." + i + ".z", 0);
                saveConfig();

            }

        }


    }


    /**
     * Handles /cus for players with cus.modify; other senders and players without the permission
     * get no reply. Every path returns false, which makes Bukkit also show the command's usage
     * text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;


            if (player.hasPermission("cus.modify")) {

                // Compares the alias the player typed, so /cus must be typed by that name for
                // anything to happen.
                if (label.equalsIgnoreCase("cus")) {


                        // The first argument picks the action: 1 to 4, reload or preview. Any
                        // other value does nothing.
                        String name = args.length > 0 ? args[0] : null;

                        if (name == null) {
                            player.sendMessage("Use '/help cus' for a list of commands!");
                            return false;
                        }

                        //WRITE CONFIG

                        // ONE
                        if (name.equalsIgnoreCase("1")) {

                            // Joins every argument after the first with a space after each one.
                            // For example, "/cus 1 &aHello World" stores "&aHello World " with a
                            // trailing space. With no text given, it stores an empty line.
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 1; i < args.length; i++) {
                                stringBuilder.append(args[i]);
                                stringBuilder.append(" ");
                            }
                            String message = stringBuilder.toString();

                            // Only the config changes here; placed signs keep their old text until
                            // the next rewrite.
                            plugin.getConfig().set("Message.LineOne", message);
                            saveConfig();
                            // Read back from the config to confirm what was stored. The echoed
                            // text still shows raw & codes.
                            String customLineOne = plugin.getConfig().getString("Message.LineOne");
                            player.sendMessage("Line 1: " + customLineOne);
                        }
                        // TWO
                        if (name.equalsIgnoreCase("2")) {

                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 1; i < args.length; i++) {
                                stringBuilder.append(args[i]);
                                stringBuilder.append(" ");
                            }
                            String message = stringBuilder.toString();

                            plugin.getConfig().set("Message.LineTwo", message);
                            saveConfig();
                            String customLineTwo = plugin.getConfig().getString("Message.LineTwo");
                            player.sendMessage("Line 2: " + customLineTwo);
                        }

                        // THREE
                        if (name.equalsIgnoreCase("3")) {

                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 1; i < args.length; i++) {
                                stringBuilder.append(args[i]);
                                stringBuilder.append(" ");
                            }
                            String message = stringBuilder.toString();

                            plugin.getConfig().set("Message.LineThree", message);
                            saveConfig();
                            String customLineThree = plugin.getConfig().getString("Message.LineThree");
                            player.sendMessage("Line 3: " + customLineThree);
                        }

                        // FOUR
                        if (name.equalsIgnoreCase("4")) {

                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 1; i < args.length; i++) {
                                stringBuilder.append(args[i]);
                                stringBuilder.append(" ");
                            }
                            String message = stringBuilder.toString();

                            plugin.getConfig().set("Message.LineFour", message);
                            saveConfig();
                            String customLineFour = plugin.getConfig().getString("Message.LineFour");
                            player.sendMessage("Line 4: " + customLineFour);
                        }


                        // Reload Plugin
                        if (name.equalsIgnoreCase("reload")) {
                            // Re-runs the sign rewrite from the config in memory; the config is
                            // not re-read from disk.
                            player.sendMessage("CommandUpdateSigns Reloading...");
                            try {

                                // A malformed Count or coordinate throws here. It is caught below,
                                // so the player is told the reload failed.
                                commandUpdateSigns();
                                player.sendMessage("CommandUpdateSigns Reloaded Successfully.");

                            } catch (Exception e) {

                                player.sendMessage("CommandUpdateSigns Reload Failed, Check Stack Trace");
                                e.printStackTrace();

                            }
                        }

                        // Preview Changes
                        if (name.equalsIgnoreCase("preview")) {


                            // Get
                            String customLineOne = plugin.getConfig().getString("Message.LineOne");
                            // Shows the stored text as is, with & codes untranslated.
                            String customLineTwo = plugin.getConfig().getString("Message.LineTwo");
                            String customLineThree = plugin.getConfig().getString("Message.LineThree");
                            String customLineFour = plugin.getConfig().getString("Message.LineFour");

                            // Display
                            player.sendMessage("Line 1: " + customLineOne);
                            player.sendMessage("Line 2: " + customLineTwo);
                            player.sendMessage("Line 3: " + customLineThree);
                            player.sendMessage("Line 4: " + customLineFour);

                        }

                }
            }
        }
        return false;
    }
}
