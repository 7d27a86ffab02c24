// Stand-in for the Bukkit server API.
package org.bukkit;

import java.io.File;

public class World {

    private final File worldFolder;

    public World(File worldFolder) {
        this.worldFolder = worldFolder;
    }

    public File getWorldFolder() {
        return worldFolder;
    }
}
