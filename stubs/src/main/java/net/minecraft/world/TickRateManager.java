// Stand-in for Minecraft (not the real game): how many ticks a level runs per second.
package net.minecraft.world;

public class TickRateManager {
    private float tickrate = 20.0F;

    public float tickrate() {
        return tickrate;
    }

    public void setTickRate(float tickrate) {
        this.tickrate = tickrate;
    }
}
