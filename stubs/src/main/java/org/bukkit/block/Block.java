// Stand-in for the Bukkit API: the block at a whole-coordinate location.
package org.bukkit.block;

import org.bukkit.Location;

public class Block {

    private final Location location;

    public Block(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    // A snapshot: a Sign holding a copy of the lines where a sign stands, else a plain state.
    public BlockState getState() {
        String[] lines = location.getWorld().signs.get(location);
        return lines == null ? new BlockState() : new Sign(location, lines.clone());
    }
}
