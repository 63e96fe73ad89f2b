// Stand-in for the Bukkit API: a world that holds signs by whole coordinates; every other block is air.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

public class World {

    private final String name;
    // The four lines of each sign, by its block location.
    public final Map<Location, String[]> signs = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
