// Stand-in for JEI (not the real mod): JEI's NeoForge services: registries, enchantable items, the grindstone's result.
package mezz.jei.neoforge.platform;

import java.util.stream.Stream;

import mezz.jei.common.platform.IPlatformHelper;
import mezz.jei.common.platform.IPlatformIngredientHelper;
import mezz.jei.common.platform.IPlatformRecipeHelper;
import mezz.jei.common.platform.IPlatformRegistry;
import mezz.jei.common.util.RegistryUtil;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public class PlatformHelper implements IPlatformHelper, IPlatformIngredientHelper, IPlatformRecipeHelper {
    @Override
    public <T> IPlatformRegistry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        return new IPlatformRegistry<>() {
            @Override
            public boolean contains(T value) {
                Registry<T> registry = RegistryUtil.getRegistry(key);
                ResourceLocation id = registry.getKey(value);
                return id != null && registry.get(id) == value;
            }

            @Override
            public Stream<T> getValues() {
                return RegistryUtil.getRegistry(key).stream();
            }
        };
    }

    @Override
    public IPlatformIngredientHelper getIngredientHelper() {
        return this;
    }

    @Override
    public IPlatformRecipeHelper getRecipeHelper() {
        return this;
    }

    @Override
    public Iterable<Holder<Item>> getSupportedItems(Holder<Enchantment> enchantment) {
        return enchantment.value().getSupportedItems();
    }

    @Override
    public ItemStack getGrindstoneResult(GrindstoneMenu grindstoneMenu, ItemStack input, ItemStack additional) {
        return grindstoneMenu.computeResult(input, additional);
    }
}
