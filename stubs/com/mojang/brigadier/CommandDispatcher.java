// Stand-in for Brigadier's CommandDispatcher: only the members familiarsmod calls.
// A small working dispatcher: literal and argument nodes, requires, executes; no suggestions, no redirects.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>(null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    // The launcher checks the first word of a line against this to pick the client or server dispatcher.
    public CommandNode<S> getRoot() {
        return root;
    }

    // Runs one command line (without the leading '/'); returns the command's result.
    // Unknown, incomplete or invalid input throws CommandSyntaxException whose getMessage() is the text to print.
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> last = parseChildren(root, reader, arguments, source);
        CommandContext<S> context = new CommandContext<>(source, arguments);
        // A RuntimeException from the command is printed and rethrown here as
        // CommandSyntaxException. In Brigadier itself it passes up to the caller.
        try {
            return last.getCommand().run(context);
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw new CommandSyntaxException("An unexpected error occurred trying to execute that command: " + e, reader);
        }
    }

    // Matches the children of node against the rest of the input, trying each in turn (literals first).
    // Returns the node the input ends on (it has a command); otherwise throws the error that got furthest.
    private CommandNode<S> parseChildren(CommandNode<S> node, StringReader reader, Map<String, Object> arguments, S source)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        List<CommandNode<S>> children = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral()) children.add(child);
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.isLiteral()) children.add(child);
        }
        CommandSyntaxException error = null;
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> childArguments = new HashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
                }
                CommandNode<S> last;
                if (!reader.canRead()) {
                    if (child.getCommand() == null) {
                        throw new CommandSyntaxException("Unknown or incomplete command", reader);
                    }
                    last = child;
                } else {
                    reader.skip();
                    if (child.getChildren().isEmpty()) {
                        throw new CommandSyntaxException("Incorrect argument for command", reader);
                    }
                    last = parseChildren(child, reader, childArguments, source);
                }
                arguments.putAll(childArguments);
                return last;
            } catch (CommandSyntaxException e) {
                if (error == null || e.getCursor() > error.getCursor()) error = e;
            }
        }
        if (error == null) {
            reader.setCursor(start);
            error = new CommandSyntaxException("Unknown or incomplete command", reader);
        }
        throw error;
    }
}
