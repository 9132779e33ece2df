// Stand-in for Minecraft's Component: only the members familiarsmod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;

public interface Component {
    // Plain text, without styling.
    String getString();

    // getStyle
    Style m_7383_();

    class Serializer {
        // toJson: the text and its styling as a JSON text component.
        public static String m_130703_(Component component) {
            JsonObject json = new JsonObject();
            json.addProperty("text", component.getString());
            Style style = component.m_7383_();
            if (style.m_131135_() != null) {
                json.addProperty("color", style.m_131135_().toString());
            }
            if (style.isBold()) {
                json.addProperty("bold", true);
            }
            if (style.isItalic()) {
                json.addProperty("italic", true);
            }
            return json.toString();
        }
    }
}
