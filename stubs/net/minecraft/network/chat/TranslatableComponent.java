// Stand-in for Minecraft's TranslatableComponent: only the members familiarsmod calls.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

// The text is the key's entry in the loaded mods' assets/<modid>/lang/en_us.json, with the args put in its %s / %1$s
// placeholders. A key with no entry shows as the key itself, with the args in its placeholders or appended after it.
public class TranslatableComponent extends BaseComponent {
    private static final Pattern PLACEHOLDER = Pattern.compile("%(?:(\\d+)\\$)?s");
    private static Map<String, String> language;

    private final String key;
    private final Object[] args;

    public TranslatableComponent(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        String entry = language().get(key);
        Matcher m = PLACEHOLDER.matcher(entry != null ? entry : key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        boolean any = false;
        while (m.find()) {
            any = true;
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            String value = index >= 0 && index < args.length ? argText(args[index]) : "";
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        if (!any && entry == null) {
            for (Object arg : args) {
                out.append(' ').append(argText(arg));
            }
        }
        return out.toString();
    }

    /** The en_us entries of the loaded mods, read once the mods are loaded, as the game's language is. */
    private static Map<String, String> language() {
        if (language == null && !ModList.get().getMods().isEmpty()) {
            language = new HashMap<>();
            for (IModInfo mod : ModList.get().getMods()) {
                String file = "assets/" + mod.getModId() + "/lang/en_us.json";
                try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(file)) {
                    if (in != null) {
                        language.putAll(new Gson().<Map<String, String>>fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                                new TypeToken<Map<String, String>>() { }.getType()));
                    }
                } catch (IOException e) {
                    System.err.println("[language] could not read " + file + ": " + e.getMessage());
                }
            }
        }
        return language == null ? Map.of() : language;
    }

    private static String argText(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }
}
