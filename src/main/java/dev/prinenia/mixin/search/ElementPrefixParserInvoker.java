/*
 * Exposes ElementPrefixParser.getPrefixInfo so ElementSearchMixin can map a search index to its
 * PrefixInfo; a null result makes the callers skip that index.
 */
package dev.prinenia.mixin.search;

import mezz.jei.common.search.PrefixInfo;
import mezz.jei.gui.ingredients.IListElement;
import mezz.jei.gui.ingredients.IListElementInfo;
import mezz.jei.gui.search.ElementPrefixParser;
import mezz.jei.gui.search.ElementSearchIndex;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = ElementPrefixParser.class, remap = false)
public interface ElementPrefixParserInvoker {
    @Invoker(value = "getPrefixInfo", remap = false)
    PrefixInfo<IListElementInfo<?>, IListElement<?>> prinenia$invokeGetPrefixInfo(ElementSearchIndex searchIndex);
}
