// Stand-in for Minecraft (not the real game): the item tint table (nothing is rendered, so it holds nothing).
package net.minecraft.client.color.item;

public class ItemColors {
}
