// Stand-in for Minecraft (not the real game): the recipes of a world, by id.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class RecipeManager {
    private volatile Map<ResourceLocation, RecipeHolder<?>> byName = Map.of();

    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        Map<ResourceLocation, RecipeHolder<?>> replaced = new LinkedHashMap<>();
        // A repeated id keeps the later recipe here, while Minecraft's immutable map builder
        // throws instead.
        recipes.forEach(holder -> replaced.put(holder.id(), holder));
        this.byName = Collections.unmodifiableMap(replaced);
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return byName.values();
    }

    public Stream<ResourceLocation> getRecipeIds() {
        return byName.keySet().stream();
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        return byName.values().stream().filter(holder -> holder.value().getType() == type)
                .map(holder -> (RecipeHolder<T>) holder).toList();
    }
}
