// Stand-in for NeoForge's ModContainer: a loaded mod's id and the folder of its config files.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.Locale;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public record ModContainer(String modId, Path configDirectory) {

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        // Loads immediately; NeoForge defers.
        spec.load(configDirectory.resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"));
    }
}
