// Stand-in for the Bukkit server API: the static entry point, filled by StandInServer.
package org.bukkit;

import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {

    static List<World> worlds;
    static PluginManager pluginManager;
    static Map<String, Command> commands;

    public static List<World> getWorlds() {
        return worlds;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static Command getPluginCommand(String name) {
        return commands.get(name);
    }
}
