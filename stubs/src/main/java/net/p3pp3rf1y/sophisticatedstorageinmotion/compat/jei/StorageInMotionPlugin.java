// Stand-in for Sophisticated Storage In Motion (not the real mod): its JEI plugin, which caches its display catalog.
package net.p3pp3rf1y.sophisticatedstorageinmotion.compat.jei;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.compat.recipeviewers.common.IRecipeViewerDisplayCatalog;
import net.p3pp3rf1y.sophisticatedstorageinmotion.compat.recipeviewers.common.AssembleRecipesMaker;
import net.p3pp3rf1y.sophisticatedstorageinmotion.compat.recipeviewers.common.MovingStorageTierUpgradeRecipesMaker;

public class StorageInMotionPlugin implements IModPlugin {
    /** The storage items the mod puts on carts. */
    public static final List<Item> STORAGES = new ArrayList<>();

    private IRecipeViewerDisplayCatalog catalog;

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("sophisticatedstorageinmotion", "default");
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        getCatalog();
    }

    /** The display catalog the moving-storage queries read; built on first use. */
    public IRecipeViewerDisplayCatalog getCatalog() {
        if (catalog == null) {
            List<ItemStack> stacks = new ArrayList<>(AssembleRecipesMaker.getRecipes(STORAGES));
            stacks.addAll(MovingStorageTierUpgradeRecipesMaker.getRecipes(STORAGES));
            List<ItemStack> displayStacks = List.copyOf(stacks);
            catalog = () -> displayStacks;
        }
        return catalog;
    }
}
