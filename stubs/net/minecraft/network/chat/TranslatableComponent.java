// Stand-in for Minecraft's TranslatableComponent: only the members familiarsmod calls.
package net.minecraft.network.chat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// No language files are loaded: the text is the key itself, with the args put in its %s / %1$s
// placeholders, or appended after it when the key has none.
public class TranslatableComponent extends BaseComponent {
    private static final Pattern PLACEHOLDER = Pattern.compile("%(?:(\\d+)\\$)?s");

    private final String key;
    private final Object[] args;

    public TranslatableComponent(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        Matcher m = PLACEHOLDER.matcher(key);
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
        if (!any) {
            for (Object arg : args) {
                out.append(' ').append(argText(arg));
            }
        }
        return out.toString();
    }

    private static String argText(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }
}
