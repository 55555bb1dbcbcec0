// Stand-in for Minecraft (not the real game): a kind of effect (speed, poison, ...).
package net.minecraft.world.effect;

public class MobEffect {
}
