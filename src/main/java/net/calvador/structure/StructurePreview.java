/*
 * Holds at most one preview name and structure in static fields; hasPreview needs both set, and
 * clear resets both.
 */
package net.calvador.structure;

public class StructurePreview {
    private static StructureData data;
    private static String name;

    public static void set(String previewName, StructureData previewData) {
        name = previewName;
        data = previewData;
    }

    public static void clear() {
        name = null;
        data = null;
    }

    public static String getName() { return name; }
    public static StructureData getData() { return data; }
    public static boolean hasPreview() { return data != null && name != null; }
}
