package dev.prinenia.mixin.compat;

import dev.prinenia.MixinApplied;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives JEI config files whose schema has no path of its own a fallback path.
 *
 * <p>When the schema's own {@code getPath()} is empty, the path is recovered from the
 * schema's registration path, its default path, its path resolver or its identifier.
 * If none of those yields a path, JEI's original {@code getPath()} runs unchanged.
 */
@Mixin(targets = "mezz.jei.common.config.ConfigManagerAdapter$ConfigFile", remap = false)
public abstract class ConfigManagerAdapterMixin {

    private static final Logger JEI_ASYNC_LOGGER = LogManager.getLogger();

    /** One log line per schema. */
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();

    /**
     * Runs before JEI's getPath(). Every early return leaves no return value set, so JEI's own
     * body runs.
     */
    @Inject(method = "getPath()Ljava/nio/file/Path;", at = @At("HEAD"), cancellable = true, remap = false)
    private void prinenia$readInactiveSchemaPath(CallbackInfoReturnable<Path> cir) {
        MixinApplied.mark("compat.ConfigManagerAdapterMixin");

        // invoke() and fieldValue() return null on any reflective failure, so a missing member
        // falls through to JEI's code instead of throwing.
        Object delegate = invoke(this, "delegate");
        if (delegate == null) {
            return;
        }

        // Schemas that already have a path keep it.
        if (isPresent(invoke(delegate, "getPath"))) {
            return;
        }

        // All four candidates are computed before the first one is picked. Each may be a Path or
        // an Optional holding one, and the earliest usable one wins.
        Path fallback = firstPath(
                invoke(delegate, "getRegistrationPath"),
                invoke(delegate, "getDefaultPath"),
                fromPathResolver(delegate),
                fromIdentifier(delegate));

        // Nothing found: leave JEI's own getPath() to run.
        if (fallback == null) {
            return;
        }

        // Set.add is false for a key already seen, so each class and id pair logs once. A null id
        // gives the key "Class#null", shared by every id-less schema of that class.
        if (REPORTED.add(delegate.getClass().getName() + "#" + invoke(delegate, "getId"))) {
            JEI_ASYNC_LOGGER.info(
                    "prinenia: config schema {} is inactive, naming its file {} so a config "
                            + "reader can still list it", invoke(delegate, "getModId"), fallback.getFileName());
        }

        cir.setReturnValue(fallback);
    }

    // ---- path recovery ----------------------------------------------------------------

    /**
     * Walks the schema's path resolver and up to two nested resolvers, taking the first
     * thing that yields a path.
     */
    private static Path fromPathResolver(Object schema) {
        Object resolver = fieldValue(schema, "pathResolver");
        // At most three resolvers are tried: the schema's own and two nested ones. The walk stops
        // early when no nested resolver is found.
        for (int depth = 0; depth < 3 && resolver != null; depth++) {
            Path direct = pathOf(invoke(resolver, "resolveDefaultPath"));
            if (direct != null) {
                return direct;
            }
            direct = pathOf(invoke(resolver, "resolvePath"));
            if (direct != null) {
                return direct;
            }
            // A bare Path field is taken as relative to the config directory. Path.resolve returns
            // an absolute field value unchanged.
            direct = pathField(resolver);
            if (direct != null) {
                return FMLPaths.CONFIGDIR.get().resolve(direct);
            }
            resolver = nestedResolver(resolver);
        }
        return null;
    }

    private static Object nestedResolver(Object resolver) {
        for (Field field : resolver.getClass().getDeclaredFields()) {
            // Matches the field's type by name suffix only. The first matching declared field is
            // used, in whatever order reflection lists them.
            if (field.getType().getName().endsWith("ConfigSchemaPathResolver")) {
                return fieldValue(resolver, field.getName());
            }
        }
        return null;
    }

    private static Path pathField(Object owner) {
        // Only fields declared on the runtime class itself are scanned, not inherited ones. The
        // first non-null Path wins.
        for (Field field : owner.getClass().getDeclaredFields()) {
            if (field.getType() == Path.class) {
                Object value = fieldValue(owner, field.getName());
                if (value instanceof Path path) {
                    return path;
                }
            }
        }
        return null;
    }

    /**
     * Resolves the schema's identifier against the config directory, but only when it is
     * a plain {@code .ini} file name without path separators.
     */
    private static Path fromIdentifier(Object schema) {
        // For example, "foo.ini" becomes <config>/foo.ini, while "sub/foo.ini" and "foo.toml" give
        // null.
        String id = (String) invoke(schema, "getId");
        if (id == null || !id.endsWith(".ini") || containsSeparator(id)) {
            return null;
        }
        return FMLPaths.CONFIGDIR.get().resolve(id);
    }

    private static boolean containsSeparator(String value) {
        return value.indexOf('/') >= 0 || value.indexOf('\\') >= 0;
    }

    // ---- reflection helpers ------------------------------------------------------------

    private static Path firstPath(Object... results) {
        for (Object result : results) {
            Path path = pathOf(result);
            if (path != null) {
                return path;
            }
        }
        return null;
    }

    private static Path pathOf(Object result) {
        if (result instanceof Path path) {
            return path;
        }
        // An empty Optional, or one holding something other than a Path, counts as no path.
        if (result instanceof Optional<?> optional && optional.isPresent()
                && optional.get() instanceof Path path) {
            return path;
        }
        return null;
    }

    /**
     * Only a non-empty Optional counts. A bare Path returned by getPath() is treated as absent.
     */
    private static boolean isPresent(Object result) {
        return result instanceof Optional<?> optional && optional.isPresent();
    }

    private static Object fieldValue(Object owner, String name) {
        if (owner == null) {
            return null;
        }
        try {
            // getDeclaredField sees only the runtime class, not its superclasses.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException | RuntimeException | Error e) {
            return null;
        }
    }

    private static Object invoke(Object owner, String name) {
        try {
            // getMethod finds public no-argument methods only, inherited ones included.
            Method method = owner.getClass().getMethod(name);
            method.setAccessible(true);
            return method.invoke(owner);
        } catch (ReflectiveOperationException | RuntimeException | Error e) {
            return null;
        }
    }
}
