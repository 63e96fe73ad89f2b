// Stand-in for the Bukkit API: the worlds the server stand-in has loaded.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public final class Bukkit {

    // In load order; empty until the server loads its world.
    private static final List<World> worlds = new ArrayList<>();

    public static List<World> getWorlds() {
        return worlds;
    }

    public static World getWorld(String name) {
        for (World world : worlds) {
            if (world.getName().equals(name)) {
                return world;
            }
        }
        return null;
    }
}
