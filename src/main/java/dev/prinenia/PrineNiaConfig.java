/*
 * Declares the mod's NeoForge configuration: a static initializer feeds one ModConfigSpec.Builder
 * a file-level comment, opens a "loading" section, lets the Common constructor define every value
 * inside it, closes the section and builds SPEC. SPEC is the object handed to the mod container
 * for registration, while COMMON keeps the typed value handles that other code reads settings
 * through. Both are final statics set once, in that order, when the class initializes.
 */
package dev.prinenia;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class PrineNiaConfig {

    /**
     * Assigned last in the static block, after the Common constructor has defined every value on
     * the builder, so the built spec contains all of them.
     */
    public static final ModConfigSpec SPEC;
    public static final Common COMMON;

    static {
        // One builder for the whole spec; each define call below adds a value at whatever section
        // path the builder currently has open.
        final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Issued before push, so these lines become the comment of the loading section rather than
        // of a single value.
        builder.comment(
            "Plugin registration runs off the render thread.",
            "A container opened before it finishes shows a progress bar.",
            "Changes apply after a restart."
        );
        // Every value Common defines is nested under this section, so the threads setting, for
        // example, sits at loading.threads in the file.
        builder.push("loading");
        COMMON = new Common(builder);
        // Returns the builder to the root level before build runs, so no section is left open.
        builder.pop();

        SPEC = builder.build();
    }

    /**
     * Holds static fields only; nothing creates instances.
     */
    private PrineNiaConfig() {
    }

    /**
     * Typed handles, one per setting, all defined while the loading section is open and read back
     * through get on each handle.
     */
    public static class Common {

        /**
         * All eleven handles are final and set once in the constructor, in the same order as they
         * are declared here.
         */
        public final ModConfigSpec.IntValue threads;
        public final ModConfigSpec.IntValue stallReportSeconds;
        public final ModConfigSpec.BooleanValue deferFocusLinks;
        public final ModConfigSpec.BooleanValue skipAnvilEnchantRecipes;
        public final ModConfigSpec.BooleanValue skipAnvilRepairRecipes;
        public final ModConfigSpec.BooleanValue filterEmptyRecipes;
        public final ModConfigSpec.BooleanValue optimizeXycraft;
        public final ModConfigSpec.BooleanValue capStorageTintVariants;
        /**
         * The wildcard element type matches what defineListAllowEmpty returns; entries are read
         * back as Strings.
         */
        public final ModConfigSpec.ConfigValue<List<? extends String>> skippedRecipeSerializers;
        public final ModConfigSpec.ConfigValue<List<? extends String>> dedupRecipeSerializers;
        public final ModConfigSpec.ConfigValue<List<? extends String>> skippedCategories;

        /**
         * Package-private; the shown code constructs it only from the static block above, with the
         * builder already inside the loading section.
         */
        Common(ModConfigSpec.Builder builder) {
            // Accepts 0 through 256 with default 0; a file value outside that range fails the
            // spec's range check and is corrected to the default when the file is loaded.
            threads = builder
                .comment("Worker threads. 0 uses the processor count, and at least 2.")
                .defineInRange("threads", 0, 0, 256);

            // Range 0 to 86400 seconds, that is up to one day; the default is taken from
            // AsyncConfig rather than written as a literal here.
            stallReportSeconds = builder.comment(
                    "Plugin stall detection. After this many seconds, a plugin callback that is still",
                    "running is logged with its worker thread's stack, a full thread dump and any JVM",
                    "monitor deadlock. This only diagnoses a stall: the callback is never",
                    "interrupted, failed, skipped or moved to another thread. 0 disables the feature",
                    "entirely: no watchdog thread is created and no callback tracking runs.",
                    "A stuck callback is reported again at the same interval."
                )
                .defineInRange("stallReportSeconds", AsyncConfig.DEFAULT_STALL_REPORT_SECONDS, 0, 86400);

            // Like the five boolean settings after it, defined with define(key, true), so a
            // missing or non-boolean value in the file falls back to on.
            deferFocusLinks = builder.comment(
                    "Focus links hold the per-slot ingredient lists JEI matches clicked items against.",
                    "When this is on they are left out of recipe registration and are built once per recipe",
                    "on its first visibility query, then cached. Unqueried recipes hold nothing.",
                    "Recipe visibility results are unchanged."
                )
                .define("deferFocusLinks", true);

            skipAnvilEnchantRecipes = builder.comment(
                    "JEI builds anvil recipes that pair every registered ingredient with every",
                    "enchantment and level, the same cross product as the grindstone disenchant",
                    "recipes. When this is on they are skipped; turning it off builds the",
                    "enchanted-book results."
                )
                .define("skipAnvilEnchantRecipes", true);

            // Defined separately from skipAnvilEnchantRecipes, so either can be turned off while
            // the other stays on; both default to true.
            skipAnvilRepairRecipes = builder.comment(
                    "JEI builds anvil repair recipes: vanilla's small fixed list of repairable",
                    "pairs, the same kind of list the grindstone keeps. On by default so that, with",
                    "the enchantment scan also skipped, the anvil category holds no recipes and hides",
                    "itself; turning it off builds the repair pair list."
                )
                .define("skipAnvilRepairRecipes", true);

            // The long comment is written into the config file above the key; the value itself is
            // a plain boolean defaulting to true.
            filterEmptyRecipes = builder.comment(
                    "JEI registers whatever a plugin put into the layout, including rows that carry no",
                    "input, no catalyst and no output. Air counts as nothing here: JEI cannot hold",
                    "an air item, so an ingredient slot the plugin fed only with air ends up with an",
                    "empty list, and the row is an empty picture that no click can look up with.",
                    "A recipe is dropped only when every role is empty. An empty output role alone",
                    "is not enough: it may hold fluids or slots the category draws itself, so",
                    "recipes that declare no output slot at all (fueling, compost, ingredient info)",
                    "are kept.",
                    "When this is on such rows are not registered; turning it off builds them again."
                )
                .define("filterEmptyRecipes", true);

            optimizeXycraft = builder.comment(
                    "XyCraft's JEI plugin builds a rule-to-block-state map, then derives the item and",
                    "fluid lists each rule displays and never reads the block-state map again. On a",
                    "modded pack that intermediate map holds every matching block state for every",
                    "rule and was about 87 MB in one heap dump. When this is on the map is released",
                    "after JEI finishes loading, and duplicate item stacks in the derived lists are",
                    "collapsed. Recipe display and matching are unchanged. Turning it off keeps the",
                    "map for anything else that reads it."
                )
                .define("optimizeXycraft", true);

            capStorageTintVariants = builder.comment(
                    "Sophisticated Storage in Motion's recipe displays list each moving storage once",
                    "per dye colour. When this is on each storage item is listed once instead.",
                    "Turning it off lists every colour again."
                )
                .define("capStorageTintVariants", true);

            // The path is a one-element list naming the key within the loading section; the
            // default is empty and the lambda checks each element, accepting only Strings that
            // contain a colon, so "tconstruct:melting" passes while "melting" or a number is
            // rejected.
            skippedRecipeSerializers = builder.comment(
                    "JEI recipes whose underlying vanilla recipe has one of these recipe serializer",
                    "ids are dropped at registration: JEI builds no rows, no focus links and no",
                    "ingredient suppliers for them, and a category left with no visible recipes",
                    "hides itself.",
                    "Tinkers' Construct's tipped-tool table is no longer listed here by default: it is",
                    "now collapsed to one recipe per effect by dedupRecipeSerializers instead of",
                    "dropped whole. Add a serializer id here to drop it entirely instead.",
                    "Each entry is a recipe serializer id with namespace, such as",
                    "tconstruct:tipped_tool_transform. Only recipes that are vanilla Recipe objects",
                    "are matched; purely synthetic JEI recipes are never filtered."
                )
                .defineListAllowEmpty(
                    List.of("skippedRecipeSerializers"),
                    List.of(),
                    o -> o instanceof String && ((String) o).contains(":")
                );

            // The four default ids each contain a colon, so they pass the same element check that
            // entries typed into the file must pass; AllowEmpty means an empty list is also a
            // valid value.
            dedupRecipeSerializers = builder.comment(
                    "JEI recipes whose underlying vanilla recipe has one of these recipe serializer or",
                    "recipe type ids are kept but collapsed to one recipe per result, so the category",
                    "shows its real recipes without the redundant cross product.",
                    "TippedToolTransformRecipe is a datapack recipe: packs and add-ons write one per",
                    "tool layout and material, so a modded pack carries dozens to hundreds that share",
                    "a handful of tipped effects. This keeps one recipe per effect and drops the",
                    "duplicate copies, like the anvil keeps its repair list and drops only",
                    "the redundant enchantment copies.",
                    "The result is whichever modifier-, enchantment- or affix-typed field the recipe",
                    "class declares, so Apothic and Apotheosis affix serializers added here collapse",
                    "to one recipe per affix the same way. A recipe that declares no such field is",
                    "keyed on its output item or fluid, ignoring the amount: that is how the casting",
                    "and melting families collapse, one entry per part or metal.",
                    "Naming a recipe type covers every serializer registered under it, which is why the",
                    "casting and melting entries below are recipe types: Tinkers gives each variant",
                    "(material, composite, tool, retextured, potion, ore, damageable) its own",
                    "serializer but registers them all under one type.",
                    "Each entry is an id with namespace. Only vanilla Recipe objects are matched;",
                    "synthetic JEI recipes pass through untouched."
                )
                .defineListAllowEmpty(
                    List.of("dedupRecipeSerializers"),
                    List.of(
                        "tconstruct:tipped_tool_transform",
                        "tconstruct:casting_table",
                        "tconstruct:casting_basin",
                        "tconstruct:melting"
                    ),
                    o -> o instanceof String && ((String) o).contains(":")
                );

            // Validated like the two lists above: an empty default, and each entry must be a
            // String containing a colon.
            skippedCategories = builder.comment(
                    "JEI recipe category ids whose registration is dropped entirely. This is the",
                    "category-level matching skippedRecipeSerializers cannot do: many mod plugins",
                    "hand JEI synthetic recipe objects that are not vanilla Recipe, so no serializer",
                    "can be read, but every recipe in one of these categories is still dropped from",
                    "its registration call.",
                    "The drop lands where the add-on sees the recipes, so the skip is free of rows,",
                    "focus links and catalysts, but the plugin still pays its own generation cost.",
                    "A category left with no recipes hides itself.",
                    "Each entry is a category id with namespace, such as irons_spellbooks:arcane_anvil."
                )
                .defineListAllowEmpty(
                    List.of("skippedCategories"),
                    List.of(),
                    o -> o instanceof String && ((String) o).contains(":")
                );
        }
    }
}
