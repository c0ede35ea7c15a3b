// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit;

import java.util.regex.Pattern;

/** Colour codes; the text form is the section sign and the code. */
public enum ChatColor {
    AQUA('b'),
    GOLD('6'),
    GRAY('7'),
    GREEN('a'),
    YELLOW('e');

    private static final Pattern CODES = Pattern.compile("(?i)\u00a7[0-9A-FK-ORX]");

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String stripColor(String input) {
        return input == null ? null : CODES.matcher(input).replaceAll("");
    }
}
