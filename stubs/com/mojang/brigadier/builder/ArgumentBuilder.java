// Stand-in for Brigadier's argument builders, which here are also the nodes of the command tree and run it.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ArgumentBuilder<S> {
    private final String name;
    private final ArgumentType<?> type; // null for a literal
    private final List<ArgumentBuilder<S>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    public ArgumentBuilder(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) {
        children.add(child);
        return this;
    }

    public ArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public ArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    // A child counts only for a source that meets its requirement.
    public int execute(String input, S source) throws CommandSyntaxException {
        final Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S> node = this;
        for (final String word : input.trim().split(" +")) {
            // Takes the first child in registration order that is any argument or the named
            // literal, with no backtracking, while Brigadier prefers a matching literal over
            // arguments and tries each possible parse.
            node = node.children.stream().filter(child -> child.requirement.test(source) && (child.type != null || child.name.equals(word)))
                    .findFirst().orElseThrow(() -> new CommandSyntaxException("Unknown command: " + word));
            if (node.type != null) {
                arguments.put(node.name, node.type.parse(word));
            }
        }
        if (node.command == null) {
            throw new CommandSyntaxException("Incomplete command: " + input);
        }
        return node.command.run(new CommandContext<>(source, arguments));
    }
}
