// Stand-in for Minecraft's ResourceLocation: only the members familiarsmod calls.
package net.minecraft.resources;

/** A namespaced id, written `namespace:path`; the namespace defaults to `minecraft`. */
public class ResourceLocation {
    private final String namespace;
    private final String path;

    /** Parses `ns:path`, or `path` alone in the `minecraft` namespace. */
    public ResourceLocation(String id) {
        this(namespaceOf(id), id.substring(id.indexOf(':') + 1));
    }

    public ResourceLocation(String namespace, String path) {
        // An empty namespace passes the check and is kept as "", unlike Minecraft, which maps an
        // empty namespace to minecraft in this constructor.
        if (!valid(namespace, false) || !valid(path, true)) {
            // This throws IllegalArgumentException, where Minecraft throws its own
            // ResourceLocationException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    private static String namespaceOf(String id) {
        int colon = id.indexOf(':');
        return colon <= 0 ? "minecraft" : id.substring(0, colon);
    }

    private static boolean valid(String text, boolean slashes) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '.' || c == '-' || (slashes && c == '/');
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** The path. */
    public String m_135815_() {
        return path;
    }

    /** The namespace. */
    public String m_135827_() {
        return namespace;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation that && namespace.equals(that.namespace) && path.equals(that.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
