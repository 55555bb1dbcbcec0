package dev.prinenia.mixin.collect;

import dev.prinenia.AsyncConfig;
import dev.prinenia.MixinApplied;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Stream;

import mezz.jei.api.gui.builder.IIngredientAcceptor;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IIngredientVisibility;
import mezz.jei.library.ingredients.RecipeIngredientSupplier;
import mezz.jei.library.recipes.PluginManager;
import mezz.jei.library.recipes.RecipeManagerInternal;
import mezz.jei.library.recipes.collect.RecipeMap;
import mezz.jei.library.recipes.collect.RecipeTypeData;
import mezz.jei.library.recipes.collect.RecipeTypeDataMap;
import mezz.jei.library.util.IngredientSupplierHelper;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.neoforged.neoforge.fluids.FluidStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = RecipeManagerInternal.class, remap = false)
public abstract class RecipeManagerInternalMixin {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * The report sets are shared by all instances and threads; add() returning true picks the
     * single call that logs.
     */
    @Unique
    private static final Set<String> prinenia$skippedReported = ConcurrentHashMap.newKeySet();
    @Unique
    private static final Set<String> prinenia$dedupReported = ConcurrentHashMap.newKeySet();
    @Unique
    private static final Set<String> prinenia$categorySkippedReported = ConcurrentHashMap.newKeySet();
    @Unique
    private static final Set<String> prinenia$emptyReported = ConcurrentHashMap.newKeySet();
    @Unique
    private static final Set<Class<?>> prinenia$serializerFailureReported = ConcurrentHashMap.newKeySet();
    /**
     * Classes whose getSerializer threw a LinkageError; they are never asked again and are always
     * registered unfiltered.
     */
    @Unique
    private static final Set<Class<?>> prinenia$serializerUnavailable = ConcurrentHashMap.newKeySet();
    /**
     * Per thread, so batches registering on different threads keep separate keys; it is cleared at
     * the start and end of each addRecipes call, so duplicates are only found within one batch.
     */
    @Unique
    private static final ThreadLocal<Set<String>> prinenia$dedupKeys =
        ThreadLocal.withInitial(HashSet::new);

    @Shadow
    private Set<RecipeType<?>> hiddenRecipeTypes;
    @Shadow
    private List<IRecipeCategory<?>> recipeCategoriesVisibleCache;

    @Shadow
    private RecipeTypeDataMap recipeTypeDataMap;

    @Shadow
    private EnumMap<RecipeIngredientRole, RecipeMap> recipeMaps;
    @Shadow
    private PluginManager pluginManager;
    @Shadow
    private IIngredientVisibility ingredientVisibility;

    @Shadow
    private <T> Stream<T> getRecipesStream(RecipeType<T> recipeType, IFocusGroup focuses, boolean includeHidden) {
        throw new AssertionError();
    }

    @Shadow
    public <T> Stream<Consumer<IIngredientAcceptor<?>>> getRecipeCatalystGroups(RecipeType<T> recipeType, boolean includeHidden) {
        throw new AssertionError();
    }

    @Shadow
    private <T> RecipeIngredientSupplier addRecipe(IRecipeCategory<T> recipeCategory, T recipe, Set<T> hiddenRecipes) {
        throw new AssertionError();
    }

    private Stream<IRecipeCategory<?>> jeiAsyncUncachedCategories(Collection<IRecipeCategory<?>> recipeCategories, IFocusGroup focuses, boolean includeHidden) {
        return ((RecipeManagerInternalInvoker) this).jeiAsyncRecipeCategoriesUncached(recipeCategories, focuses, includeHidden);
    }
    @Shadow private List<IRecipeCategory<?>> recipeCategories;
    @Shadow private Comparator<IRecipeCategory<?>> recipeCategoryComparator;

    @Shadow
    private IIngredientManager ingredientManager;

    /**
     * Registers recipes of one type, applying the configured filters (skipped categories,
     * skipped and deduplicated serializers, empty recipes) and optionally deferring focus links.
     */
    @Overwrite
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes) {
        LOGGER.debug("Adding recipes: {}", recipeType);

        // Checked before the type data is looked up, so a skipped category's recipes never reach
        // addRecipe or the hidden set.
        if (AsyncConfig.skippedCategories().contains(recipeType.getUid().toString())) {
            prinenia$markCategorySkipped(recipeType, recipes.size());
            return;
        }

        RecipeTypeData<T> recipeTypeData = recipeTypeDataMap.get(recipeType);
        IRecipeCategory<T> recipeCategory = recipeTypeData.getRecipeCategory();
        Set<T> hiddenRecipes = recipeTypeData.getHiddenRecipes();
        List<T> addedRecipes = new ArrayList<>(recipes.size());

        final boolean deferLinks = AsyncConfig.deferFocusLinks();
        final boolean filterEmpty = AsyncConfig.filterEmptyRecipes();
        final Set<ResourceLocation> skippedIds =
            prinenia$configuredIds(AsyncConfig.skippedRecipeSerializers());
        final Set<ResourceLocation> dedupIds =
            prinenia$configuredIds(AsyncConfig.dedupRecipeSerializers());
        // When the recipe type itself is listed, every vanilla recipe in the batch is deduplicated
        // whatever its serializer; the same list holds both type uids and serializer ids.
        final boolean dedupType = !dedupIds.isEmpty() && dedupIds.contains(recipeType.getUid());
        int dropped = 0;
        int deduped = 0;
        int empty = 0;

        final Set<String> dedupKeys = prinenia$dedupKeys.get();
        dedupKeys.clear();
        try {
            for (T recipe : recipes) {
                // Skipping runs before deduplication, so a skipped recipe never claims a dedup
                // key.
                if (!skippedIds.isEmpty() && prinenia$isSkippedRecipe(recipe, skippedIds)) {
                    dropped++;
                    continue;
                }
                // Runs before addRecipe, so a duplicate never reaches the category.
                if (!dedupIds.isEmpty() && prinenia$isRedundantRecipe(recipe, dedupIds, dedupType)) {
                    deduped++;
                    continue;
                }

                // A null supplier leaves the recipe out of addedRecipes.
                RecipeIngredientSupplier ingredientSupplier = addRecipe(recipeCategory, recipe, hiddenRecipes);
                if (ingredientSupplier != null) {
                    // Tested on the supplier, so addRecipe has already run for a recipe dropped
                    // here.
                    if (filterEmpty && prinenia$allRolesEmpty(ingredientSupplier)) {
                        empty++;
                        continue;
                    }

                    // With deferral, getFocusLinks builds and stores the links on first query.
                    if (deferLinks) {
                        prinenia$markDeferred();
                    } else {
                        recipeTypeData.addFocusLinks(recipe, ingredientSupplier.getFocusLinks());
                    }

                    addedRecipes.add(recipe);
                }
            }
        } finally {
            // Also cleared on an exception, so leftover keys cannot mark the next batch on this
            // thread as duplicates.
            dedupKeys.clear();
        }

        // Counts are reported only for the first batch of a type that drops something; later
        // batches stay silent.
        if (empty > 0) {
            prinenia$markEmpty(recipeType, empty);
        }
        if (dropped > 0) {
            prinenia$markSkipped(recipeType, dropped);
        }
        if (deduped > 0) {
            prinenia$markDeduped(recipeType, deduped);
        }

        // The cache is invalidated only when at least one recipe was added.
        if (!addedRecipes.isEmpty()) {
            recipeTypeData.addRecipes(addedRecipes);
            synchronized (this) {
                recipeCategoriesVisibleCache = null;
            }
        }
    }

    /**
     * Hidden when the type is hidden, when all its catalysts are hidden, or when it has no
     * visible recipes for the given focuses.
     */
    @Overwrite
    public boolean isCategoryHidden(IRecipeCategory<?> recipeCategory, IFocusGroup focuses) {
        RecipeType<?> recipeType = recipeCategory.getRecipeType();
        synchronized (this) {
            if (hiddenRecipeTypes.contains(recipeType)) {
                return true;
            }
        }
        // A category with no catalysts at all passes this check; only one whose catalysts are all
        // hidden is hidden here.
        if (getRecipeCatalystGroups(recipeType, true).findAny().isPresent()
            && getRecipeCatalystGroups(recipeType, false).findAny().isEmpty()) {
            return true;
        }
        // findAny stops at the first visible recipe.
        Stream<?> visibleRecipes = getRecipesStream(recipeType, focuses, false);
        return visibleRecipes.findAny().isEmpty();
    }

    /**
     * Caches only the unfocused, visible-only category list; reads and writes of the cache
     * field are guarded by this instance.
     */
    @Overwrite
    private Stream<IRecipeCategory<?>> getRecipeCategoriesCached(Collection<IRecipeCategory<?>> recipeCategories, IFocusGroup focuses, boolean includeHidden) {
        // Only the query with no categories, no focuses and no hidden entries is cached.
        if (!recipeCategories.isEmpty() || !focuses.isEmpty() || includeHidden) {
            // not a "show all recipes" query, don't cache this
            return jeiAsyncUncachedCategories(recipeCategories, focuses, includeHidden);
        }
        List<IRecipeCategory<?>> cached;
        // The list is built under the lock too, so a clear made while it is built cannot be
        // overwritten by a list built before that change.
        synchronized (this) {
            cached = recipeCategoriesVisibleCache;
            if (cached == null) {
                // Materialized so the cached list can be streamed any number of times.
                cached = jeiAsyncUncachedCategories(recipeCategories, focuses, includeHidden).toList();
                recipeCategoriesVisibleCache = cached;
            }
        }
        return cached.stream();
    }

    /** Adds the recipes to the hidden set and invalidates the visible-category cache. */
    @Overwrite
    public <T> void hideRecipes(RecipeType<T> recipeType, Collection<T> recipes) {
        RecipeTypeData<T> recipeTypeData = recipeTypeDataMap.get(recipeType);
        Set<T> hiddenRecipes = recipeTypeData.getHiddenRecipes();
        hiddenRecipes.addAll(recipes);
        synchronized (this) {
            recipeCategoriesVisibleCache = null;
        }
    }

    /** Same as hideRecipes: removes from the hidden set. */
    @Overwrite
    public <T> void unhideRecipes(RecipeType<T> recipeType, Collection<T> recipes) {
        RecipeTypeData<T> recipeTypeData = recipeTypeDataMap.get(recipeType);
        Set<T> hiddenRecipes = recipeTypeData.getHiddenRecipes();
        hiddenRecipes.removeAll(recipes);
        synchronized (this) {
            recipeCategoriesVisibleCache = null;
        }
    }

    /**
     * Returns the stored focus links, or builds them from the recipe's ingredients. With
     * deferFocusLinks the built links are stored for later queries.
     */
    @Overwrite
    private <T> List<RecipeIngredientSupplier.FocusLink> getFocusLinks(RecipeTypeData<T> recipeTypeData, T recipe) {
        // Null means no links are stored for this recipe yet.
        List<RecipeIngredientSupplier.FocusLink> focusLinks = recipeTypeData.getFocusLinks(recipe);
        if (focusLinks != null) {
            return focusLinks;
        }

        RecipeIngredientSupplier ingredientSupplier = IngredientSupplierHelper.getIngredientSupplier(recipe, recipeTypeData.getRecipeCategory(), ingredientManager, recipeMaps.keySet());
        List<RecipeIngredientSupplier.FocusLink> links = ingredientSupplier.getFocusLinks();
        // without deferral the links are stored at registration already
        if (AsyncConfig.deferFocusLinks()) {
            // Stored so the next call returns at the early exit.
            recipeTypeData.addFocusLinks(recipe, links);
        }
        return links;
    }

    /** True only when the supplier carries no ingredient in any role. */
    @Unique
    private static boolean prinenia$allRolesEmpty(RecipeIngredientSupplier supplier) {
        for (RecipeIngredientRole role : RecipeIngredientRole.values()) {
            // Null entries count as empty.
            for (ITypedIngredient<?> ingredient : supplier.getIngredients(role)) {
                if (ingredient != null) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Logs once per category. */
    @Unique
    private static void prinenia$markCategorySkipped(RecipeType<?> recipeType, int size) {
        String uid = recipeType.getUid().toString();
        if (prinenia$categorySkippedReported.add(uid)) {
            LOGGER.info("prinenia: category {} is in skippedCategories, {} recipe(s) are not registered",
                uid, size);
        }
    }

    /** Once per category, and only when the filter actually removed something. */
    @Unique
    private static void prinenia$markEmpty(RecipeType<?> recipeType, int empty) {
        String uid = recipeType.getUid().toString();
        if (prinenia$emptyReported.add(uid)) {
            LOGGER.info("prinenia: {} recipe(s) in {} had no ingredients in any role and were not registered",
                empty, uid);
        }
    }

    @Unique
    private static void prinenia$markDeferred() {
        // Logs once for all types, keyed on the shared MixinApplied flag.
        if (MixinApplied.isApplied("collect.DeferredFocusLinks")) {
            return;
        }
        MixinApplied.mark("collect.DeferredFocusLinks");
        LOGGER.info("prinenia: focus links build on the first visibility query instead of at recipe registration");
    }

    /** Empty set is the off switch, decided before the recipe is ever inspected. */
    @Unique
    private static Set<ResourceLocation> prinenia$configuredIds(List<String> configured) {
        // An empty set turns a filter off; unparseable ids are dropped, so a list of only invalid
        // ids also turns it off.
        if (configured.isEmpty()) {
            return Set.of();
        }
        Set<ResourceLocation> ids = new HashSet<>(configured.size());
        for (String id : configured) {
            ResourceLocation parsed = ResourceLocation.tryParse(id);
            if (parsed != null) {
                ids.add(parsed);
            }
        }
        return ids;
    }

    @Unique
    private static boolean prinenia$isSkippedRecipe(Object recipe, Set<ResourceLocation> skipped) {
        ResourceLocation serializerId = prinenia$serializerId(recipe);
        // Recipes without a readable serializer id are never skipped.
        return serializerId != null && skipped.contains(serializerId);
    }

    /** Once per category, only when the filter actually removed something. */
    @Unique
    private static void prinenia$markSkipped(RecipeType<?> recipeType, int dropped) {
        String key = recipeType.getUid().toString();
        if (!prinenia$skippedReported.add(key)) {
            return;
        }
        MixinApplied.mark("collect.SkippedRecipeSerializers");
        LOGGER.info("prinenia: {} recipe(s) from {} are not registered, their serializer is in skippedRecipeSerializers",
            dropped, key);
    }

    /**
     * True when the recipe's type or serializer is listed and a recipe with the same
     * effect key was already seen in this batch, see {@link #prinenia$effectKey}.
     */
    @Unique
    private static boolean prinenia$isRedundantRecipe(Object recipe, Set<ResourceLocation> dedup, boolean typeListed) {
        // A listed type skips the serializer lookup.
        boolean listed = typeListed;
        if (!listed) {
            ResourceLocation serializerId = prinenia$serializerId(recipe);
            listed = serializerId != null && dedup.contains(serializerId);
        }
        // Set.add returns false for a key already seen, so the first recipe with a key is kept and
        // later ones are dropped; recipes that are not vanilla Recipe objects, or have no key, are
        // never redundant.
        String key;
        return listed
            && recipe instanceof Recipe<?> vanillaRecipe
            && (key = prinenia$effectKey(vanillaRecipe)) != null
            && !prinenia$dedupKeys.get().add(key);
    }

    /** Null for non-vanilla recipe types and for recipes whose serializer cannot be read. */
    @Unique
    private static ResourceLocation prinenia$serializerId(Object recipe) {
        if (recipe instanceof Recipe<?> vanillaRecipe) {
            Class<?> recipeClass = vanillaRecipe.getClass();
            if (prinenia$serializerUnavailable.contains(recipeClass)) {
                return null;
            }
            try {
                return BuiltInRegistries.RECIPE_SERIALIZER.getKey(vanillaRecipe.getSerializer());
            } catch (RuntimeException | Error e) {
                if (e instanceof LinkageError) {
                    prinenia$serializerUnavailable.add(recipeClass);
                }
                if (prinenia$serializerFailureReported.add(recipeClass)) {
                    LOGGER.debug(
                        "prinenia: {} cannot report its serializer yet, it is registered unfiltered",
                        recipeClass.getName(), e);
                }
                return null;
            }
        }
        return null;
    }

    /**
     * A key for the recipe's effect: the stable name of its first non-null effect-typed
     * field, else its product, else null.
     */
    @Unique
    private static String prinenia$effectKey(Recipe<?> recipe) {
        // Subclass fields come before superclass fields; within one class the order is whatever
        // getDeclaredFields returns, which Java does not fix.
        for (Class<?> type = recipe.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!prinenia$isEffectType(field.getType())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(recipe);
                    if (value == null) {
                        continue;
                    }
                    return prinenia$stableKey(value);
                } catch (ReflectiveOperationException ignored) {
                    // Unreadable field, try the next one.
                }
            }
        }
        // Reached when no effect-typed field holds a value. Without a product either, nothing is
        // comparable: null, so the recipe is never treated as a duplicate.
        return prinenia$productKey(recipe);
    }

    /** The recipe's product from a reflective getOutput() call, or null. */
    @Unique
    private static String prinenia$productKey(Recipe<?> recipe) {
        Object product;
        try {
            // getMethod finds only public methods, inherited ones included; any failure of the
            // call means no product.
            product = recipe.getClass().getMethod("getOutput").invoke(recipe);
        } catch (ReflectiveOperationException | RuntimeException | Error e) {
            return null;
        }
        if (product instanceof ItemStack stack && !stack.isEmpty()) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (id == null) {
                return null;
            }
            // The components keep differently modified stacks of the same item apart.
            return "item:" + id + stack.getComponentsPatch();
        }
        if (product instanceof FluidStack fluid && !fluid.isEmpty()) {
            ResourceLocation id = BuiltInRegistries.FLUID.getKey(fluid.getFluid());
            // Fluids are keyed by fluid alone, so same-fluid products with different data
            // collapse.
            return id == null ? null : "fluid:" + id;
        }
        return null;
    }

    /**
     * The name the value reports for itself, else the first name among a record's
     * components, else its toString.
     */
    @Unique
    private static String prinenia$stableKey(Object value) {
        String id = prinenia$nameOf(value);
        if (id != null) {
            return id;
        }
        if (value instanceof Record record) {
            // Only the record's own declared fields are searched, one level deep.
            for (Field component : record.getClass().getDeclaredFields()) {
                try {
                    component.setAccessible(true);
                    id = prinenia$nameOf(component.get(record));
                    if (id != null) {
                        return id;
                    }
                } catch (ReflectiveOperationException ignored) {
                    // Not reachable, which only loses a name.
                }
            }
        }
        // Classes without their own toString give an identity-based text, which never matches
        // another instance.
        return value.toString();
    }

    /** Null where the instance names nothing. */
    @Unique
    private static String prinenia$nameOf(Object value) {
        if (value == null) {
            return null;
        }
        // An unbound holder, or one without a key, falls through to the accessors.
        if (value instanceof Holder<?> holder && holder.isBound()) {
            String keyed = holder.unwrapKey().map(key -> key.location().toString()).orElse(null);
            if (keyed != null) {
                return keyed;
            }
        }
        // getName is tried before getRegistryName; both must be public and take no arguments.
        for (String accessor : new String[] {"getName", "getRegistryName"}) {
            try {
                Object named = value.getClass().getMethod(accessor).invoke(value);
                if (named instanceof ResourceLocation location) {
                    return location.toString();
                }
                if (named instanceof Holder<?> namedHolder && namedHolder.isBound()) {
                    String keyedName = namedHolder.unwrapKey().map(key -> key.location().toString()).orElse(null);
                    if (keyedName != null) {
                        return keyedName;
                    }
                }
                // ItemStack results are never used as names.
                if (named != null && !(named instanceof ItemStack)) {
                    String text = named.toString();
                    // Drop everything from the first '{', such as a trailing style.
                    int style = text.indexOf('{');
                    // For example "name{style}" becomes "name"; text starting with '{' is kept
                    // whole, and only exactly "{}" is rejected below.
                    if (style > 0) {
                        text = text.substring(0, style);
                    }
                    if (!text.isBlank() && !text.equals("{}")) {
                        return text;
                    }
                }
            } catch (ReflectiveOperationException ignored) {
                // No such accessor, try the next one.
            }
        }
        return null;
    }

    /** The field types that decide whether two recipes have different effects. */
    @Unique
    private static boolean prinenia$isEffectType(Class<?> fieldType) {
        // Matches on the simple name, so "AttributeModifier", "Enchantment", "MobEffectInstance"
        // and array types such as "Affix[]" all count.
        String name = fieldType.getSimpleName();
        return name.contains("Affix")
            || name.contains("Modifier")
            || name.contains("Enchant")
            || name.contains("MobEffect");
    }

    /** Once per category, and only when the filter actually collapsed something. */
    @Unique
    private static void prinenia$markDeduped(RecipeType<?> recipeType, int dropped) {
        String key = recipeType.getUid().toString();
        if (!prinenia$dedupReported.add(key)) {
            return;
        }
        MixinApplied.mark("collect.DedupRecipeSerializers");
        LOGGER.info("prinenia: {} redundant recipe(s) from {} collapsed to one per effect or product",
            dropped, key);
    }

    /** Adds the type to the hidden-type set and invalidates the visible-category cache. */
    @Overwrite
    public void hideRecipeCategory(RecipeType<?> recipeType) {
        synchronized (this) {
            hiddenRecipeTypes.add(recipeType);
            recipeCategoriesVisibleCache = null;
        }
    }

    /** Same as hideRecipeCategory: removes from the hidden-type set. */
    @Overwrite
    public void unhideRecipeCategory(RecipeType<?> recipeType) {
        recipeTypeDataMap.validate(recipeType);
        synchronized (this) {
            hiddenRecipeTypes.remove(recipeType);
            recipeCategoriesVisibleCache = null;
        }
    }
}
