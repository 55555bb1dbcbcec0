// Stand-in for JEI (not the real mod): starts JEI: calls every plugin phase by phase, builds the managers and the runtime, hands it to the GUI.
package mezz.jei.library.startup;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import mezz.jei.api.IModPlugin;
import mezz.jei.common.Internal;
import mezz.jei.gui.startup.JeiEventHandlers;
import mezz.jei.gui.startup.JeiGuiStarter;
import mezz.jei.library.ingredients.IngredientBlacklistInternal;
import mezz.jei.library.ingredients.IngredientManager;
import mezz.jei.library.ingredients.IngredientVisibility;
import mezz.jei.library.ingredients.subtypes.SubtypeInterpreters;
import mezz.jei.library.load.PluginCaller;
import mezz.jei.library.load.registration.AdvancedRegistration;
import mezz.jei.library.load.registration.GuiHandlerRegistration;
import mezz.jei.library.load.registration.IngredientManagerBuilder;
import mezz.jei.library.load.registration.RecipeCatalystRegistration;
import mezz.jei.library.load.registration.RecipeCategoryRegistration;
import mezz.jei.library.load.registration.RecipeRegistration;
import mezz.jei.library.plugins.vanilla.VanillaPlugin;
import mezz.jei.library.plugins.vanilla.crafting.CraftingRecipeCategory;
import mezz.jei.library.recipes.PluginManager;
import mezz.jei.library.recipes.RecipeManager;
import mezz.jei.library.recipes.RecipeManagerInternal;
import mezz.jei.library.runtime.JeiRuntime;
import mezz.jei.library.runtime.ScreenHelper;
import mezz.jei.neoforge.events.RuntimeEventSubscriptions;
import mezz.jei.neoforge.startup.EventRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.neoforge.common.NeoForge;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JeiStarter {
    private static final Logger LOGGER = LogManager.getLogger();
    private final List<IModPlugin> plugins;
    private RuntimeEventSubscriptions subscriptions;
    private IngredientManager ingredientManager;
    private IngredientVisibility ingredientVisibility;

    /** JEI's own plugin first, then every IModPlugin service on the class path. */
    public JeiStarter() {
        List<IModPlugin> found = new ArrayList<>();
        found.add(new VanillaPlugin());
        // Real JEI finds plugins through their @JeiPlugin annotation in the mod scan, not as
        // ServiceLoader services.
        ServiceLoader.load(IModPlugin.class, JeiStarter.class.getClassLoader()).forEach(found::add);
        this.plugins = List.copyOf(found);
    }

    public void start() {
        Minecraft minecraft = Minecraft.getInstance();
        verifyClientRecipes(minecraft);
        if (!Internal.hasClientRecipes()) {
            LOGGER.warn("JEI has no recipes from the server; only plugin-made recipes will show");
        }

        SubtypeInterpreters subtypes = new SubtypeInterpreters();
        PluginCaller.callOnPlugins("Registering item subtypes", plugins, p -> p.registerItemSubtypes(subtypes));

        IngredientManagerBuilder ingredientBuilder = new IngredientManagerBuilder(subtypes);
        PluginCaller.callOnPlugins("Registering ingredients", plugins, p -> p.registerIngredients(ingredientBuilder));
        IngredientManager ingredientManager = ingredientBuilder.build();
        IngredientBlacklistInternal blacklist = new IngredientBlacklistInternal(ingredientManager);
        ingredientManager.registerIngredientListener(blacklist);
        IngredientVisibility ingredientVisibility = new IngredientVisibility(blacklist, ingredientManager);

        RecipeCategoryRegistration categories = new RecipeCategoryRegistration();
        PluginCaller.callOnPlugins("Registering categories", plugins, p -> p.registerCategories(categories));

        RecipeCatalystRegistration catalysts = new RecipeCatalystRegistration(ingredientManager);
        RecipeManagerInternal recipeManager = new RecipeManagerInternal(categories.getRecipeCategories(), catalysts.getRecipeCatalysts(), ingredientManager, ingredientVisibility, new PluginManager());
        RecipeRegistration recipes = new RecipeRegistration(recipeManager, ingredientManager);
        PluginCaller.callOnPlugins("Registering recipes", plugins, p -> p.registerRecipes(recipes));
        // Catalysts register here, after the recipe manager was already built from
        // catalysts.getRecipeCatalysts(); real JEI registers catalysts before it builds the recipe
        // manager.
        PluginCaller.callOnPlugins("Registering recipe catalysts", plugins, p -> p.registerRecipeCatalysts(catalysts));

        // Real JEI also runs phases that are skipped here, such as fluid subtypes, extra
        // ingredients, vanilla category extensions and recipe transfer handlers.
        GuiHandlerRegistration guiHandlers = new GuiHandlerRegistration();
        PluginCaller.callOnPlugins("Registering gui handlers", plugins, p -> p.registerGuiHandlers(guiHandlers));

        CraftingRecipeCategory crafting = (CraftingRecipeCategory) categories.getRecipeCategories().stream()
                .filter(CraftingRecipeCategory.class::isInstance).findFirst().orElseThrow();
        AdvancedRegistration advanced = new AdvancedRegistration(crafting);
        PluginCaller.callOnPlugins("Registering advanced plugins", plugins, p -> p.registerAdvanced(advanced));
        recipeManager.compact();

        JeiEventHandlers handlers = JeiGuiStarter.start(ingredientManager);
        JeiRuntime runtime = new JeiRuntime(ingredientManager, ingredientVisibility, new RecipeManager(recipeManager), handlers.ingredientFilter(), new ScreenHelper());
        PluginCaller.callOnPlugins("Registering Runtime", plugins, p -> p.onRuntimeAvailable(runtime));

        this.ingredientManager = ingredientManager;
        this.ingredientVisibility = ingredientVisibility;
        Internal.setRuntime(runtime);
        subscriptions = new RuntimeEventSubscriptions(NeoForge.EVENT_BUS);
        EventRegistration.registerEvents(subscriptions, handlers);
        LOGGER.info("JEI started");
    }

    /** Warns when the client level's recipe manager is empty. */
    private void verifyClientRecipes(Minecraft minecraft) {
        ClientLevel level = minecraft.level;
        if (level != null && level.getRecipeManager().getRecipes().isEmpty()) {
            LOGGER.warn("The client's recipe manager holds no recipes, JEI will show none from the server");
        }
    }

    public void stop() {
        PluginCaller.callOnPlugins("Sending Runtime Unavailable", plugins, IModPlugin::onRuntimeUnavailable);
        if (subscriptions != null) {
            subscriptions.clear();
            subscriptions = null;
        }
        if (ingredientManager != null) {
            ingredientManager.onRuntimeStopped();
            ingredientVisibility.onRuntimeStopped();
        }
        Internal.setRuntime(null);
        LOGGER.info("JEI stopped");
    }
}
