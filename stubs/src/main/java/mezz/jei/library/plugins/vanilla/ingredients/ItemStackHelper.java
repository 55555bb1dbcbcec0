// Stand-in for JEI (not the real mod): JEI's helper for item stacks; an item without subtypes is its own uid.
package mezz.jei.library.plugins.vanilla.ingredients;

import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.ISubtypeManager;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.common.platform.IPlatformRegistry;
import mezz.jei.common.platform.Services;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemStackHelper implements IIngredientHelper<ItemStack> {
    private final ISubtypeManager subtypeManager;
    private final IPlatformRegistry<Item> itemRegistry;

    public ItemStackHelper(ISubtypeManager subtypeManager) {
        this.subtypeManager = subtypeManager;
        this.itemRegistry = Services.PLATFORM.getRegistry(Registries.ITEM);
    }

    @Override
    public IIngredientType<ItemStack> getIngredientType() {
        return VanillaTypes.ITEM_STACK;
    }

    @Override
    public String getDisplayName(ItemStack ingredient) {
        return ingredient.getHoverName().getString();
    }

    @Override
    public Object getUid(ItemStack ingredient, UidContext context) {
        Object subtype = subtypeManager.getSubtypeInfo(ingredient, context);
        return subtype == null ? ingredient.getItem() : List.of(ingredient.getItem(), subtype);
    }

    @Override
    public boolean hasSubtypes(ItemStack ingredient) {
        return subtypeManager.hasSubtypes(ingredient);
    }

    @Override
    public ResourceLocation getResourceLocation(ItemStack ingredient) {
        return BuiltInRegistries.ITEM.getKey(ingredient.getItem());
    }

    @Override
    public boolean isValidIngredient(ItemStack ingredient) {
        return !ingredient.isEmpty();
    }

    @Override
    public boolean isIngredientOnServer(ItemStack ingredient) {
        return itemRegistry.contains(ingredient.getItem());
    }

    @Override
    public String getErrorInfo(ItemStack ingredient) {
        // This stub gives only the stack's string form, whereas JEI builds a longer description of
        // the stack for its error messages.
        return String.valueOf(ingredient);
    }
}
