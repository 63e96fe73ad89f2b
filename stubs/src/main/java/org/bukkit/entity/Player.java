// Stand-in for the Bukkit API: the one player, whose messages are printed on the console.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

    private final PrintStream out;
    public boolean op = false;

    public Player(PrintStream out) {
        this.out = out;
    }

    @Override
    public void sendMessage(String message) {
        out.println(message);
    }

    // Every permission the plug-in declares is default: op.
    public boolean hasPermission(String permission) {
        return op;
    }
}
