// Stand-in for Brigadier's IntegerArgumentType: a whole number within a range.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public record IntegerArgumentType(int minimum, int maximum) implements ArgumentType<Integer> {

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(String word) throws CommandSyntaxException {
        // Refuses ten-digit numbers such as 2147483647, which Brigadier's integer reader accepts.
        if (!word.matches("-?\\d{1,9}")) {
            throw new CommandSyntaxException("Invalid integer: " + word);
        }
        final int value = Integer.parseInt(word);
        if (value < minimum || value > maximum) {
            throw new CommandSyntaxException("Out of range: " + value);
        }
        return value;
    }
}
