/*
 * Builds a NeoForge config spec holding backup settings in one "general" section. Both the spec
 * and the typed value holders are exposed as static singletons, created once when the class loads.
 */
package com.yourname.recovery.config;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class RecoveryConfig {

    public static final ModConfigSpec GENERAL_SPEC;
    public static final General GENERAL;

    static {
        // configure runs the General constructor with this builder, then pairs that holder with
        // the finished spec, so each value field is bound to the spec entry it defined.
        Pair<General, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(General::new);
        GENERAL_SPEC = pair.getRight();
        GENERAL = pair.getLeft();
    }

    public static class General {

        public final ModConfigSpec.IntValue backupInterval;
        public final ModConfigSpec.BooleanValue backupDefault;
        public final ModConfigSpec.IntValue maxBackups;
        public final ModConfigSpec.ConfigValue<String> backupFolder;

        General(ModConfigSpec.Builder builder) {

            // Nests the four keys under "general"; the matching pop must run before the spec is
            // built.
            builder.push("general");

            backupInterval = builder
                    .comment("Интервал копирования в минутах (default: 30)")
                    .defineInRange("backupInterval", 30, 5, 1440);

            backupDefault = builder
                    .comment("Копирование по умолчанию (true = да, false = нет)")
                    .define("backupDefault", false);

            maxBackups = builder
                    .comment("Максимум сохранённых бэкапов (0 = без ограничений)")
                    .defineInRange("maxBackups", 20, 0, Integer.MAX_VALUE);

            backupFolder = builder
                    .comment("Папка для бэкапов (relative to server root)")
                    .define("backupFolder", "backups");

            builder.pop();
        }
    }
}
