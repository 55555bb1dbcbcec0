// Stand-in for Minecraft's renderer (not the real game): a stack of drawing transforms (kept as a depth count; nothing is transformed).
package com.mojang.blaze3d.vertex;

public class PoseStack {
    private int depth;

    public void pushPose() {
        depth++;
    }

    public void popPose() {
        if (depth == 0) {
            throw new IllegalStateException("Pose stack is empty");
        }
        depth--;
    }

    public void setIdentity() {
    }
}
