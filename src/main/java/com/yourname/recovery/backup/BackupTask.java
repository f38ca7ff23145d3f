/*
 * Runs on the BackupManager worker thread and writes the world folder into a timestamped ZIP
 * inside the configured backup folder of the server directory. It broadcasts start, completion or
 * failure to all players. After a successful write it prunes the oldest archives beyond the
 * configured maximum and records the completion time. On every path it clears the in-progress flag
 * so the next backup can start.
 */
package com.yourname.recovery.backup;

import com.yourname.recovery.config.RecoveryConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackupTask implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(BackupTask.class);
    /**
     * The pattern has no colons, so the timestamp can be used in file names.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
    private final MinecraftServer server;
    private final boolean manual;

    public BackupTask(MinecraftServer server, boolean manual) {
        this.server = server;
        this.manual = manual;
    }

    @Override
    public void run() {
        try {
            final String timestamp = LocalDateTime.now().format(FORMATTER);
            final String backupFolderName = RecoveryConfig.GENERAL.backupFolder.get();

            final File serverDir = server.getServerDirectory().toFile();
            final File backupDir = new File(serverDir, backupFolderName);

            // If the folder is missing and cannot be created, the whole run fails and the catch
            // block reports it.
            if (!backupDir.exists() && !backupDir.mkdirs()) {
                throw new IOException("Could not create backup directory: " + backupDir.getAbsolutePath());
            }

            final File worldDir = server.getWorldPath(LevelResource.ROOT).toFile();

            if (!worldDir.exists() || !worldDir.isDirectory()) {
                LOGGER.error("World directory not found at: {}", worldDir.getAbsolutePath());
                server.getPlayerList().broadcastSystemMessage(Component.literal("[Server] Ошибка: Папка мира не найдена.").withStyle(ChatFormatting.RED), false);
                // This early return still passes through the finally block, so the in-progress
                // flag is cleared.
                return;
            }

            final File zipFile = new File(backupDir, "world_backup_" + timestamp + ".zip");
            LOGGER.info("Starting ZIP backup of '{}' to '{}'", worldDir.getName(), zipFile.getAbsolutePath());

            final Component startMsg = Component.literal("[Server] " + (manual ? "Ручное копирование запущено..." : "Начато резервное копирование...")).withStyle(ChatFormatting.YELLOW);
            server.getPlayerList().broadcastSystemMessage(startMsg, false);

            // Passing the normalized absolute backup path lets compress skip files in the backup
            // folder when that folder lies inside the world directory, so old archives are not
            // packed into new ones.
            zipDirectory(worldDir, zipFile, backupDir.toPath().toAbsolutePath().normalize());

            final int maxBackups = RecoveryConfig.GENERAL.maxBackups.get();
            // Zero or a negative value turns pruning off.
            if (maxBackups > 0) {
                final File[] backups = backupDir.listFiles((dir, name) -> name.startsWith("world_backup_") && name.endsWith(".zip"));
                if (backups != null && backups.length > maxBackups) {
                    // Sorts oldest first by modification time, then deletes the first length minus
                    // maxBackups files. For example, 7 archives with a limit of 5 deletes indices
                    // 0 and 1.
                    Arrays.sort(backups, Comparator.comparingLong(File::lastModified));
                    for (int i = 0; i < backups.length - maxBackups; i++) {
                        Files.deleteIfExists(backups[i].toPath());
                    }
                }
            }

            final Component completeMsg = Component.literal("[Server] Резервное копирование завершено.").withStyle(ChatFormatting.GREEN);
            server.getPlayerList().broadcastSystemMessage(completeMsg, false);
            // Only reached on success, so status shows the last completed backup.
            BackupManager.setLastBackupTime(LocalDateTime.now());

        } catch (Exception e) {
            LOGGER.error("Backup failed!", e);
            final Component errorMsg = Component.literal("[Server] Резервное копирование НЕ УДАЛОСЬ!").withStyle(ChatFormatting.RED);
            server.getPlayerList().broadcastSystemMessage(errorMsg, false);
        } finally {
            // Without this, the compareAndSet in startBackup would refuse every later backup.
            BackupManager.setInProgress(false);
        }
    }

    /**
     * Try-with-resources closes the streams before the catch runs, so the partial archive is no
     * longer open when it is deleted. The exception is rethrown so that run reports the failure.
     */
    private void zipDirectory(File folder, File zipFile, Path backupPath) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(zipFile); ZipOutputStream zos = new ZipOutputStream(fos)) {
            compress(folder, folder, zos, backupPath);
        } catch (IOException e) {
            Files.deleteIfExists(zipFile.toPath());
            throw e;
        }
    }

    private void compress(File rootFolder, File currentFile, ZipOutputStream zos, Path backupPath) throws IOException {
        if (currentFile.isDirectory()) {
            // listFiles returns null on an I/O error, and such a directory is skipped instead of
            // failing the backup.
            final File[] files = currentFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    compress(rootFolder, file, zos, backupPath);
                }
            }
        } else {
            if (currentFile.toPath().toAbsolutePath().normalize().startsWith(backupPath)) {
                return;
            }
            // The world's session.lock file is left out of the archive.
            if (currentFile.getName().equals("session.lock")) {
                return;
            }

            // Entry names are relative to the world root and use forward slashes, for example
            // region/r.0.0.mca. Empty directories get no entry.
            final String entryName = rootFolder.toPath().relativize(currentFile.toPath()).toString().replace("\\", "/");
            final ZipEntry zipEntry = new ZipEntry(entryName);
            zos.putNextEntry(zipEntry);
            Files.copy(currentFile.toPath(), zos);
            zos.closeEntry();
        }
    }
}
