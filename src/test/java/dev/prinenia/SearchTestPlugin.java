/*
 * Builds COUNT widget records with ids 0 to COUNT-1 and registers them under its own ingredient
 * type, with Helper supplying names, uids and resource locations and Renderer supplying tooltips.
 * JEI reads the tooltips while it builds its search index. Renderer records the name of each
 * thread that asks into a shared set, which SearchTest reads to see where the index was built.
 */
package dev.prinenia;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.registration.IModIngredientRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.TooltipFlag;

/**
 * JEI plugin for {@link SearchTest}, found by ServiceLoader in every test JVM; it registers nothing
 * until that test switches it on. It adds {@link #COUNT} "widget" ingredients of its own type, each
 * with the tooltip line "shade-(id % 7)"; the tooltip of every id ending in 99 throws.
 */
public final class SearchTestPlugin implements IModPlugin {
    static final int COUNT = 1100;
    /**
     * The type is identified only by the Widget class, and SearchTest uses it to pick these
     * ingredients out of the filter.
     */
    static final IIngredientType<Widget> WIDGET = () -> Widget.class;
    /**
     * Volatile so a value set on the test thread is seen by the thread that runs plugin
     * registration.
     */
    static volatile boolean enabled;
    /** The threads that asked for a tooltip. */
    static final Set<String> tooltipThreads = ConcurrentHashMap.newKeySet();

    /**
     * Record equality goes by id alone, so two widgets with the same id are equal.
     */
    record Widget(int id) {
    }

    @Override
    public ResourceLocation getPluginUid() {
        // This namespace is what the "@prinenia_test" search in SearchTest matches.
        return ResourceLocation.fromNamespaceAndPath("prinenia_test", "search");
    }

    @Override
    public void registerIngredients(IModIngredientRegistration registration) {
        // Returning before building the list leaves loads in other tests without any widget type.
        if (!enabled) {
            return;
        }
        List<Widget> widgets = new ArrayList<>();
        for (int i = 0; i < COUNT; i++) {
            widgets.add(new Widget(i));
        }
        registration.register(WIDGET, widgets, new Helper(), new Renderer());
    }

    static final class Helper implements IIngredientHelper<Widget> {
        @Override
        public IIngredientType<Widget> getIngredientType() {
            return WIDGET;
        }

        @Override
        public String getDisplayName(Widget widget) {
            // Example: id 7 gives "Widget0007".
            return String.format("Widget%04d", widget.id());
        }

        @Override
        public Object getUid(Widget widget, UidContext context) {
            // The uid includes the id, so no two widgets share a uid.
            return "widget:" + widget.id();
        }

        @Override
        public ResourceLocation getResourceLocation(Widget widget) {
            return ResourceLocation.fromNamespaceAndPath("prinenia_test", "widget" + widget.id());
        }

        @Override
        public String getErrorInfo(Widget widget) {
            return "widget " + widget.id();
        }
    }

    static final class Renderer implements IIngredientRenderer<Widget> {
        @Override
        public List<Component> getTooltip(Widget widget, TooltipFlag tooltipFlag) {
            tooltipThreads.add(Thread.currentThread().getName());
            // The thread is recorded before the throw, so failing calls still count toward
            // tooltipThreads.
            if (widget.id() % 100 == 99) {
                throw new IllegalStateException("widget tooltip is broken");
            }
            // Example: id 10 gives the lines "Widget 10" and "shade-3".
            return List.of(Component.literal("Widget " + widget.id()), Component.literal("shade-" + widget.id() % 7));
        }
    }
}
