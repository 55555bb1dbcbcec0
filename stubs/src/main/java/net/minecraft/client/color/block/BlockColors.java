// Stand-in for Minecraft (not the real game): the block tint table (nothing is rendered, so it holds nothing).
package net.minecraft.client.color.block;

public class BlockColors {
}
