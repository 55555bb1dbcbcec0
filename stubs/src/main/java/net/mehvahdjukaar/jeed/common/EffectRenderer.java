// Stand-in for JEED (not the real mod): builds the tooltip of an effect shown in JEI.
package net.mehvahdjukaar.jeed.common;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.TooltipFlag;

public final class EffectRenderer {
    private EffectRenderer() {
    }

    public static List<Component> getTooltipsWithDescription(MobEffectInstance effect, TooltipFlag tooltipFlag,
                                                             boolean showDuration, boolean hidden) {
        List<Component> tooltips = new ArrayList<>();
        if (showDuration) {
            // The duration is shown in seconds at the level's tick rate.
            float tickRate = Minecraft.getInstance().level.tickRateManager().tickrate();
            int seconds = (int) (effect.getDuration() / tickRate);
            tooltips.add(Component.literal(String.format("%d:%02d", seconds / 60, seconds % 60)));
        }
        return tooltips;
    }
}
