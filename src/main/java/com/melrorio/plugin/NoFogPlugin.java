package com.melrorio.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * NoFog Datapack Installer
 *
 * Installs a small datapack into the main world's "datapacks" folder that
 * carries dimension_type files for the Nether and End.
 *
 * After the first install the datapack only takes effect after a FULL
 * restart, not /reload. The plugin warns about this on install and again
 * on admin join.
 */
public class NoFogPlugin extends JavaPlugin implements Listener {

    private static final String PACK_FILE_NAME = "nofog.zip";

    /**
     * Files that must exist in bundled resources (under /datapack/...). Each file is packed into the
     * installed datapack so the Nether/End fog override works on the next FULL restart.
     */
    private static final String[] DATAPACK_RESOURCE_FILES = {
            "datapack/pack.mcmeta",
            "datapack/data/minecraft/dimension_type/the_nether.json",
            "datapack/data/minecraft/dimension_type/the_end.json"
    };

    /**
     * True only when the datapack was newly written on this boot (i.e. not already present).
     * Decides whether the restart warning is logged and shown to admins on join.
     */
    private boolean justInstalled = false;

    @Override
    public void onEnable() {
        // The listener and command are registered before the install attempt. So /nofog install is
        // still available when the boot-time install fails.
        Bukkit.getPluginManager().registerEvents(this, this);
        getCommand("nofog").setExecutor(this::onCommand);

        try {
            justInstalled = installDatapack();
        } catch (IOException e) {
            getLogger().severe("Failed to install the NoFog datapack: " + e.getMessage());
            e.printStackTrace();
            // On failure justInstalled stays false, so no admin join warnings are shown.
            return;
        }

        if (justInstalled) {
            getLogger().warning("=======================================================");
            getLogger().warning("NoFog datapack installed for the first time.");
            getLogger().warning("You must FULLY STOP AND RESTART the server (not /reload)");
            getLogger().warning("for the Nether/End fog removal to take effect.");
            getLogger().warning("=======================================================");
        } else {
            getLogger().info("NoFog datapack already present. If fog is still visible, "
                    + "make sure the server has been fully restarted since it was installed.");
        }
    }

    /**
     * Writes the datapack zip into the main world's datapacks folder if it isn't already there.
     *
     * @return true if the pack was created, false if it already existed.
     */
    private boolean installDatapack() throws IOException {
        // The first loaded world is the main world, and its datapacks folder is the one this pack
        // goes into.
        World mainWorld = Bukkit.getWorlds().get(0);
        File datapacksDir = new File(mainWorld.getWorldFolder(), "datapacks");
        if (!datapacksDir.exists() && !datapacksDir.mkdirs()) {
            throw new IOException("Could not create datapacks folder at " + datapacksDir);
        }

        File target = new File(datapacksDir, PACK_FILE_NAME);
        // Only the file name is checked. An existing nofog.zip is kept whatever its contents, and
        // only a missing file leads to a write.
        if (target.exists()) {
            return false;
        }

        // Copy each bundled resource into the pack, dropping the "datapack/" prefix.
        try (OutputStream fos = Files.newOutputStream(target.toPath());
             ZipOutputStream zos = new ZipOutputStream(fos)) {
            for (String resourcePath : DATAPACK_RESOURCE_FILES) {
                // This strips the prefix, so "datapack/pack.mcmeta" becomes "pack.mcmeta" at the
                // zip root. That is where the game looks for a datapack's pack.mcmeta.
                String entryName = resourcePath.substring("datapack/".length());
                try (InputStream in = getResource(resourcePath)) {
                    // getResource gives null for a path not bundled in the plugin jar. Throwing
                    // stops the whole install at the first missing file.
                    if (in == null) {
                        throw new IOException("Missing bundled resource: " + resourcePath);
                    }
                    zos.putNextEntry(new ZipEntry(entryName));
                    in.transferTo(zos);
                    zos.closeEntry();
                }
            }
        } catch (IOException e) {
            target.delete();
            throw e;
        }

        return true;
    }

    /** /nofog status  → report install state.   /nofog install → install the pack if missing. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("nofog.admin")) {
            sender.sendMessage("§cYou don't have permission to do that.");
            return true;
        }

        // With no arguments, the command reports status.
        if (args.length == 0 || args[0].equalsIgnoreCase("status")) {
            World mainWorld = Bukkit.getWorlds().get(0);
            // This must match the folder and name used by installDatapack, or status would
            // disagree with install.
            File target = new File(mainWorld.getWorldFolder(), "datapacks/" + PACK_FILE_NAME);
            if (target.exists()) {
                sender.sendMessage("§aNoFog datapack is installed at " + target.getPath());
                sender.sendMessage("§eIf fog is still visible in the Nether/End, fully restart the server.");
            } else {
                sender.sendMessage("§cNoFog datapack is not installed. Run /nofog install");
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("install")) {
            try {
                // This path leaves justInstalled unchanged. Join reminders only follow an install
                // done while the plugin was enabling.
                boolean created = installDatapack();
                if (created) {
                    sender.sendMessage("§aNoFog datapack installed. §cFully restart the server (not /reload) to apply it.");
                } else {
                    sender.sendMessage("§eNoFog datapack was already installed.");
                }
            } catch (IOException e) {
                sender.sendMessage("§cFailed to install datapack: " + e.getMessage());
            }
            return true;
        }

        sender.sendMessage("§eUsage: /nofog <install|status>");
        return true;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // justInstalled never resets during a run. Every admin who joins before the next restart
        // gets this reminder.
        if (justInstalled && event.getPlayer().hasPermission("nofog.admin")) {
            event.getPlayer().sendMessage("§e[NoFog] The fog-removal datapack was just installed. §cRestart the server fully (not /reload) for it to take effect.");
        }
    }
}
