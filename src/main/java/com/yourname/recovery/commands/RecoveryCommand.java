/*
 * Builds the /recovery command tree with Brigadier: set time changes and saves the backup
 * interval, status reports the settings and the last backup time, and confirm answers the backup
 * prompt. Operators can always use confirm, but other players can use it only while BackupManager
 * reports a pending prompt.
 */
package com.yourname.recovery.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.yourname.recovery.backup.BackupManager;
import com.yourname.recovery.config.RecoveryConfig;

import java.time.format.DateTimeFormatter;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class RecoveryCommand {
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The set subcommand needs permission level 2, and its argument type rejects values
        // outside 5 to 1440 minutes before setInterval runs.
        dispatcher.register(Commands.literal("recovery")
                .then(Commands.literal("set")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("time")
                                .then(Commands.argument("minutes", IntegerArgumentType.integer(5, 1440))
                                        .executes(ctx -> setInterval(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "minutes"))))))
                .then(Commands.literal("status")
                        .executes(ctx -> showStatus(ctx.getSource())))
                .then(Commands.literal("confirm")
                        .requires(source -> source.hasPermission(2) || BackupManager.isPrompted())
                        .then(Commands.argument("value", StringArgumentType.word())
                                .executes(ctx -> handleConfirm(ctx.getSource(), StringArgumentType.getString(ctx, "value")))))
        );
    }

    private static int setInterval(CommandSourceStack source, int minutes) {
        RecoveryConfig.GENERAL.backupInterval.set(minutes);
        // Saving writes the value to the config file. The tick handler reads it on the next tick
        // without resetting its counter, so a counter already past the new value fires at once:
        // for example, 40000 ticks against 5 minutes (6000 ticks).
        RecoveryConfig.GENERAL.backupInterval.save();
        // The true flag also relays the message to other operators.
        source.sendSuccess(() -> Component.literal("[Server] Интервал времени изменён на " + minutes + " минут."), true);
        return 1;
    }

    private static int showStatus(CommandSourceStack source) {
        final int interval = RecoveryConfig.GENERAL.backupInterval.get();
        final boolean isDefault = RecoveryConfig.GENERAL.backupDefault.get();
        // Falls back to the "never" text until a backup completes, because the time is kept only
        // in memory.
        final String lastBackup = BackupManager.getLastBackupTime() != null ? BackupManager.getLastBackupTime().format(DATE_FORMATTER) : "Никогда";

        Component statusMessage = Component.literal("Recovery\n")
                .append("• Интервал: " + interval + " минут\n")
                .append("• По умолчанию: " + (isDefault ? "да" : "нет") + "\n")
                .append("• Последнее копирование: " + lastBackup);

        source.sendSuccess(() -> statusMessage, false);
        return 1;
    }

    private static int handleConfirm(CommandSourceStack source, String value) {
        if ("yes".equalsIgnoreCase(value)) {
            // Checked here to give the player a message; startBackup still guards atomically
            // against a race.
            if (BackupManager.isInProgress()) {
                source.sendFailure(Component.literal("[Server] Резервное копирование уже выполняется."));
            } else {
                BackupManager.startBackup(source.getServer(), false);
            }
        } else if ("no".equalsIgnoreCase(value)) {
            source.sendSuccess(() -> Component.literal("[Server] Резервное копирование пропущено."), false);
        }
        // Any other word is ignored but still counts as a successful command.
        return 1;
    }
}
