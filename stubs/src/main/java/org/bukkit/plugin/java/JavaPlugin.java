// Stand-in for the Bukkit server API.
package org.bukkit.plugin.java;

import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin implements CommandExecutor {

    private final Logger logger = Logger.getLogger(getClass().getName());

    public void onEnable() {
    }

    public Command getCommand(String name) {
        return Bukkit.getPluginCommand(name);
    }

    public Logger getLogger() {
        // A plain JDK logger named after the class; Bukkit's plugin logger prefixes records with
        // the plugin name.
        return logger;
    }

    public InputStream getResource(String path) {
        return getClass().getClassLoader().getResourceAsStream(path);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
