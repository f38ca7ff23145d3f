/*
 * Holds process-wide backup state shared by the tick handler, the commands and the background
 * task, and hands each backup to a single worker thread.
 */
package com.yourname.recovery.backup;

import java.time.LocalDateTime;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.MinecraftServer;

public class BackupManager {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final AtomicBoolean IN_PROGRESS = new AtomicBoolean(false);
    private static final AtomicBoolean PROMPTED = new AtomicBoolean(false);
    /**
     * Null until a backup completes in this process; the status command reads it.
     */
    private static LocalDateTime lastBackupTime = null;

    public static boolean isInProgress() {
        return IN_PROGRESS.get();
    }

    public static void setInProgress(boolean inProgress) {
        IN_PROGRESS.set(inProgress);
    }

    public static boolean isPrompted() {
        return PROMPTED.get();
    }

    public static void setPrompted(boolean prompted) {
        PROMPTED.set(prompted);
    }

    public static LocalDateTime getLastBackupTime() {
        return lastBackupTime;
    }

    public static void setLastBackupTime(LocalDateTime time) {
        lastBackupTime = time;
    }

    public static boolean startBackup(MinecraftServer server, boolean manual) {
        // The atomic flip lets only one caller start a task. Later calls return false until
        // BackupTask clears the flag in its finally block. Starting also clears any pending
        // prompt.
        if (IN_PROGRESS.compareAndSet(false, true)) {
            PROMPTED.set(false);
            EXECUTOR.submit(new BackupTask(server, manual));
            return true;
        }
        return false;
    }
}
