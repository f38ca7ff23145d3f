// Stand-in for Minecraft's LevelResource: ROOT is the world folder itself.
package net.minecraft.world.level.storage;

public enum LevelResource {
    ROOT
}
