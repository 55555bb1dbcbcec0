package dev.prinenia;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

import mezz.jei.api.ingredients.IIngredientType;

import org.apache.logging.log4j.LogManager;

/**
 * Call sites on JEI's {@code IngredientUidIndex}, and the locked list that guards the
 * buckets it creates.
 *
 * <p>The index methods are resolved reflectively on first use. If that fails the error is
 * logged and the handles stay null.
 */
@SuppressWarnings("unused")
public final class IngredientUidIndexCalls {

    /**
     * A deferred call into the index.
     */
    @FunctionalInterface
    public interface Call {
        Object run() throws Throwable;
    }

    /**
     * Volatile and written after the handles, so a thread that reads true also sees the handle
     * assignments made before it.
     */
    private static volatile boolean ready;

    /**
     * Plain fields, written only inside ensure() before ready is set. They stay null if resolution
     * failed.
     */
    private static MethodHandle getOne;
    private static MethodHandle getPair;
    private static MethodHandle computeExact;
    private static MethodHandle computeGrouping;
    private static MethodHandle forEach;

    private IngredientUidIndexCalls() { }

    /** {@code (Object receiver, IIngredientType, Object uid) -> Object}. */
    public static MethodHandle getOne() {
        ensure();
        return getOne;
    }

    /** {@code (Object receiver, IIngredientType, Object exactUid, Object groupingUid) -> Object}. */
    public static MethodHandle getPair() {
        ensure();
        return getPair;
    }

    /** {@code (Object receiver, IIngredientType, Object uid, Supplier) -> Object}. */
    public static MethodHandle computeExact() {
        ensure();
        return computeExact;
    }

    /** {@code (Object receiver, IIngredientType, Object uid, Supplier) -> Object}. */
    public static MethodHandle computeGrouping() {
        ensure();
        return computeGrouping;
    }

    /** {@code (Object receiver, Object consumer) -> void}. */
    public static MethodHandle forEach() {
        ensure();
        return forEach;
    }

    /** Wraps a single-uid lookup as a {@link Call}. */
    public static Call getCall(Object receiver, MethodHandle handle, IIngredientType<?> ingredientType, Object uid) {
        return () -> invokeGet(receiver, handle, ingredientType, uid);
    }

    /** Wraps an exact-and-grouping uid lookup as a {@link Call}. */
    public static Call getPairCall(
        Object receiver, MethodHandle handle,
        IIngredientType<?> ingredientType, Object exactUid, Object groupingUid
    ) {
        return () -> invokeGetPair(receiver, handle, ingredientType, exactUid, groupingUid);
    }

    /** Wraps a compute-if-absent call as a {@link Call}. */
    public static Call computeCall(
        Object receiver, MethodHandle handle,
        IIngredientType<?> ingredientType, Object uid, Supplier<?> supplier
    ) {
        return () -> invokeCompute(receiver, handle, ingredientType, uid, supplier);
    }

    /** Wraps a forEach call as a {@link Call} that returns null. */
    public static Call forEachCall(Object receiver, MethodHandle handle, Object consumer) {
        return () -> {
            invokeForEach(receiver, handle, consumer);
            return null;
        };
    }

    private static Object invokeGet(
        Object receiver, MethodHandle handle, IIngredientType<?> ingredientType, Object uid
    )
        throws Throwable {
        // invokeExact needs the call-site type to match the handle exactly: (Object,
        // IIngredientType, Object)Object after asType. The (Object) cast and the declared
        // parameter types supply that type.
        return (Object) handle.invokeExact(receiver, ingredientType, uid);
    }

    private static Object invokeGetPair(
        Object receiver, MethodHandle handle,
        IIngredientType<?> ingredientType, Object exactUid, Object groupingUid
    ) throws Throwable {
        return (Object) handle.invokeExact(receiver, ingredientType, exactUid, groupingUid);
    }

    private static Object invokeCompute(
        Object receiver, MethodHandle handle,
        IIngredientType<?> ingredientType, Object uid, Supplier<?> supplier
    )
        throws Throwable {
        return (Object) handle.invokeExact(receiver, ingredientType, uid, supplier);
    }

    private static void invokeForEach(Object receiver, MethodHandle handle, Object consumer) throws Throwable {
        // No cast: the handle returns void, which matches this statement-form call.
        handle.invokeExact(receiver, consumer);
    }

    /** Wraps a supplier so the container it creates passes through {@link #guardValue}. */
    public static Supplier<Object> guarding(Supplier<?> supplier) {
        return () -> guardValue(supplier.get());
    }

    /**
     * Returns a locked version of a newly created bucket container: a plain {@code ArrayList}
     * is copied into a {@link LockedArrayList}, a fastutil set is wrapped in a synchronized
     * set, and anything else is returned unchanged.
     */
    public static Object guardValue(Object created) {
        // The exact-class check leaves subclasses unchanged, including LockedArrayList itself, so
        // a container is never wrapped twice.
        if (created instanceof ArrayList<?> list && created.getClass() == ArrayList.class) {
            // copy the content so the locked list holds everything the original held
            return new LockedArrayList(list);
        }
        if (created instanceof ObjectOpenHashSet<?> set) {
            // Only access through the returned wrapper takes its lock. The set inside is
            // unchanged.
            return Collections.synchronizedSet(set);
        }
        return created;
    }

    /** Throws {@code throwable} without declaring its checked type. */
    @SuppressWarnings("unchecked")
    public static <E extends Throwable> void rethrow(Throwable throwable) throws E {
        // The cast to E is unchecked and erased, so any Throwable escapes. Callers can let E infer
        // as RuntimeException and skip a throws clause.
        throw (E) throwable;
    }

    private static void ensure() {
        if (ready) {
            return;
        }
        // Double-checked: the second test stops a thread that waited on the lock from resolving
        // the handles again.
        synchronized (IngredientUidIndexCalls.class) {
            if (ready) {
                return;
            }
            try {
                final Class<?> index = Class.forName("mezz.jei.library.recipes.collect.IngredientUidIndex");
                final Class<?> ingredientType = IIngredientType.class;
                final Class<?> supplier = Supplier.class;
                final Class<?> consumer = Class.forName(
                    "mezz.jei.library.recipes.collect.IngredientUidIndex$EntryConsumer"
                );

                // asType widens the receiver to Object, so callers invoke with an Object receiver
                // and never name the index class.
                getOne = bind(index, "get", ingredientType, Object.class)
                    .asType(MethodType.methodType(Object.class, Object.class, ingredientType, Object.class));
                getPair = bind(index, "get", ingredientType, Object.class, Object.class)
                    .asType(MethodType.methodType(Object.class, Object.class, ingredientType, Object.class, Object.class));
                computeExact = bind(index, "computeExactIfAbsent", ingredientType, Object.class, supplier)
                    .asType(MethodType.methodType(Object.class, Object.class, ingredientType, Object.class, supplier));
                computeGrouping = bind(index, "computeGroupingIfAbsent", ingredientType, Object.class, supplier)
                    .asType(MethodType.methodType(Object.class, Object.class, ingredientType, Object.class, supplier));
                forEach = bind(index, "forEach", consumer)
                    .asType(MethodType.methodType(void.class, Object.class, Object.class));
            } catch (Throwable t) {
                // Failure is not retried. ready is still set below, and every getter then returns
                // null.
                LogManager.getLogger().error("prinenia: could not lock the recipe uid index", t);
            }
            ready = true;
        }
    }

    private static MethodHandle bind(Class<?> owner, String name, Class<?>... params) throws ReflectiveOperationException {
        // getDeclaredMethod finds only methods declared on owner itself, of any access.
        // setAccessible lets unreflect use non-public ones.
        final Method method = owner.getDeclaredMethod(name, params);
        method.setAccessible(true);
        return MethodHandles.lookup().unreflect(method);
    }

    /** An {@code ArrayList} copy whose writes are synchronized. */
    private static final class LockedArrayList extends ArrayList<Object> {

        private LockedArrayList(Collection<?> source) {
            // sized to the source, at least 1
            super(Math.max(source.size(), 1));
            for (Object element : source) {
                // super.add skips the synchronized override. No other thread can see the list
                // until construction ends.
                super.add(element);
            }
        }

        /**
         * Every write holds this list's monitor, so concurrent adds cannot interleave inside the
         * backing array.
         */
        @Override
        public synchronized boolean add(Object element) {
            return super.add(element);
        }

        @Override
        public synchronized void add(int index, Object element) {
            super.add(index, element);
        }

        @Override
        public synchronized boolean addAll(Collection<?> collection) {
            return super.addAll(collection);
        }

        @Override
        public synchronized boolean addAll(int index, Collection<?> collection) {
            return super.addAll(index, collection);
        }

        @Override
        public synchronized Object remove(int index) {
            return super.remove(index);
        }

        @Override
        public synchronized boolean remove(Object element) {
            return super.remove(element);
        }

        @Override
        public synchronized void trimToSize() {
            super.trimToSize();
        }
    }
}
