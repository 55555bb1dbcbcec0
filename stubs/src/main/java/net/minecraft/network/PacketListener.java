// Stand-in for Minecraft (not the real game): a side of a connection that handles packets.
package net.minecraft.network;

public interface PacketListener {
}
