// Stand-in for the Bukkit API: a snapshot of a sign's four lines.
package org.bukkit.block;

import org.bukkit.Location;

public class Sign extends BlockState {

    private final Location location;
    private final String[] lines;

    public Sign(Location location, String[] lines) {
        this.location = location;
        this.lines = lines;
    }

    public void setLine(int index, String line) {
        lines[index] = line;
    }

    // Writes the snapshot's lines to the block.
    public void update() {
        location.getWorld().signs.put(location, lines.clone());
    }
}
