/*
 * Loads the recovery mod once into the stub server over a temporary folder that holds a world with
 * one region file and a session lock, and collects every console message in a shared list. Each
 * test runs commands or posts tick events, then checks the collected text, the saved config or the
 * backup zips. Config values, BackupManager flags and the event bus carry over from one test to
 * the next, so several tests first set the config values they rely on. Before checking the result
 * of a backup, awaitBackup polls until BackupManager reports that none is in progress.
 */
package com.yourname.recovery;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.yourname.recovery.backup.BackupManager;
import com.yourname.recovery.config.RecoveryConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// NeoForge.EVENT_BUS is static, so the mod is loaded once.
class RecoveryModTest {
    /**
     * Ticks in five minutes at 20 ticks per second: 5 * 60 * 20 = 6000.
     */
    static final int FIVE_MINUTES = 5 * 60 * 20;
    static final RecoveryConfig.General CONFIG = RecoveryConfig.GENERAL;
    @TempDir
    static Path dir;
    /**
     * Filled by the overridden sendSystemMessage, which also receives broadcasts and command
     * replies through the stub PlayerList and CommandSourceStack.
     */
    static final List<Component> messages = new CopyOnWriteArrayList<>();
    static MinecraftServer server;
    static CommandSourceStack op;

    @BeforeAll
    static void loadMod() throws Exception {
        // The world the backup zips is one region file plus session.lock, and the backup test
        // expects the lock to be left out.
        Files.createDirectories(dir.resolve("world/region"));
        Files.writeString(dir.resolve("world/region/r.0.0.mca"), "region");
        Files.createFile(dir.resolve("world/session.lock"));
        // Constructing the server loads RecoveryMod by class name and registers its commands, and
        // the override sends every console message into messages instead of stdout.
        server = new MinecraftServer(dir, RecoveryMod.class.getName()) {
            @Override
            public void sendSystemMessage(Component message) {
                messages.add(message);
            }
        };
        // Level 2 is allowed to run set time and confirm, while the level 0 sources below are
        // refused.
        op = new CommandSourceStack(server, 2);
    }

    @BeforeEach
    void clearMessages() {
        // Only messages is cleared here, so config values and BackupManager state persist between
        // tests.
        messages.clear();
    }

    static void run(CommandSourceStack source, String command) throws CommandSyntaxException {
        // Throws CommandSyntaxException when no node matches, when the source fails a requirement,
        // or when an argument does not parse or is out of range.
        server.getDispatcher().execute(command, source);
    }

    static boolean said(String text) {
        // Compares the whole flattened text, siblings included, so a prefix such as [Server] must
        // be part of the expected string.
        return messages.stream().anyMatch(message -> message.getString().equals(text));
    }

    static void awaitBackup() throws InterruptedException {
        while (BackupManager.isInProgress()) {
            Thread.sleep(10);
        }
    }

    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Events are posted synchronously, so anything the mod does on a tick has already
            // happened when this returns.
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        }
    }

    @Test
    void editedConfigShowsInStatusAndSetTimeSurvivesReload() throws Exception {
        // A second container over the same config folder, used to reload the common file as a
        // restart would.
        final ModContainer restart = new ModContainer(RecoveryMod.MOD_ID, dir.resolve("config"));
        // An interval of 2 fails the range check, so loading rewrites it to the default, which
        // status reports as 30 minutes, while backupDefault = true is kept.
        Files.writeString(dir.resolve("config/recovery-common.toml"), "[general]\nbackupInterval = 2\nbackupDefault = true\n");
        restart.registerConfig(ModConfig.Type.COMMON, RecoveryConfig.GENERAL_SPEC);
        // With no last backup time, the status line for the last backup reads as never.
        BackupManager.setLastBackupTime(null);
        run(op, "recovery status");
        assertTrue(said("Recovery\n• Интервал: 30 минут\n• По умолчанию: да\n• Последнее копирование: Никогда"));

        run(op, "recovery set time 10");
        assertTrue(said("[Server] Интервал времени изменён на 10 минут."));
        // Reloading from the file shows that set time wrote 10 to disk, not only to memory.
        restart.registerConfig(ModConfig.Type.COMMON, RecoveryConfig.GENERAL_SPEC);
        assertEquals(10, CONFIG.backupInterval.get());
    }

    @Test
    void setTimeIsRefusedToPlayersAndOutOfRange() {
        // Starting from 30 lets the last assert prove that neither refused command changed it:
        // level 0 fails the permission check and 4 is below the allowed range.
        CONFIG.backupInterval.set(30);
        assertThrows(CommandSyntaxException.class, () -> run(new CommandSourceStack(server, 0), "recovery set time 10"));
        assertThrows(CommandSyntaxException.class, () -> run(op, "recovery set time 4"));
        assertEquals(30, CONFIG.backupInterval.get());
    }

    @Test
    void confirmBacksUpSkipsOrRefusesWhileBusy() throws Exception {
        run(op, "recovery confirm no");
        assertTrue(said("[Server] Резервное копирование пропущено."));
        // Marks a backup as running without starting one, so confirm yes must fail, and the flag
        // is cleared before the assert so that a failure here does not leave later tests blocked.
        BackupManager.setInProgress(true);
        run(op, "recovery confirm yes");
        BackupManager.setInProgress(false);
        assertTrue(said("Failed: [Server] Резервное копирование уже выполняется."));
        run(op, "recovery confirm yes");
        awaitBackup();
        assertTrue(said("[Server] Начато резервное копирование..."));
    }

    @Test
    void intervalOfTicksPromptsOrBacksUp() throws Exception {
        final CommandSourceStack player = new CommandSourceStack(server, 0);
        // A player may answer only while a prompt is pending: refused here, accepted after the
        // prompt below, and refused again once it has been answered.
        assertThrows(CommandSyntaxException.class, () -> run(player, "recovery confirm yes"));
        CONFIG.backupInterval.set(5);
        CONFIG.backupDefault.set(false);
        // With a 5-minute interval the prompt is due on tick 6000, so 5999 ticks stay silent and
        // the next tick brings it.
        tick(FIVE_MINUTES - 1);
        assertTrue(messages.isEmpty());
        tick(1);
        final Component prompt = messages.get(0);
        assertEquals("[Server] Сервер предлагает сделать резервное копирование. Выбор: [ДА] [НЕТ]", prompt.getString());
        // The prompt has exactly two siblings, and their click events run yes and then no.
        assertEquals(List.of("/recovery confirm yes", "/recovery confirm no"),
                prompt.getSiblings().stream().map(part -> part.getStyle().clickEvent().value()).toList());

        // While a backup is running, a full interval of ticks adds no second prompt, so the count
        // stays at 1.
        BackupManager.setInProgress(true);
        tick(FIVE_MINUTES);
        BackupManager.setInProgress(false);
        assertEquals(1, messages.size());
        run(player, "recovery confirm yes");
        awaitBackup();
        assertThrows(CommandSyntaxException.class, () -> run(player, "recovery confirm yes"));
        messages.clear();
        // With backupDefault on, the interval backs up without asking and ends with the completion
        // message.
        CONFIG.backupDefault.set(true);
        tick(FIVE_MINUTES);
        awaitBackup();
        assertTrue(said("[Server] Резервное копирование завершено."));
    }

    @Test
    void backupZipsWorldWithoutSessionLockAndPrunesOldest() throws Exception {
        final String serverFolderName = dir.getFileName().toString();
        final Path folder = Files.createDirectories(dir.resolve(serverFolderName));
        for (int i = 1; i <= 3; i++) {
            // Three empty old zips with modification times of 1, 2 and 3 seconds; with maxBackups
            // 2 and one new zip, the two oldest are removed and only old3 remains.
            Files.writeString(folder.resolve("world_backup_old" + i + ".zip"), "").toFile().setLastModified(i * 1000L);
        }
        CONFIG.backupFolder.set(serverFolderName);
        CONFIG.maxBackups.set(2);
        BackupManager.startBackup(server, true);
        awaitBackup();
        assertTrue(said("[Server] Ручное копирование запущено..."));
        assertEquals(List.of("world_backup_old3.zip"), List.of(folder.toFile().list((parent, name) -> name.contains("old"))));
        // The only file not named old is the new zip, and its single entry shows paths relative to
        // the world folder, without session.lock.
        try (ZipFile zip = new ZipFile(folder.toFile().listFiles((parent, name) -> !name.contains("old"))[0])) {
            assertEquals(List.of("region/r.0.0.mca"), zip.stream().map(entry -> entry.getName()).toList());
        }
    }

    @Test
    void missingWorldFolderIsReportedAndLaterBackupStarts() throws Exception {
        // With the world moved away, the backup reports that the folder was not found, and once it
        // is restored, startBackup returning true shows the failure did not leave a backup marked
        // as in progress.
        Files.move(dir.resolve("world"), dir.resolve("away"));
        BackupManager.startBackup(server, false);
        awaitBackup();
        Files.move(dir.resolve("away"), dir.resolve("world"));
        assertTrue(said("[Server] Ошибка: Папка мира не найдена."));
        assertTrue(BackupManager.startBackup(server, false));
        awaitBackup();
    }
}
