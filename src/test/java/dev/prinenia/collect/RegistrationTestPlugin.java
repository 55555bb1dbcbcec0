/*
 * A JEI plugin for the registration tests that acts only when the static enabled flag is true.
 * Tests set the flag before JeiStart.load, and JEI then calls registerCategories and
 * registerRecipes. When enabled, it adds two categories built from the nested Category record and
 * fills them with the fixed TestRecipe constants. During registration it also stores two stick
 * wrappers for ItemWrappersTest. The recipe tests compare what the recipe manager returns with
 * these constants.
 */
package dev.prinenia.collect;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.common.ingredients.itemStacks.TypedItemStack;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;

/**
 * A JEI plugin for the registration tests, found by ServiceLoader in every test JVM; it does
 * nothing until a test sets {@link #enabled}.
 */
public class RegistrationTestPlugin implements IModPlugin {
    /**
     * FILTERED receives all four test recipes and SKIPPED receives STICKS and TABLE; the filter
     * switches in RecipeFiltersTest name them by their uids prinenia_test:filtered and
     * prinenia_test:skipped.
     */
    public static final RecipeType<TestRecipe> FILTERED = RecipeType.create("prinenia_test", "filtered", TestRecipe.class);
    public static final RecipeType<TestRecipe> SKIPPED = RecipeType.create("prinenia_test", "skipped", TestRecipe.class);
    /**
     * STICKS and MORE_STICKS share a stick output with different inputs, TABLE shares STICKS'
     * plank input, and NOTHING has an empty input and output.
     */
    public static final TestRecipe STICKS = new TestRecipe(new ItemStack(Items.OAK_PLANKS), new ItemStack(Items.STICK));
    public static final TestRecipe MORE_STICKS = new TestRecipe(new ItemStack(Items.STONE), new ItemStack(Items.STICK));
    public static final TestRecipe TABLE = new TestRecipe(new ItemStack(Items.OAK_PLANKS), new ItemStack(Items.CRAFTING_TABLE));
    public static final TestRecipe NOTHING = new TestRecipe(ItemStack.EMPTY, ItemStack.EMPTY);
    /**
     * Volatile, so a write from the test thread is visible to whichever thread JEI registers
     * plugins on.
     */
    public static volatile boolean enabled;
    /** Two wrappers of the same plain stack, made while JEI loads. */
    public static volatile ITypedIngredient<ItemStack> firstStick;
    public static volatile ITypedIngredient<ItemStack> secondStick;

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("prinenia_test", "registration");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        if (enabled) {
            registration.addRecipeCategories(new Category(FILTERED), new Category(SKIPPED));
        }
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        if (enabled) {
            // Two create calls on equal fresh stacks during registration; ItemWrappersTest expects
            // both to return the same object.
            firstStick = TypedItemStack.create(new ItemStack(Items.STICK));
            secondStick = TypedItemStack.create(new ItemStack(Items.STICK));
            // The list order sets the order the recipes are returned in; RecipeFiltersTest expects
            // STICKS before TABLE.
            registration.addRecipes(FILTERED, List.of(STICKS, MORE_STICKS, TABLE, NOTHING));
            registration.addRecipes(SKIPPED, List.of(STICKS, TABLE));
        }
    }

    /** A recipe of one input and one output, with no registered serializer. */
    public record TestRecipe(ItemStack input, ItemStack output) implements Recipe<RecipeInput> {
        public ItemStack getOutput() {
            return output;
        }

        @Override
        public NonNullList<Ingredient> getIngredients() {
            // A single ingredient built from the input stack; for NOTHING it is built from an
            // empty stack.
            return NonNullList.of(Ingredient.of(input));
        }

        @Override
        public ItemStack getResultItem(HolderLookup.Provider registries) {
            return output;
        }

        @Override
        public RecipeSerializer<?> getSerializer() {
            // Returns a new anonymous serializer on each call, not tied to any registry entry.
            return new RecipeSerializer<TestRecipe>() {
            };
        }

        @Override
        public net.minecraft.world.item.crafting.RecipeType<?> getType() {
            // Reports the vanilla crafting type, although the recipes are added only to the test
            // categories.
            return net.minecraft.world.item.crafting.RecipeType.CRAFTING;
        }
    }

    private record Category(RecipeType<TestRecipe> type) implements IRecipeCategory<TestRecipe> {
        @Override
        public RecipeType<TestRecipe> getRecipeType() {
            return type;
        }

        @Override
        public Component getTitle() {
            // The title is the uid string, e.g. "prinenia_test:filtered".
            return Component.literal(type.getUid().toString());
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, TestRecipe recipe, IFocusGroup focuses) {
            // One input slot at x 0 and one output slot at x 20, both on row 0; these two slots
            // give each recipe its input and output roles.
            builder.addSlot(RecipeIngredientRole.INPUT, 0, 0).addItemStack(recipe.input());
            builder.addSlot(RecipeIngredientRole.OUTPUT, 20, 0).addItemStack(recipe.output());
        }
    }
}
