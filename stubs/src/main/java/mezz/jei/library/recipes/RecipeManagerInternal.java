// Stand-in for JEI (not the real mod): holds every registered recipe by category and by ingredient and role, with hidden recipes and categories.
package mezz.jei.library.recipes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import mezz.jei.api.gui.builder.IIngredientAcceptor;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IIngredientVisibility;
import mezz.jei.common.collect.ListMultiMap;
import mezz.jei.library.ingredients.RecipeIngredientSupplier;
import mezz.jei.library.recipes.collect.RecipeMap;
import mezz.jei.library.recipes.collect.RecipeTypeData;
import mezz.jei.library.recipes.collect.RecipeTypeDataMap;
import mezz.jei.library.util.IngredientSupplierHelper;

public class RecipeManagerInternal {
    private final Set<RecipeType<?>> hiddenRecipeTypes = new HashSet<>();
    private List<IRecipeCategory<?>> recipeCategoriesVisibleCache = null;
    private final RecipeTypeDataMap recipeTypeDataMap;
    private final EnumMap<RecipeIngredientRole, RecipeMap> recipeMaps = new EnumMap<>(RecipeIngredientRole.class);
    private final PluginManager pluginManager;
    private final IIngredientVisibility ingredientVisibility;
    private final List<IRecipeCategory<?>> recipeCategories;
    private final Comparator<IRecipeCategory<?>> recipeCategoryComparator;
    private final IIngredientManager ingredientManager;
    private final ListMultiMap<RecipeType<?>, ITypedIngredient<?>> catalysts;

    public RecipeManagerInternal(List<IRecipeCategory<?>> recipeCategories, ListMultiMap<RecipeType<?>, ITypedIngredient<?>> catalysts, IIngredientManager ingredientManager, IIngredientVisibility ingredientVisibility, PluginManager pluginManager) {
        this.recipeCategories = List.copyOf(recipeCategories);
        this.catalysts = catalysts;
        this.ingredientManager = ingredientManager;
        this.ingredientVisibility = ingredientVisibility;
        this.pluginManager = pluginManager;
        this.recipeTypeDataMap = new RecipeTypeDataMap(this.recipeCategories);
        this.recipeCategoryComparator = Comparator.comparingInt(this.recipeCategories::indexOf);
        for (RecipeIngredientRole role : List.of(RecipeIngredientRole.INPUT, RecipeIngredientRole.OUTPUT, RecipeIngredientRole.CATALYST)) {
            recipeMaps.put(role, new RecipeMap(ingredientManager, role));
        }
    }

    public <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes) {
        RecipeTypeData<T> recipeTypeData = recipeTypeDataMap.get(recipeType);
        IRecipeCategory<T> recipeCategory = recipeTypeData.getRecipeCategory();
        Set<T> hiddenRecipes = recipeTypeData.getHiddenRecipes();
        List<T> addedRecipes = new ArrayList<>(recipes.size());
        for (T recipe : recipes) {
            RecipeIngredientSupplier ingredientSupplier = addRecipe(recipeCategory, recipe, hiddenRecipes);
            if (ingredientSupplier != null) {
                recipeTypeData.addFocusLinks(recipe, ingredientSupplier.getFocusLinks());
                addedRecipes.add(recipe);
            }
        }
        if (!addedRecipes.isEmpty()) {
            recipeTypeData.addRecipes(addedRecipes);
            recipeCategoriesVisibleCache = null;
        }
    }

    /** Null when the category does not handle the recipe; a recipe hidden before it was added stays hidden. */
    private <T> RecipeIngredientSupplier addRecipe(IRecipeCategory<T> recipeCategory, T recipe, Set<T> hiddenRecipes) {
        if (!recipeCategory.isHandled(recipe)) {
            return null;
        }
        RecipeIngredientSupplier ingredientSupplier = IngredientSupplierHelper.getIngredientSupplier(recipe, recipeCategory, ingredientManager, recipeMaps.keySet());
        for (RecipeMap recipeMap : recipeMaps.values()) {
            recipeMap.addRecipe(recipe, recipeCategory.getRecipeType(), ingredientSupplier.getIngredients(recipeMap.getRole()));
        }
        return ingredientSupplier;
    }

    public <T> Stream<T> getRecipes(RecipeType<T> recipeType, IFocusGroup focuses, boolean includeHidden) {
        return getRecipesStream(recipeType, focuses, includeHidden);
    }

    private <T> Stream<T> getRecipesStream(RecipeType<T> recipeType, IFocusGroup focuses, boolean includeHidden) {
        RecipeTypeData<T> recipeTypeData = recipeTypeDataMap.get(recipeType);
        Collection<T> recipes;
        if (focuses.isEmpty()) {
            recipes = recipeTypeData.getRecipes();
        } else {
            // Focused recipes come only from the role maps here; real JEI also asks the recipe
            // manager plugins that advanced plugins register, which the empty plugin manager in
            // this stub never does.
            recipes = new LinkedHashSet<>();
            for (IFocus<?> focus : focuses.getAllFocuses()) {
                RecipeMap recipeMap = recipeMaps.get(focus.getRole());
                if (recipeMap != null) {
                    recipes.addAll(recipeMap.getRecipes(recipeType, focus.getTypedValue()));
                }
            }
        }
        if (includeHidden) {
            return List.copyOf(recipes).stream();
        }
        Set<T> hiddenRecipes = recipeTypeData.getHiddenRecipes();
        return recipes.stream().filter(recipe -> !hiddenRecipes.contains(recipe)).toList().stream();
    }

    public List<RecipeType<?>> getRecipeTypes(RecipeIngredientRole role, ITypedIngredient<?> ingredient) {
        RecipeMap recipeMap = recipeMaps.get(role);
        return recipeMap == null ? List.of() : recipeMap.getRecipeTypes(ingredient).toList();
    }

    public <T> Stream<Consumer<IIngredientAcceptor<?>>> getRecipeCatalystGroups(RecipeType<T> recipeType, boolean includeHidden) {
        return catalysts.get(recipeType).stream()
                .filter(catalyst -> includeHidden || ingredientVisibility.isIngredientVisible(catalyst))
                .map(catalyst -> acceptor -> add(acceptor, catalyst));
    }

    private static <I> void add(IIngredientAcceptor<?> acceptor, ITypedIngredient<I> ingredient) {
        acceptor.addIngredient(ingredient.getType(), ingredient.getIngredient());
    }

    /** Categories in registration order; with focuses, those having a recipe or catalyst for one of them. */
    public Stream<IRecipeCategory<?>> getRecipeCategories(Collection<RecipeType<?>> recipeTypes, IFocusGroup focuses, boolean includeHidden) {
        List<IRecipeCategory<?>> categories = new ArrayList<>();
        for (RecipeType<?> recipeType : recipeTypes) {
            categories.add(recipeTypeDataMap.get(recipeType).getRecipeCategory());
        }
        return getRecipeCategoriesCached(categories, focuses, includeHidden);
    }

    private Stream<IRecipeCategory<?>> getRecipeCategoriesCached(Collection<IRecipeCategory<?>> recipeCategories, IFocusGroup focuses, boolean includeHidden) {
        if (recipeCategories.isEmpty() && focuses.isEmpty() && !includeHidden) {
            if (recipeCategoriesVisibleCache == null) {
                recipeCategoriesVisibleCache = getRecipeCategoriesUncached(recipeCategories, focuses, false).toList();
            }
            return recipeCategoriesVisibleCache.stream();
        }
        return getRecipeCategoriesUncached(recipeCategories, focuses, includeHidden);
    }

    private Stream<IRecipeCategory<?>> getRecipeCategoriesUncached(Collection<IRecipeCategory<?>> recipeCategories, IFocusGroup focuses, boolean includeHidden) {
        Stream<IRecipeCategory<?>> categories = (recipeCategories.isEmpty() ? this.recipeCategories : recipeCategories).stream();
        if (!focuses.isEmpty()) {
            Set<RecipeType<?>> focusedTypes = new HashSet<>();
            for (IFocus<?> focus : focuses.getAllFocuses()) {
                focusedTypes.addAll(getRecipeTypes(focus.getRole(), focus.getTypedValue()));
            }
            categories = categories.filter(category -> focusedTypes.contains(category.getRecipeType()));
        }
        if (!includeHidden) {
            categories = categories.filter(category -> !isCategoryHidden(category, focuses));
        }
        return categories.sorted(recipeCategoryComparator).toList().stream();
    }

    /** Hidden when its type is hidden or it has no visible recipe for the focuses. */
    public boolean isCategoryHidden(IRecipeCategory<?> recipeCategory, IFocusGroup focuses) {
        RecipeType<?> recipeType = recipeCategory.getRecipeType();
        if (hiddenRecipeTypes.contains(recipeType)) {
            return true;
        }
        return getRecipesStream(recipeType, focuses, false).findAny().isEmpty();
    }

    public <T> void hideRecipes(RecipeType<T> recipeType, Collection<T> recipes) {
        recipeTypeDataMap.get(recipeType).getHiddenRecipes().addAll(recipes);
        recipeCategoriesVisibleCache = null;
    }

    public <T> void unhideRecipes(RecipeType<T> recipeType, Collection<T> recipes) {
        recipeTypeDataMap.get(recipeType).getHiddenRecipes().removeAll(recipes);
        recipeCategoriesVisibleCache = null;
    }

    public void hideRecipeCategory(RecipeType<?> recipeType) {
        hiddenRecipeTypes.add(recipeType);
        recipeCategoriesVisibleCache = null;
    }

    public void unhideRecipeCategory(RecipeType<?> recipeType) {
        recipeTypeDataMap.validate(recipeType);
        hiddenRecipeTypes.remove(recipeType);
        recipeCategoriesVisibleCache = null;
    }

    /** The recipe's slots as focus links, as the recipe view shows them for a focus. */
    public <T> List<RecipeIngredientSupplier.FocusLink> getRecipeFocusLinks(RecipeType<T> recipeType, T recipe) {
        return getFocusLinks(recipeTypeDataMap.get(recipeType), recipe);
    }

    private <T> List<RecipeIngredientSupplier.FocusLink> getFocusLinks(RecipeTypeData<T> recipeTypeData, T recipe) {
        List<RecipeIngredientSupplier.FocusLink> focusLinks = recipeTypeData.getFocusLinks(recipe);
        if (focusLinks != null) {
            return focusLinks;
        }
        return IngredientSupplierHelper.getIngredientSupplier(recipe, recipeTypeData.getRecipeCategory(), ingredientManager, recipeMaps.keySet()).getFocusLinks();
    }

    public void compact() {
        recipeMaps.values().forEach(RecipeMap::compact);
    }
}
