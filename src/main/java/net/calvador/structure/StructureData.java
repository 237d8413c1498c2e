/*
 * Mutable holder for one structure: name, format version, creation time, bounding size and block
 * list. Size is kept as three ints and handed out as a new BlockPos on each call. created is
 * transient, so StructureIO writes and reads it explicitly; zero means no time has been set yet.
 */
package net.calvador.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public class StructureData {
    private String name;
    private int version;
    private transient long created;
    private int sizeX;
    private int sizeY;
    private int sizeZ;
    private List<StructureBlockData> blocks;

    /**
     * Starts with an empty list that StructureIO.load fills with addAll.
     */
    public StructureData() {
        this.blocks = new ArrayList<>();
        this.version = 1;
    }

    public StructureData(String name, BlockPos size, List<StructureBlockData> blocks) {
        this.name = name;
        this.version = 1;
        this.sizeX = size.getX();
        this.sizeY = size.getY();
        this.sizeZ = size.getZ();
        // Stores the caller's list itself, not a copy; created stays 0 until save stamps it.
        this.blocks = blocks;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public long getCreated() { return created; }
    public void setCreated(long created) { this.created = created; }
    public BlockPos getSize() { return new BlockPos(sizeX, sizeY, sizeZ); }
    public List<StructureBlockData> getBlocks() { return blocks; }
    public int getBlockCount() { return blocks.size(); }

    public void setSize(BlockPos size) {
        this.sizeX = size.getX();
        this.sizeY = size.getY();
        this.sizeZ = size.getZ();
    }

    public StructureData copy() {
        StructureData copy = new StructureData();
        copy.name = this.name;
        copy.version = this.version;
        copy.created = this.created;
        copy.sizeX = this.sizeX;
        copy.sizeY = this.sizeY;
        copy.sizeZ = this.sizeZ;
        // New list, same StructureBlockData elements, so their state maps and block entity tags
        // are shared with the source.
        copy.blocks = new ArrayList<>(this.blocks);
        return copy;
    }
}
