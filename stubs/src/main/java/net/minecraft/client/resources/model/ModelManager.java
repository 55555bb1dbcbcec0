// Stand-in for Minecraft (not the real game): the model store (nothing is rendered, so it holds nothing).
package net.minecraft.client.resources.model;

public class ModelManager {
}
