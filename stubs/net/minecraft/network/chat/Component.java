// Stand-in for Minecraft's chat Component: literal text with a style and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public Component copy() {
        final Component copy = literal(text).withStyle(style);
        copy.siblings.addAll(siblings);
        return copy;
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public Component append(String sibling) {
        return append(literal(sibling));
    }

    public Component withStyle(Style style) {
        // Replaces the whole style, while Minecraft's withStyle(Style) merges it and keeps the old
        // settings that the new style leaves unset.
        this.style = style;
        return this;
    }

    public Component withStyle(ChatFormatting color) {
        return withStyle(style.withColor(color));
    }

    public Style getStyle() {
        return style;
    }

    public List<Component> getSiblings() {
        return siblings;
    }

    public String getString() {
        final StringBuilder whole = new StringBuilder(text);
        siblings.forEach(sibling -> whole.append(sibling.getString()));
        return whole.toString();
    }
}
