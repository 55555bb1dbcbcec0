package dev.prinenia;

import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/// Reads of the prinenia configuration.
///
/// A `-Dprinenia.*` system property wins over the config value; if the config has
/// not been loaded yet, the fallback value is returned.
public final class AsyncConfig {

    private AsyncConfig() {
    }

    /// `-Dprinenia.threads` overrides [PrineNiaConfig#COMMON] `threads`.
    private static final String THREADS_PROPERTY = "prinenia.threads";

    /// `-Dprinenia.stallReportSeconds` overrides [PrineNiaConfig#COMMON]
    /// `stallReportSeconds`.
    private static final String STALL_REPORT_SECONDS_PROPERTY = "prinenia.stallReportSeconds";

    /// `-Dprinenia.deferFocusLinks` overrides [PrineNiaConfig#COMMON]
    /// `deferFocusLinks`.
    private static final String DEFER_FOCUS_LINKS_PROPERTY = "prinenia.deferFocusLinks";

    /// `-Dprinenia.skipAnvilEnchantRecipes` overrides [PrineNiaConfig#COMMON]
    /// `skipAnvilEnchantRecipes`.
    private static final String SKIP_ANVIL_ENCHANT_RECIPES_PROPERTY = "prinenia.skipAnvilEnchantRecipes";

    /// `-Dprinenia.skipAnvilRepairRecipes` overrides [PrineNiaConfig#COMMON]
    /// `skipAnvilRepairRecipes`.
    private static final String SKIP_ANVIL_REPAIR_RECIPES_PROPERTY = "prinenia.skipAnvilRepairRecipes";

    /// `-Dprinenia.skippedRecipeSerializers` overrides [PrineNiaConfig#COMMON]
    /// `skippedRecipeSerializers`, a comma-separated list of recipe
    /// serializer IDs.
    private static final String SKIPPED_RECIPE_SERIALIZERS_PROPERTY = "prinenia.skippedRecipeSerializers";

    /// `-Dprinenia.dedupRecipeSerializers` overrides [PrineNiaConfig#COMMON]
    /// `dedupRecipeSerializers`, a comma-separated list of recipe
    /// serializer IDs.
    private static final String DEDUP_RECIPE_SERIALIZERS_PROPERTY = "prinenia.dedupRecipeSerializers";

    /// `-Dprinenia.filterEmptyRecipes` overrides [PrineNiaConfig#COMMON]
    /// `filterEmptyRecipes`.
    private static final String FILTER_EMPTY_RECIPES_PROPERTY = "prinenia.filterEmptyRecipes";

    /// `-Dprinenia.optimizeXycraft` overrides [PrineNiaConfig#COMMON]
    /// `optimizeXycraft`.
    private static final String OPTIMIZE_XYCRAFT_PROPERTY = "prinenia.optimizeXycraft";

    /// `-Dprinenia.capStorageTintVariants` overrides [PrineNiaConfig#COMMON]
    /// `capStorageTintVariants`.
    private static final String CAP_STORAGE_TINT_VARIANTS_PROPERTY = "prinenia.capStorageTintVariants";

    /// `-Dprinenia.skippedCategories` overrides [PrineNiaConfig#COMMON]
    /// `skippedCategories`, a comma-separated list of category UIDs.
    private static final String SKIPPED_CATEGORIES_PROPERTY = "prinenia.skippedCategories";

    /// Fallback for [PrineNiaConfig#stallReportSeconds] before the config is loaded.
    public static final int DEFAULT_STALL_REPORT_SECONDS = 120;

    /// Fallback for [PrineNiaConfig#skippedRecipeSerializers] before the
    /// config is loaded.
    public static final List<String> DEFAULT_SKIPPED_RECIPE_SERIALIZERS = List.of();

    /// Fallback for [PrineNiaConfig#dedupRecipeSerializers] before the
    /// config is loaded.
    public static final List<String> DEFAULT_DEDUP_RECIPE_SERIALIZERS = List.of(
            "tconstruct:tipped_tool_transform",
            "tconstruct:casting_table",
            "tconstruct:casting_basin",
            "tconstruct:melting");

    /// Effective worker thread count - the `threads` option of
    /// [PrineNiaConfig], overridable with `-Dprinenia.threads`.
    /// Zero or less means `max(2, availableProcessors)`.
    public static int getThreadCount() {
        // The minimum of 0 lets -Dprinenia.threads=0 select the processor default, while a negative
        // property falls through to the config value. Before the config loads, the minimum 0 also
        // selects the processor default.
        int configured = resolveInt(THREADS_PROPERTY, PrineNiaConfig.COMMON.threads, 0);
        if (configured <= 0) {
            // Never fewer than two workers. Example: a 1-core machine gets 2 and an 8-core machine
            // gets 8.
            return Math.max(2, Runtime.getRuntime().availableProcessors());
        }
        return configured;
    }

    /// Seconds before a stalled worker is reported.
    /// A non-negative `-Dprinenia.stallReportSeconds=<n>` overrides [PrineNiaConfig]
    /// `stallReportSeconds`.
    public static int stallReportSeconds() {
        String raw = System.getProperty(STALL_REPORT_SECONDS_PROPERTY);
        if (raw != null) {
            try {
                int parsed = Integer.parseInt(raw.trim());
                // 0 is accepted as an override. A negative number is ignored like a garbled one.
                if (parsed >= 0) {
                    return parsed;
                }
            } catch (NumberFormatException ignored) {
                // bad override; fall through to the config value
            }
        }
        try {
            // An unloaded config value throws IllegalStateException, which maps to the fallback.
            return PrineNiaConfig.COMMON.stallReportSeconds.get();
        } catch (IllegalStateException notLoaded) {
            return DEFAULT_STALL_REPORT_SECONDS;
        }
    }

    /// Whether focus links are deferred (see [PrineNiaConfig#deferFocusLinks]).
    public static boolean deferFocusLinks() {
        return resolveBoolean(DEFER_FOCUS_LINKS_PROPERTY, PrineNiaConfig.COMMON.deferFocusLinks, true);
    }

    /// Whether anvil enchant recipes are skipped
    /// (see [PrineNiaConfig#skipAnvilEnchantRecipes]).
    public static boolean skipAnvilEnchantRecipes() {
        return resolveBoolean(SKIP_ANVIL_ENCHANT_RECIPES_PROPERTY, PrineNiaConfig.COMMON.skipAnvilEnchantRecipes, true);
    }

    /// Whether anvil repair recipes are skipped
    /// (see [PrineNiaConfig#skipAnvilRepairRecipes]).
    public static boolean skipAnvilRepairRecipes() {
        return resolveBoolean(SKIP_ANVIL_REPAIR_RECIPES_PROPERTY, PrineNiaConfig.COMMON.skipAnvilRepairRecipes, true);
    }

    /// Whether empty recipes are filtered out
    /// (see [PrineNiaConfig#filterEmptyRecipes]).
    public static boolean filterEmptyRecipes() {
        return resolveBoolean(FILTER_EMPTY_RECIPES_PROPERTY, PrineNiaConfig.COMMON.filterEmptyRecipes, true);
    }

    /// Whether the XyCraft optimization is enabled
    /// (see [PrineNiaConfig#optimizeXycraft]).
    public static boolean optimizeXycraft() {
        return resolveBoolean(OPTIMIZE_XYCRAFT_PROPERTY, PrineNiaConfig.COMMON.optimizeXycraft, true);
    }

    /// Whether moving-storage tint variants are capped
    /// (see [PrineNiaConfig#capStorageTintVariants]).
    public static boolean capStorageTintVariants() {
        return resolveBoolean(CAP_STORAGE_TINT_VARIANTS_PROPERTY, PrineNiaConfig.COMMON.capStorageTintVariants, true);
    }

    /// Effective `skippedRecipeSerializers` -
    /// the `-Dprinenia.skippedRecipeSerializers` property (a comma-separated
    /// list of recipe serializer IDs) wins over the config value when set.
    /// Read live, without caching.
    public static List<String> skippedRecipeSerializers() {
        String raw = System.getProperty(SKIPPED_RECIPE_SERIALIZERS_PROPERTY);
        if (raw != null) {
            // Example: " a:b, ,c:d " yields [a:b, c:d]. An empty property yields an empty list,
            // which replaces the config value instead of falling back to it.
            return Arrays.stream(raw.split(","))
                    .map(String::trim)
                    .filter(s -> !s.isEmpty())
                    .toList();
        }
        try {
            List<? extends String> configValue = PrineNiaConfig.COMMON.skippedRecipeSerializers.get();
            // List.copyOf returns an unmodifiable snapshot, so later config edits do not change a
            // list already handed out.
            return configValue == null ? DEFAULT_SKIPPED_RECIPE_SERIALIZERS : List.copyOf(configValue);
        } catch (IllegalStateException notLoaded) {
            return DEFAULT_SKIPPED_RECIPE_SERIALIZERS;
        }
    }

    /// Effective `dedupRecipeSerializers` -
    /// the `-Dprinenia.dedupRecipeSerializers` property (a comma-separated
    /// list of recipe serializer IDs) wins over the config value when set.
    /// Read live, without caching.
    public static List<String> dedupRecipeSerializers() {
        String raw = System.getProperty(DEDUP_RECIPE_SERIALIZERS_PROPERTY);
        if (raw != null) {
            // Setting this property to an empty string drops the four default serializers as well.
            return Arrays.stream(raw.split(","))
                    .map(String::trim)
                    .filter(s -> !s.isEmpty())
                    .toList();
        }
        try {
            List<? extends String> configValue = PrineNiaConfig.COMMON.dedupRecipeSerializers.get();
            return configValue == null ? DEFAULT_DEDUP_RECIPE_SERIALIZERS : List.copyOf(configValue);
        } catch (IllegalStateException notLoaded) {
            return DEFAULT_DEDUP_RECIPE_SERIALIZERS;
        }
    }

    /// Effective `skippedCategories` -
    /// the `-Dprinenia.skippedCategories` property (a comma-separated list
    /// of category UIDs) wins over the config value when set.
    /// Read live, without caching.
    public static List<String> skippedCategories() {
        String raw = System.getProperty(SKIPPED_CATEGORIES_PROPERTY);
        if (raw != null) {
            return Arrays.stream(raw.split(","))
                    .map(String::trim)
                    .filter(s -> !s.isEmpty())
                    .toList();
        }
        try {
            List<? extends String> configValue = PrineNiaConfig.COMMON.skippedCategories.get();
            // Unlike the serializer lists, this option has no non-empty fallback; both the null
            // and the unloaded cases give an empty list.
            return configValue == null ? List.of() : List.copyOf(configValue);
        } catch (IllegalStateException notLoaded) {
            return List.of();
        }
    }

    /// Resolves a boolean config value, letting its `-D` system property win
    /// when set; `fallback` is returned when the config has not loaded yet.
    private static boolean resolveBoolean(String property, ModConfigSpec.BooleanValue value, boolean fallback) {
        String raw = System.getProperty(property);
        if (raw != null) {
            // Boolean.parseBoolean treats anything but a case-insensitive "true" as false. So
            // "yes" or "1" turns the option off rather than falling back to the config.
            return Boolean.parseBoolean(raw.trim());
        }
        try {
            return value.get();
        } catch (IllegalStateException notLoaded) {
            return fallback;
        }
    }

    /// Resolves an int config value, letting its `-D` system property win
    /// when it parses to at least `minimum`. A garbled or too-small property
    /// falls back to the config value, and `minimum` is returned when the
    /// config has not loaded yet.
    private static int resolveInt(String property, ModConfigSpec.IntValue value, int minimum) {
        String raw = System.getProperty(property);
        if (raw != null) {
            try {
                int parsed = Integer.parseInt(raw.trim());
                // Example with minimum 0: "4" returns 4, while "-1" and "four" both fall through
                // to the config value.
                if (parsed >= minimum) {
                    return parsed;
                }
            } catch (NumberFormatException ignored) {
                // garbled override; fall through to the config value
            }
        }
        try {
            return value.get();
        } catch (IllegalStateException notLoaded) {
            return minimum;
        }
    }

    /// The targeted JEI version, read from the `Specification-Version` in the
    /// jar manifest, or `unknown (dev run)` when there is none.
    public static String getTargetJeiVersion() {
        // Only a packaged jar carries Specification-Version in its manifest.
        String manifestVersion = AsyncConfig.class.getPackage().getSpecificationVersion();
        return manifestVersion != null ? manifestVersion : "unknown (dev run)";
    }

}
