// Stand-in for Minecraft (not the real game): the texture store (nothing is rendered, so it holds nothing).
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
