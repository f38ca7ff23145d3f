// Stand-in for Minecraft's CommandSourceStack: who runs a command and at what level; replies go to the console.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public record CommandSourceStack(MinecraftServer getServer, int permissionLevel) {

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        getServer.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        // Prefixes "Failed: "; Minecraft colours it red.
        getServer.sendSystemMessage(Component.literal("Failed: ").append(message));
    }
}
