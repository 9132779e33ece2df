// Stand-in for Minecraft's ResourceLocationArgument: only the members familiarsmod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    // id(): an argument reading "namespace:path" (namespace defaults to minecraft)
    public static ResourceLocationArgument m_106984_() {
        return new ResourceLocationArgument();
    }

    // getId(context, name)
    public static ResourceLocation m_107011_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }

    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isAllowed(reader.peek())) {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        // Unlike Minecraft, which reads a leading colon as the minecraft namespace and accepts an
        // empty ID, this stub rejects both.
        if (text.isEmpty() || text.startsWith(":") || text.endsWith(":") || text.indexOf(':') != text.lastIndexOf(':')) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Invalid ID '" + text + "'", reader);
        }
        return new ResourceLocation(text);
    }

    private static boolean isAllowed(char c) {
        return (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "_-./:".indexOf(c) >= 0;
    }
}
