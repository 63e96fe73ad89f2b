// Stand-in for a Bukkit server: loads one plug-in, the worlds "world" and "world_nether" and one player, and takes console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Bukkit's Server is an interface; this class also loads the plug-in and runs the console loop.
 */
public class Server {

    private final PluginManager pluginManager = new PluginManager();

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    // java -jar server.jar PLUGIN: PLUGIN is a plug-in jar or a classes folder; the working directory holds plugins/.
    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        run(new File("."), new File(args[0]), new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), out);
    }

    // Constructs the plug-in before any world exists, loads the worlds, enables the plug-in, then runs console lines.
    @SuppressWarnings("unchecked")
    public static void run(File root, File pluginFile, BufferedReader in, PrintStream out) throws IOException {
        Server server = new Server();
        Bukkit.getWorlds().clear();
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream stream = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(stream);
        }
        JavaPlugin plugin = null;
        try {
            plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
            // Bukkit initialises a JavaPlugin inside its constructor, so there getDataFolder works
            // during construction; here init comes after, and the folder is null until then.
            plugin.init(server, new File(root, "plugins/" + description.get("name")));
        } catch (ReflectiveOperationException e) {
            out.println("Could not load " + description.get("name"));
            e.printStackTrace();
        }

        World world = new World("world");
        Bukkit.getWorlds().add(world);
        Bukkit.getWorlds().add(new World("world_nether"));
        if (plugin != null) {
            // Bukkit catches an exception from onEnable and logs it; here it propagates out of
            // run, and the console loop never starts.
            plugin.onEnable();
        }

        Map<String, Map<String, Object>> commands = plugin == null ? Map.of() : (Map<String, Map<String, Object>>) description.get("commands");
        Player player = new Player(out);
        CommandSender console = out::println;
        String line;
        while ((line = in.readLine()) != null && !line.equals("stop")) {
            String[] words = line.split(" ");
            try {
                switch (words[0]) {
                    case "op" -> player.op = true;
                    case "deop" -> player.op = false;
                    // The player goes to another world; sign, break and look act there.
                    case "world" -> world = Bukkit.getWorld(words[1]);
                    case "sign" -> {
                        // The player places an empty sign, then writes up to four lines split on |.
                        Location location = at(world, words);
                        String[] lines = {"", "", "", ""};
                        String[] text = line.split(" ", 5)[4].split("\\|", 4);
                        world.signs.put(location, lines.clone());
                        System.arraycopy(text, 0, lines, 0, text.length);
                        SignChangeEvent event = new SignChangeEvent(location.getBlock(), player, lines);
                        server.pluginManager.callEvent(event);
                        world.signs.put(location, event.getLines());
                    }
                    case "break" -> {
                        Location location = at(world, words);
                        server.pluginManager.callEvent(new BlockBreakEvent(location.getBlock()));
                        world.signs.remove(location);
                    }
                    case "look" -> {
                        String[] lines = world.signs.get(at(world, words));
                        out.println(lines == null ? "No sign there" : String.join("\n", lines));
                    }
                    default -> {
                        // "/cus ..." is typed by the player, "cus ..." by the console.
                        boolean typed = words[0].startsWith("/");
                        String label = typed ? words[0].substring(1) : words[0];
                        CommandSender sender = typed ? player : console;
                        Map<String, Object> command = commands.get(label);
                        if (command == null) {
                            out.println("Unknown command: " + label);
                        } else if (!plugin.onCommand(sender, new Command(), label, Arrays.copyOfRange(words, 1, words.length))) {
                            sender.sendMessage(((String) command.get("usage")).replace("<command>", label));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (plugin != null) {
            plugin.onDisable();
        }
    }

    // The block location given by the words after the console command.
    private static Location at(World world, String[] words) {
        return new Location(world, Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }
}
