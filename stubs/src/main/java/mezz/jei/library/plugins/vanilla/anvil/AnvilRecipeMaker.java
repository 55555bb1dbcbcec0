// Stand-in for JEI (not the real mod): builds the anvil recipes: repairs with each tool's material, and enchanted books on each enchantable item.
package mezz.jei.library.plugins.vanilla.anvil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import mezz.jei.api.recipe.vanilla.IJeiAnvilRecipe;
import mezz.jei.common.util.RegistryUtil;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

public class AnvilRecipeMaker {
    private final List<ItemStack> items;

    /** The items are every registered item stack. */
    public AnvilRecipeMaker(List<ItemStack> items) {
        this.items = items;
    }

    public List<IJeiAnvilRecipe> getAnvilRecipes() {
        return Stream.concat(getRepairRecipes(), getBookEnchantmentRecipes()).toList();
    }

    /**
     * Only repairs with a material are built here; JEI also shows two damaged copies of the same
     * item combined into one repaired copy.
     */
    private Stream<IJeiAnvilRecipe> getRepairRecipes() {
        List<IJeiAnvilRecipe> recipes = new ArrayList<>();
        for (ItemStack item : items) {
            if (!item.isDamageableItem()) {
                continue;
            }
            List<ItemStack> materials = items.stream().filter(candidate -> item.getItem().isValidRepairItem(item, candidate)).toList();
            if (materials.isEmpty()) {
                continue;
            }
            ItemStack damaged = item.copy();
            damaged.setDamageValue(damaged.getMaxDamage() * 3 / 4);
            ItemStack repaired = item.copy();
            repaired.setDamageValue(damaged.getMaxDamage() / 2);
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item.getItem());
            recipes.add(new AnvilRecipe(List.of(damaged), materials, List.of(repaired), ResourceLocation.fromNamespaceAndPath("minecraft", "anvil.repair." + id.getNamespace() + "." + id.getPath())));
        }
        return recipes.stream();
    }

    private Stream<IJeiAnvilRecipe> getBookEnchantmentRecipes() {
        Registry<Enchantment> registry = RegistryUtil.getRegistry(Registries.ENCHANTMENT);
        List<IJeiAnvilRecipe> recipes = new ArrayList<>();
        for (Holder.Reference<Enchantment> enchantment : registry.holders().toList()) {
            ResourceLocation enchantmentId = enchantment.key().location();
            for (ItemStack item : items) {
                if (!item.isEnchantable() || !enchantment.value().canEnchant(item)) {
                    continue;
                }
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(item.getItem());
                for (int level = 1; level <= enchantment.value().getMaxLevel(); level++) {
                    ItemStack book = EnchantedBookItem.createForEnchantment(new EnchantmentInstance(enchantment, level));
                    ItemStack output = item.copy();
                    output.enchant(enchantment, level);
                    recipes.add(new AnvilRecipe(List.of(item), List.of(book), List.of(output), ResourceLocation.fromNamespaceAndPath("minecraft",
                            "anvil.enchant." + id.getPath() + "." + enchantmentId.getNamespace() + "." + enchantmentId.getPath() + "." + level)));
                }
            }
        }
        return recipes.stream();
    }
}
