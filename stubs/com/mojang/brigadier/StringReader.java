// Stand-in for the brigadier API used by slidersmod.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Cursor over a command line, used by the argument types. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public StringReader(StringReader other) {
        this.string = other.string;
        this.cursor = other.cursor;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public String readUnquotedString() {
        int start = cursor;
        // Takes every character up to a space, where Brigadier stops at the first one outside 0-9,
        // A-Z, a-z, _, -, . and +.
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String word = readUnquotedString();
        if (word.isEmpty()) {
            throw CommandSyntaxException.at(this, "Expected integer");
        }
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            cursor = start;
            throw CommandSyntaxException.at(this, "Invalid integer '" + word + "'");
        }
    }
}
