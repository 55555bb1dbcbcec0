// Stand-in for JEI (not the real mod): the subtype interpreters plugins registered, by item.
package mezz.jei.library.ingredients.subtypes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.ISubtypeManager;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.registration.ISubtypeRegistration;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SubtypeInterpreters implements ISubtypeRegistration, ISubtypeManager {
    private final Map<Item, ISubtypeInterpreter<ItemStack>> interpreters = new ConcurrentHashMap<>();

    @Override
    public void registerSubtypeInterpreter(Item item, ISubtypeInterpreter<ItemStack> interpreter) {
        if (interpreters.putIfAbsent(item, interpreter) != null) {
            throw new IllegalArgumentException("An interpreter is already registered for this item: " + item);
        }
    }

    @Override
    public boolean hasSubtypes(ItemStack stack) {
        return interpreters.containsKey(stack.getItem());
    }

    @Override
    public Object getSubtypeInfo(ItemStack stack, UidContext context) {
        ISubtypeInterpreter<ItemStack> interpreter = interpreters.get(stack.getItem());
        return interpreter == null ? null : interpreter.getSubtypeData(stack, context);
    }
}
