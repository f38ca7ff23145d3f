/*
 * Hooks the mod into the server: it registers the common config and the game-event listeners, adds
 * the recovery command, and counts server ticks to drive periodic backups. When the counter
 * reaches the configured interval, it resets the counter. Then, unless a backup is already
 * running, it either starts one through BackupManager or broadcasts a clickable yes/no prompt
 * whose buttons run the confirm subcommand.
 */
package com.yourname.recovery;

import com.yourname.recovery.backup.BackupManager;
import com.yourname.recovery.commands.RecoveryCommand;
import com.yourname.recovery.config.RecoveryConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(RecoveryMod.MOD_ID)
public class RecoveryMod {
    public static final String MOD_ID = "recovery";
    private static final Logger LOGGER = LoggerFactory.getLogger(RecoveryMod.class);
    /**
     * Ticks counted since the interval was last reached; it is reset to zero there whether or not
     * a backup actually starts.
     */
    private long tickCounter = 0;

    public RecoveryMod(IEventBus modEventBus, ModContainer modContainer) {
        // Register our configuration
        modContainer.registerConfig(ModConfig.Type.COMMON, RecoveryConfig.GENERAL_SPEC);

        // Register this instance to listen for game events
        NeoForge.EVENT_BUS.register(this);

        LOGGER.info("Recovery mod initialized.");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        RecoveryCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        final MinecraftServer server = event.getServer();
        if (server == null) return;

        // 20 ticks = 1 second
        tickCounter++;

        final int intervalMinutes = RecoveryConfig.GENERAL.backupInterval.get();
        // The interval is read on every tick, so a changed value applies at once. For example, 30
        // minutes gives 30 * 60 * 20 = 36000 ticks, and the long literals keep the product in long
        // arithmetic.
        final long intervalTicks = intervalMinutes * 60L * 20L;

        if (tickCounter >= intervalTicks) {
            // Resetting before the trigger means a run skipped because a backup is in progress
            // still waits a full interval before the next attempt.
            tickCounter = 0;
            triggerBackupSequence(server);
        }
    }

    private void triggerBackupSequence(MinecraftServer server) {
        if (BackupManager.isInProgress()) {
            return; // Don't trigger if a backup is already running
        }

        if (RecoveryConfig.GENERAL.backupDefault.get()) {
            // If backupDefault is true, just start the backup directly.
            BackupManager.startBackup(server, false);
        } else {
            // Otherwise, send the prompt to the players.
            sendBackupPrompt(server);
        }
    }

    private void sendBackupPrompt(MinecraftServer server) {
        Component prefix = Component.literal("[Server] Сервер предлагает сделать резервное копирование. Выбор: ");

        Component yes = Component.literal("[ДА]").withStyle(Style.EMPTY
                .withColor(ChatFormatting.GREEN)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/recovery confirm yes")));

        Component no = Component.literal(" [НЕТ]").withStyle(Style.EMPTY
                .withColor(ChatFormatting.RED)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/recovery confirm no")));

        // Set before broadcasting so players without operator permission can use the confirm
        // subcommand when they click a button.
        BackupManager.setPrompted(true);
        // Both buttons are appended to one message, and clicking one runs its command as the
        // clicking player.
        server.getPlayerList().broadcastSystemMessage(prefix.copy().append(yes).append(no), false);
    }
}
