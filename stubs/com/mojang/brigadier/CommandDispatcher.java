// Stand-in for brigadier's CommandDispatcher: registers literal commands and runs a command line
// through them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> parsed = new HashMap<>();
        List<ArgumentBuilder<S, ?>> candidates = roots;
        Command<S> command = null;
        while (reader.canRead()) {
            int start = reader.getCursor();
            ArgumentBuilder<S, ?> matched = null;
            // The first child in registration order that parses wins and is never revisited,
            // whereas brigadier parses each relevant child's whole subtree and keeps the best
            // result.
            for (ArgumentBuilder<S, ?> node : candidates) {
                reader.setCursor(start);
                if (node.parse(reader, parsed) && (!reader.canRead() || reader.peek() == ' ')) {
                    matched = node;
                    break;
                }
            }
            if (matched == null) {
                throw new CommandSyntaxException((start == 0 ? "Unknown command" : "Incorrect argument for command") + " at position " + start + ": " + input);
            }
            if (reader.canRead()) reader.skip();
            command = matched.getCommand();
            candidates = matched.getArguments();
        }
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return command.run(new CommandContext<>(source, parsed));
    }
}
