/*
 * Works out an anvil result for left and right without the menu, in three cases chosen by combine:
 * a right stack of Items.f_42690_ merges enchantments, a right stack that left's item accepts
 * through m_6832_ repairs in units, and a second stack of left's own item pools both values. Each
 * case returns ItemStack.f_41583_ when nothing would change. Enchanted outputs get a new top-level
 * tag holding left's own entries, plus capability data serialized once per left stack and kept per
 * thread until clearScanCaches.
 */
package dev.prinenia;

import dev.prinenia.mixin.nbt.CapabilityProviderAccess;
import dev.prinenia.mixin.nbt.ItemStackTagAccess;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/// Combines anvil ingredients the way the anvil would, sharing the left tool's tag entries instead of deep-copying them.
public final class AnvilResult {
    /**
     * Keyed by object identity, so two equal but distinct stacks serialize separately; each thread
     * sees only its own map.
     */
    private static final ThreadLocal<IdentityHashMap<ItemStack, CompoundTag>> CAPS_STORE =
            ThreadLocal.withInitial(IdentityHashMap::new);

    private AnvilResult() {
    }

    /**
     * Until this runs on the same thread, a stack keeps the capability data first serialized for
     * it, even if that data has since changed.
     */
    public static void clearScanCaches() {
        CAPS_STORE.remove();
    }

    public static ItemStack combine(ItemStack left, ItemStack right) {
        if (left == null || right == null || left.m_41619_() || right.m_41619_()) {
            return ItemStack.f_41583_;
        }
        // The book case is checked first, so a right stack of Items.f_42690_ never reaches the
        // repair checks.
        if (right.m_150930_(Items.f_42690_)) {
            return applyBook(left, right);
        }
        if (left.m_41763_() && left.m_41720_().m_6832_(left, right)) {
            return repairWithMaterial(left, right);
        }
        if (left.m_41763_() && left.m_150930_(right.m_41720_())) {
            return repairWithTwin(left, right);
        }
        return ItemStack.f_41583_;
    }

    private static ItemStack applyBook(ItemStack left, ItemStack book) {
        Map<Enchantment, Integer> adding = EnchantmentHelper.m_44831_(book);
        if (adding.isEmpty()) {
            return ItemStack.f_41583_;
        }
        Map<Enchantment, Integer> have = new HashMap<>(EnchantmentHelper.m_44831_(left));
        boolean applied = false;
        for (Map.Entry<Enchantment, Integer> entry : adding.entrySet()) {
            Enchantment enchantment = entry.getKey();
            if (enchantment == null) {
                continue;
            }
            int level = entry.getValue().intValue();
            int existing = have.getOrDefault(enchantment, 0).intValue();
            // An equal level steps up by one, otherwise the higher one wins: held 2 plus book 2
            // gives 3, held 1 plus book 3 gives 3, held 4 plus book 2 stays 4; the cap below then
            // limits it to m_6586_.
            int next = existing == level ? level + 1 : Math.max(level, existing);
            int max = enchantment.m_6586_();
            if (next > max) {
                next = max;
            }
            // fits reads have as it grows, so an enchantment added earlier from the same book can
            // block a later one.
            if (next > 0 && fits(enchantment, left, have)) {
                have.put(enchantment, next);
                applied = true;
            }
        }
        if (!applied) {
            return ItemStack.f_41583_;
        }
        // The output is built only after at least one enchantment applied, so a book that changes
        // nothing never triggers capability serialization.
        ItemStack output = buildOutput(left);
        EnchantmentHelper.m_44865_(have, output);
        output.m_41742_(AnvilMenu.m_39025_(Math.max(left.m_41610_(), book.m_41610_())));
        return output;
    }

    private static ItemStack buildOutput(ItemStack left) {
        ItemStack output = new ItemStack(left.m_41720_(), left.m_41613_(), caps(left));
        output.m_41754_(left.m_41612_());
        CompoundTag source = ((ItemStackTagAccess) (Object) left).prinenia$getTag();
        if (source != null) {
            // Only this top-level compound is new; the Tag values put into it are the same objects
            // left holds, so adding or replacing keys on the output leaves left alone while a
            // change inside a nested value shows in both.
            CompoundTag rebuilt = new CompoundTag();
            for (String key : source.m_128431_()) {
                Tag value = source.m_128423_(key);
                if (value != null) {
                    rebuilt.m_128365_(key, value);
                }
            }
            ((ItemStackTagAccess) (Object) output).prinenia$setTag(rebuilt);
        }
        return output;
    }

    private static CompoundTag caps(ItemStack left) {
        IdentityHashMap<ItemStack, CompoundTag> store = CAPS_STORE.get();
        // containsKey is used instead of a null check on get, so a null serialization is cached
        // too and not redone for the same stack.
        if (store.containsKey(left)) {
            return store.get(left);
        }
        CompoundTag caps = ((CapabilityProviderAccess) (Object) left).prinenia$serializeCaps();
        store.put(left, caps);
        return caps;
    }

    private static boolean fits(Enchantment enchantment, ItemStack left, Map<Enchantment, Integer> have) {
        // An enchantment that m_6081_ rejects for left never fits, even with nothing already held.
        if (!enchantment.m_6081_(left) && !left.m_150930_(Items.f_42690_)) {
            return false;
        }
        if (have.isEmpty()) {
            return true;
        }
        for (Enchantment other : have.keySet()) {
            if (other != enchantment && !enchantment.m_44695_(other)) {
                return false;
            }
        }
        return true;
    }

    private static ItemStack repairWithMaterial(ItemStack left, ItemStack material) {
        // With m_41776_ 100 and m_41773_ 60, unit is 25; two material items take the value to 35
        // then 10, three take it to 0, since each step is recomputed from what remains and the
        // loop stops at zero or when the material count is used up.
        int unit = Math.min(left.m_41773_(), left.m_41776_() / 4);
        if (unit <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack output = left.m_41777_();
        int used = 0;
        int repair = unit;
        while (repair > 0 && used < material.m_41613_()) {
            output.m_41721_(output.m_41773_() - repair);
            used++;
            repair = Math.min(output.m_41773_(), output.m_41776_() / 4);
        }
        // used stays 0 only when the material count is 0 or less, since unit was already checked
        // to be positive.
        if (used == 0) {
            return ItemStack.f_41583_;
        }
        output.m_41742_(AnvilMenu.m_39025_(Math.max(left.m_41610_(), material.m_41610_())));
        return output;
    }

    private static ItemStack repairWithTwin(ItemStack left, ItemStack right) {
        // With both m_41776_ values at 100, left m_41773_ 80 and right 70: remain is 50, bonus is
        // 12, and damage is 100 - 62 = 38, below 80, so an output is made; integer division drops
        // any fraction of the bonus.
        int remain = left.m_41776_() - left.m_41773_() + (right.m_41776_() - right.m_41773_());
        int bonus = right.m_41776_() * 12 / 100;
        int damage = left.m_41776_() - (remain + bonus);
        if (damage < 0) {
            damage = 0;
        }
        // A result that would not lower left's m_41773_ value gives no output.
        if (damage >= left.m_41773_()) {
            return ItemStack.f_41583_;
        }
        ItemStack output = left.m_41777_();
        output.m_41721_(damage);
        output.m_41742_(AnvilMenu.m_39025_(Math.max(left.m_41610_(), right.m_41610_())));
        return output;
    }

}
