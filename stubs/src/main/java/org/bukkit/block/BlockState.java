// Stand-in for the Bukkit API: a snapshot of a block that is not a sign.
package org.bukkit.block;

public class BlockState {
}
