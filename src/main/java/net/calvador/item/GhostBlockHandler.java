/*
 * Holds the client's single in-progress structure placement: the chosen structure, its name, and a
 * rotation in 90-degree steps with two mirror flags. Every mutator asks GhostBlockRenderer to
 * rebuild its preview through markDirty, so the preview follows each change.
 */
package net.calvador.item;

import net.calvador.render.GhostBlockRenderer;
import net.calvador.structure.StructureData;

public class GhostBlockHandler {
    private static String activeStructureName;
    private static StructureData activeStructure;
    private static int rotation;
    private static boolean mirrorX;
    private static boolean mirrorZ;

    /**
     * A placement counts as active based on the structure alone; the name is not checked here.
     */
    public static boolean isPlacementActive() { return activeStructure != null; }
    public static String getActiveName() { return activeStructureName; }
    public static StructureData getActiveStructure() { return activeStructure; }
    public static int getRotation() { return rotation; }
    public static boolean isMirrorX() { return mirrorX; }
    public static boolean isMirrorZ() { return mirrorZ; }

    /**
     * The transform is reset, so each new structure starts unrotated and unmirrored.
     */
    public static void startPlacement(String name, StructureData data) {
        activeStructureName = name;
        activeStructure = data;
        rotation = 0;
        mirrorX = false;
        mirrorZ = false;
        GhostBlockRenderer.markDirty();
    }

    public static void clearPlacement() {
        activeStructureName = null;
        activeStructure = null;
        rotation = 0;
        mirrorX = false;
        mirrorZ = false;
        GhostBlockRenderer.markDirty();
    }

    public static void rotateClockwise() {
        // Rotation always stays in {0, 90, 180, 270}; 270 plus 90 wraps to 0.
        rotation = (rotation + 90) % 360;
        GhostBlockRenderer.markDirty();
    }

    public static void rotateCounterClockwise() {
        // Adding 360 keeps the result non-negative, because Java's % keeps the sign of the
        // dividend. For example, 0 becomes (0 - 90 + 360) % 360 = 270.
        rotation = (rotation - 90 + 360) % 360;
        GhostBlockRenderer.markDirty();
    }

    public static void toggleMirrorX() {
        mirrorX = !mirrorX;
        GhostBlockRenderer.markDirty();
    }

    public static void toggleMirrorZ() {
        mirrorZ = !mirrorZ;
        GhostBlockRenderer.markDirty();
    }
}
