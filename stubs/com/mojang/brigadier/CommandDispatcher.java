// Stand-in for the brigadier API used by slidersmod.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the command tree and runs command lines against it: each word walks down one child
 * (a matching literal first, else the argument children in order), the node reached at the end
 * of the line must carry a command, which is then run.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = parse(root, reader, source, arguments, true);
        if (node.getCommand() == null) {
            throw CommandSyntaxException.at(reader, "Unknown or incomplete command");
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source,
                                 Map<String, Object> arguments, boolean first) throws CommandSyntaxException {
        if (!reader.canRead()) {
            return node;
        }
        if (!first) {
            if (reader.peek() != ' ') {
                throw CommandSyntaxException.at(reader, "Expected whitespace to end one argument, but found trailing data");
            }
            reader.skip();
        }
        int start = reader.getCursor();
        String word = new StringReader(reader).readUnquotedString();

        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode<S> && literal.canUse(source)) {
            reader.readUnquotedString();
            return parse(literal, reader, source, arguments, false);
        }

        // Also reached when a literal of that name exists but the source may not use it; Brigadier
        // then tries no argument children.
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode) && child.canUse(source)) {
                candidates.add(child);
            }
        }
        if (candidates.isEmpty()) {
            throw CommandSyntaxException.at(reader, first ? "Unknown command" : "Incorrect argument for command");
        }
        CommandSyntaxException failure = null;
        // The first child in order whose own parse and the rest of the line both succeed wins;
        // Brigadier parses every usable child and ranks the results, preferring complete,
        // error-free ones.
        for (CommandNode<S> child : candidates) {
            reader.setCursor(start);
            Map<String, Object> attempt = new HashMap<>(arguments);
            try {
                child.parse(reader, attempt);
                CommandNode<S> reached = parse(child, reader, source, attempt, false);
                arguments.putAll(attempt);
                return reached;
            } catch (CommandSyntaxException e) {
                if (failure == null) {
                    failure = e;
                }
            }
        }
        throw failure;
    }
}
