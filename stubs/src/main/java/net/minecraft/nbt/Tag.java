// Stand-in for Minecraft (not the real game): a piece of NBT data.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();

    String getAsString();
}
