// Stand-in for Minecraft (not the real game): the example enchantments of a world, curses tagged.
package net.minecraft.world.item.enchantment;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class Enchantments {
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> MENDING = key("mending");
    public static final ResourceKey<Enchantment> VANISHING_CURSE = key("vanishing_curse");

    private Enchantments() {
    }

    /** A fresh registry holding the example enchantments, frozen. */
    public static MappedRegistry<Enchantment> bootstrap() {
        MappedRegistry<Enchantment> registry = new MappedRegistry<>(Registries.ENCHANTMENT);
        register(registry, UNBREAKING, "Unbreaking", ItemTags.DURABILITY_ENCHANTABLE, 3);
        register(registry, EFFICIENCY, "Efficiency", ItemTags.MINING_ENCHANTABLE, 5);
        register(registry, MENDING, "Mending", ItemTags.DURABILITY_ENCHANTABLE, 1);
        // Curse of Vanishing supports durability-enchantable items here, where Minecraft uses
        // ItemTags.VANISHING_ENCHANTABLE. The CURSE tag holds only this curse, while Minecraft's
        // also lists Curse of Binding.
        Holder<Enchantment> curse = register(registry, VANISHING_CURSE, "Curse of Vanishing", ItemTags.DURABILITY_ENCHANTABLE, 1);
        registry.bindTags(Map.of(EnchantmentTags.CURSE, List.of(curse)));
        registry.freeze();
        return registry;
    }

    private static Holder<Enchantment> register(MappedRegistry<Enchantment> registry, ResourceKey<Enchantment> key,
            String name, TagKey<Item> supported, int maxLevel) {
        return registry.register(key, new Enchantment(Component.literal(name), supported, maxLevel));
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }
}
