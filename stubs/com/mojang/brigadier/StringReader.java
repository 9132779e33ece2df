// Stand-in for Brigadier's StringReader: the cursor over a command line that the argument types read from.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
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

    // Reads up to the next space (or the end).
    public String readToken() {
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String token = readNumberToken();
        try {
            return Integer.parseInt(token);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException(token.isEmpty() ? "Expected integer" : "Invalid integer '" + token + "'", this);
        }
    }

    public float readFloat() throws CommandSyntaxException {
        int start = cursor;
        String token = readNumberToken();
        try {
            return Float.parseFloat(token);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException(token.isEmpty() ? "Expected float" : "Invalid float '" + token + "'", this);
        }
    }

    private String readNumberToken() {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '.' || peek() == '-')) cursor++;
        return string.substring(start, cursor);
    }

    // A quoted string ("..." or '...', backslash escapes) or a plain word of letters, digits and _ - . +
    public String readString() throws CommandSyntaxException {
        // Brigadier returns an empty string when nothing is left to read and allows only ASCII
        // letters and digits plus _ - . + in unquoted words. This stub instead throws on an empty
        // word and accepts any Unicode letter or digit.
        char quote = canRead() ? peek() : ' ';
        if (quote != '"' && quote != '\'') {
            int start = cursor;
            while (canRead() && (Character.isLetterOrDigit(peek()) || "_-.+".indexOf(peek()) >= 0)) cursor++;
            if (cursor == start) {
                throw new CommandSyntaxException("Expected a string", this);
            }
            return string.substring(start, cursor);
        }
        int start = cursor;
        skip();
        StringBuilder result = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = peek();
            skip();
            if (escaped) {
                if (c != quote && c != '\\') {
                    cursor--;
                    throw new CommandSyntaxException("Invalid escape sequence '\\" + c + "' in quoted string", this);
                }
                result.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == quote) {
                return result.toString();
            } else {
                result.append(c);
            }
        }
        // Brigadier leaves the cursor at the end of the text here; this stub moves it back to the
        // opening quote.
        cursor = start;
        throw new CommandSyntaxException("Unclosed quoted string", this);
    }
}
