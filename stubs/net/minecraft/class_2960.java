// Stand-in for Minecraft's Identifier (class_2960): a namespace and a path.
package net.minecraft;

public class class_2960 {
    private final String namespace;
    private final String path;

    /**
     * Characters are not validated here; Minecraft throws on characters not allowed in a namespace
     * or path.
     */
    public class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 id && namespace.equals(id.namespace) && path.equals(id.path);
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
