// Stand-in for Brigadier's CommandSyntaxException: the error a command line gives; getMessage() is the text to print.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final int cursor;

    // The message names where in the line the problem is, e.g. "Unknown or incomplete command: cheats foo<--[HERE]".
    public CommandSyntaxException(String message, StringReader reader) {
        super(message + ": " + reader.getString().substring(0, Math.min(reader.getCursor(), reader.getString().length())) + "<--[HERE]");
        this.cursor = reader.getCursor();
    }

    public int getCursor() {
        return cursor;
    }
}
