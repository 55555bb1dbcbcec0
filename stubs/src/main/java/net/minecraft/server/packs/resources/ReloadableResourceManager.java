// Stand-in for Minecraft (not the real game): the client's resource manager (nothing is loaded from packs).
package net.minecraft.server.packs.resources;

public class ReloadableResourceManager implements ResourceManager {
}
