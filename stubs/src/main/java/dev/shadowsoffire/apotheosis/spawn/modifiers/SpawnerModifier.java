// Stand-in for Apotheosis (not the real mod): a spawner modifier recipe (items used on a spawner).
package dev.shadowsoffire.apotheosis.spawn.modifiers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.crafting.Ingredient;

public class SpawnerModifier {
    /** The modifiers loaded from the mod's data. */
    public static final List<SpawnerModifier> ALL = new ArrayList<>();

    private final Ingredient mainhandInput;
    private final Ingredient offhandInput;

    public SpawnerModifier(Ingredient mainhandInput, Ingredient offhandInput) {
        this.mainhandInput = mainhandInput;
        this.offhandInput = offhandInput;
    }

    public Ingredient getMainhandInput() {
        return mainhandInput;
    }

    /** Ingredient.EMPTY when no offhand item is needed. */
    public Ingredient getOffhandInput() {
        return offhandInput;
    }
}
