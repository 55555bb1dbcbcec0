// Stand-in for JEI (not the real mod): the data of every registered category, by recipe type.
package mezz.jei.library.recipes.collect;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

public class RecipeTypeDataMap {
    private final Map<RecipeType<?>, RecipeTypeData<?>> uidMap = new LinkedHashMap<>();

    public RecipeTypeDataMap(List<IRecipeCategory<?>> recipeCategories) {
        for (IRecipeCategory<?> recipeCategory : recipeCategories) {
            add(recipeCategory);
        }
    }

    private <T> void add(IRecipeCategory<T> recipeCategory) {
        uidMap.put(recipeCategory.getRecipeType(), new RecipeTypeData<>(recipeCategory));
    }

    @SuppressWarnings("unchecked")
    public <T> RecipeTypeData<T> get(RecipeType<T> recipeType) {
        validate(recipeType);
        return (RecipeTypeData<T>) uidMap.get(recipeType);
    }

    public void validate(RecipeType<?> recipeType) {
        if (!uidMap.containsKey(recipeType)) {
            throw new IllegalStateException("Unknown recipe type: " + recipeType);
        }
    }
}
