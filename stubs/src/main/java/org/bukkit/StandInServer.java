// Stand-in for the server that hosts a plugin (no Minecraft server is rebuilt here).
package org.bukkit;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {

    /** The console or a player; ops, like the console, hold every permission. */
    public record Sender(String name, boolean op, List<String> messages) implements Player {

        public Sender(String name, boolean op) {
            this(name, op, new ArrayList<>());
        }

        @Override
        public boolean hasPermission(String permission) {
            // Answers from op alone and ignores the permission name; on a Bukkit server a non-op
            // can still hold a permission that was granted or whose default is true.
            return op;
        }

        @Override
        public void sendMessage(String message) {
            messages.add(message);
            System.out.println("[to " + name + "] " + message);
        }
    }

    /** Args: PLUGIN_JAR WORLD_FOLDER. Lines: join NAME [op], as NAME COMMAND, COMMAND or stop. */
    public static void main(String[] args) throws Exception {
        start(new File(args[0]), new File(args[1]));
        Map<String, Sender> players = new HashMap<>();
        Scanner in = new Scanner(System.in);
        for (String line; in.hasNextLine() && !(line = in.nextLine()).equals("stop"); ) {
            String[] words = line.split(" ", 3);
            if (words[0].equals("join") && words.length > 1) {
                players.put(words[1], join(words[1], line.endsWith(" op")));
            } else if (words[0].equals("as") && words.length > 2 && players.containsKey(words[1])) {
                dispatch(players.get(words[1]), words[2]);
            } else {
                dispatch(new Sender("console", true), line);
            }
        }
    }

    /** Loads and enables the plugin jar as a server does, on this main world. */
    public static void start(File pluginJar, File worldFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginJar.toURI().toURL()},
                StandInServer.class.getClassLoader());
        // Only the main and commands keys of plugin.yml are read; unlike Bukkit, a missing name or
        // version is not rejected.
        Map<String, Object> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
        Bukkit.worlds = List.of(new World(worldFolder));
        Bukkit.pluginManager = new PluginManager();
        Bukkit.commands = new HashMap<>();
        ((Map<String, ?>) description.get("commands")).keySet().forEach(name -> Bukkit.commands.put(name, new Command()));
        ((JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance()).onEnable();
    }

    public static Sender join(String name, boolean op) throws ReflectiveOperationException {
        Sender player = new Sender(name, op);
        Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public static void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        Command command = Bukkit.getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }
}
