package com.melrorio.plugin;

import static org.bukkit.StandInServer.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NoFogPluginTest {

    private static final String NOT_INSTALLED = "§cNoFog datapack is not installed. Run /nofog install";

    @TempDir
    File world;

    File pack() {
        return new File(world, "datapacks/nofog.zip");
    }

    void startWithPack() throws Exception {
        pack().getParentFile().mkdirs();
        // Writes a placeholder that is not a zip, so enable finds a pack already present; tests
        // that need it absent delete it after start.
        Files.writeString(pack().toPath(), "old");
        start(new File("target/classes"), world);
    }

    List<String> console(String line) {
        // A fresh console for each call, so the returned list holds only this line's replies.
        Sender console = new Sender("console", true);
        dispatch(console, line);
        return console.messages();
    }

    @Test
    void enableOnNewWorldWritesPackAndRemindsOps() throws Exception {
        start(new File("target/classes"), world);
        try (ZipFile zip = new ZipFile(pack())) {
            List<String> names = zip.stream().map(ZipEntry::getName).toList();
            // Entry order is checked as well as the set of names.
            assertEquals(List.of("pack.mcmeta", "data/minecraft/dimension_type/the_nether.json",
                    "data/minecraft/dimension_type/the_end.json"), names);
            for (String name : names) {
                // Each entry must match its bundled resource byte for byte.
                assertArrayEquals(Files.readAllBytes(Path.of("src/main/resources/datapack", name)),
                        zip.getInputStream(zip.getEntry(name)).readAllBytes());
            }
        }
        assertTrue(join("admin", true).messages().get(0).contains("just installed"));
        // Non-ops get no reminder, even right after an install.
        assertEquals(List.of(), join("guest", false).messages());
    }

    @Test
    void enableKeepsExistingPackWithoutReminder() throws Exception {
        startWithPack();
        assertEquals("old", Files.readString(pack().toPath()));
        assertEquals(List.of(), join("admin", true).messages());
    }

    @Test
    void failedInstallLeavesCommandWorking() throws Exception {
        // An empty regular file at the datapacks path, so the plugin can neither create that
        // folder nor write the pack into it.
        Files.writeString(pack().getParentFile().toPath(), "");
        start(new File("target/classes"), world);
        // Still the zero-length file, and start returned normally, so the failed install did not
        // stop the plugin from enabling.
        assertEquals(0, pack().getParentFile().length());
        assertEquals(List.of(NOT_INSTALLED), console("nofog status"));
        assertTrue(console("nofog install").get(0).startsWith("§cFailed to install datapack: "));
    }

    @Test
    void statusAndInstallCommands() throws Exception {
        startWithPack();
        // The pack is removed only after start, so enable skipped both the install and the
        // reminder, and the commands begin from a not-installed state.
        Files.delete(pack().toPath());
        // Bare /nofog gives the status reply.
        assertEquals(List.of(NOT_INSTALLED), console("nofog"));
        assertTrue(console("nofog install").get(0).startsWith("§aNoFog datapack installed."));
        assertEquals("§aNoFog datapack is installed at " + pack().getPath(), console("nofog status").get(0));
        assertEquals(List.of("§eNoFog datapack was already installed."), console("nofog install"));
        // An install made by command does not set up the join reminder that an install on enable
        // does.
        assertEquals(List.of(), join("admin", true).messages());
    }

    @Test
    void refusesNonAdminsAndShowsUsage() throws Exception {
        startWithPack();
        Files.delete(pack().toPath());
        Sender guest = join("guest", false);
        dispatch(guest, "nofog install");
        assertEquals(List.of("§cYou don't have permission to do that."), guest.messages());
        // The refused install wrote nothing.
        assertFalse(pack().exists());
        assertEquals(List.of("§eUsage: /nofog <install|status>"), console("nofog foo"));
    }
}
