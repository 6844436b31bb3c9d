// Stand-in for Fabric Loader: the game folder is the folder the game runs in; the host fills in the mods.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Collection<ModContainer> mods = new ArrayList<>();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of("").toAbsolutePath();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    public Collection<ModContainer> getAllMods() {
        return mods;
    }
}
