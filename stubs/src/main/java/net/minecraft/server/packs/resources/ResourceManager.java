// Stand-in for Minecraft (not the real game): access to resource packs (only its type is named).
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
