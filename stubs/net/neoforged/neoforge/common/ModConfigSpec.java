// Stand-in for NeoForge's ModConfigSpec: typed values with defaults and ranges, kept in a TOML file by night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.lang3.tuple.Pair;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values = new ArrayList<>();
    private CommentedFileConfig config;

    // Reads the file, resets each missing or invalid value to its default, and saves.
    public void load(Path file) {
        config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder()
                .onFileNotFound((missing, format) -> Files.createDirectories(missing.getParent()) == null).build();
        config.load();
        for (final ConfigValue<?> value : values) {
            if (!value.valid.test(config.get(value.path))) {
                config.set(value.path, value.defaultValue);
            }
            config.setComment(value.path, value.comment);
        }
        config.save();
    }

    public static class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();
        private final List<String> sections = new ArrayList<>();
        private String comment;

        public Builder push(String section) {
            sections.add(section);
            return this;
        }

        public Builder pop() {
            // Popping with no section open throws IndexOutOfBoundsException here, while NeoForge
            // throws IllegalArgumentException.
            sections.remove(sections.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public <T> ConfigValue<T> define(String key, T defaultValue) {
            return add(new ConfigValue<>(), key, defaultValue, defaultValue.getClass()::isInstance);
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(), key, defaultValue, Boolean.class::isInstance);
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(), key, defaultValue, value -> value instanceof Integer i && i >= min && i <= max);
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            return Pair.of(consumer.apply(this), spec);
        }

        private <T, V extends ConfigValue<T>> V add(V made, String key, T defaultValue, Predicate<Object> valid) {
            final ConfigValue<T> value = made;
            value.spec = spec;
            value.path = new ArrayList<>(sections);
            value.path.add(key);
            value.defaultValue = defaultValue;
            value.valid = valid;
            value.comment = comment;
            comment = null;
            spec.values.add(value);
            return made;
        }
    }

    public static class ConfigValue<T> {
        private ModConfigSpec spec;
        private List<String> path;
        private T defaultValue;
        private Predicate<Object> valid;
        private String comment;

        public T get() {
            // Before load, config is null and this throws NullPointerException, while NeoForge
            // throws an IllegalStateException saying the config is not loaded.
            return spec.config.get(path);
        }

        public void set(T value) {
            spec.config.set(path, value);
        }

        public void save() {
            spec.config.save();
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
    }
}
