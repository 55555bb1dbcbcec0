// Stand-in for NeoForge/FML (not the real loader): finds mod files, builds mods, registers subscribers, runs setup.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModLoader {

    private static final Logger LOGGER = LogManager.getLogger();
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    /** A class carrying @Mod or @EventBusSubscriber; modId is the annotation's mod id ("" when not given). */
    private static final class Found {
        final String className;
        final boolean isMod;
        String modId = "";
        final List<Dist> dists = new ArrayList<>();

        Found(String className, boolean isMod) {
            this.className = className;
            this.isMod = isMod;
        }
    }

    /** after: for each mod id, the ids its toml says it loads AFTER. */
    private record ModFile(List<String> modIds, Map<String, List<String>> after, List<Found> classes) {
    }

    private ModLoader() {
    }

    /** Loads every mod on the class path, runs common setup, then freezes the registries. */
    public static void loadMods() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ModLoader.class.getClassLoader();
        }
        List<ModFile> files = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources(MODS_TOML))) {
                files.add(readModFile(url));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        Map<String, ModFile> byId = new LinkedHashMap<>();
        files.forEach(file -> file.modIds().forEach(modId -> byId.put(modId, file)));
        List<ModContainer> containers = new ArrayList<>();
        for (String modId : sortByOrdering(byId)) {
            ModContainer container = new ModContainer(modId, BusBuilder.builder().build());
            ModList.get().add(container);
            containers.add(container);
        }
        for (ModContainer container : containers) {
            constructMod(container, byId.get(container.getModId()), loader);
        }

        // Each mod's setup event and its enqueued work run here on this thread, one mod after
        // another. NeoForge instead dispatches the setup event to mods in parallel and runs
        // enqueued work only after all of them.
        for (ModContainer container : containers) {
            FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
            container.getEventBus().post(setup);
            setup.runEnqueuedWork();
        }
        // Before this freeze, no registry, client-setup or load-complete events are posted, unlike
        // in NeoForge's loading stages.
        BuiltInRegistries.freeze();
    }

    /** Mod ids in discovery order, except that a mod comes after the mods it names with ordering AFTER. */
    private static List<String> sortByOrdering(Map<String, ModFile> byId) {
        List<String> sorted = new ArrayList<>();
        while (sorted.size() < byId.size()) {
            String next = byId.keySet().stream()
                    .filter(id -> !sorted.contains(id))
                    .filter(id -> byId.get(id).after().getOrDefault(id, List.of()).stream()
                            .allMatch(dep -> sorted.contains(dep) || !byId.containsKey(dep)))
                    .findFirst()
                    .orElseThrow(() -> new IllegalStateException("Mod ordering cycle among " + byId.keySet()));
            sorted.add(next);
        }
        return sorted;
    }

    private static void constructMod(ModContainer container, ModFile file, ClassLoader loader) {
        String modId = container.getModId();
        String defaultId = file.modIds().get(0);
        // Subscribers first, so events the mod's constructor causes (config loading) reach them.
        for (Found found : file.classes()) {
            String target = found.modId.isEmpty() ? defaultId : found.modId;
            if (found.isMod || !target.equals(modId)) {
                continue;
            }
            if (!found.dists.isEmpty() && !found.dists.contains(FMLEnvironment.dist)) {
                continue;
            }
            registerSubscriber(load(found.className, loader), container.getEventBus());
        }
        for (Found found : file.classes()) {
            if (found.isMod && found.modId.equals(modId)) {
                LOGGER.info("Constructing mod {} ({})", modId, found.className);
                instantiate(load(found.className, loader), container);
            }
        }
    }

    private static Class<?> load(String className, ClassLoader loader) {
        try {
            return Class.forName(className, true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Mod class not found: " + className, e);
        }
    }

    private static void instantiate(Class<?> modClass, ModContainer container) {
        // This takes the first declared constructor, public or not, where NeoForge requires a mod
        // class to have exactly one public constructor.
        Constructor<?> constructor = modClass.getDeclaredConstructors()[0];
        Object[] args = Arrays.stream(constructor.getParameterTypes()).map(type -> {
            if (type == IEventBus.class) return container.getEventBus();
            if (type == ModContainer.class) return container;
            if (type == Dist.class) return FMLEnvironment.dist;
            throw new IllegalStateException("Unsupported mod constructor parameter " + type + " in " + modClass);
        }).toArray();
        try {
            constructor.setAccessible(true);
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            // A failing constructor ends loading at once, whereas NeoForge gathers such failures
            // and reports them together in a ModLoadingException.
            throw new IllegalStateException("Failed to construct mod " + container.getModId(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + container.getModId(), e);
        }
    }

    /** Registers the static @SubscribeEvent methods: IModBusEvent events on the mod bus, others on the game bus. */
    private static void registerSubscriber(Class<?> type, IEventBus modBus) {
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            // A non-static @SubscribeEvent method is skipped silently here, while NeoForge's bus
            // throws when a class holding one is registered.
            if (subscribe == null || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<? extends Event> eventType = method.getParameterTypes()[0].asSubclass(Event.class);
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            addListener(bus, subscribe, eventType, method);
        }
    }

    private static <T extends Event> void addListener(IEventBus bus, SubscribeEvent subscribe, Class<T> eventType, Method method) {
        bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), eventType, event -> {
            try {
                method.invoke(null, event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException runtime) throw runtime;
                if (e.getCause() instanceof Error error) throw error;
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static ModFile readModFile(URL url) throws IOException {
        List<String> modIds = new ArrayList<>();
        Map<String, List<String>> after = new HashMap<>();
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            Config toml = new TomlParser().parse(reader);
            for (Config mod : toml.getOrElse("mods", List.<Config>of())) {
                String modId = mod.get("modId");
                modIds.add(modId);
                for (Config dep : toml.getOrElse(List.of("dependencies", modId), List.<Config>of())) {
                    // Only ordering AFTER is kept. BEFORE and the dependency type are ignored, so
                    // a missing required dependency is not reported, as NeoForge would report it.
                    if ("AFTER".equals(dep.get("ordering"))) {
                        after.computeIfAbsent(modId, k -> new ArrayList<>()).add(dep.get("modId"));
                    }
                }
            }
        }
        String spec = url.toString();
        String rootUri = spec.substring(0, spec.length() - MODS_TOML.length());
        List<Found> classes;
        if (rootUri.startsWith("jar:")) {
            Path jar = Path.of(URI.create(rootUri.substring("jar:".length(), rootUri.length() - "!/".length())));
            try (FileSystem fs = FileSystems.newFileSystem(jar)) {
                classes = scan(fs.getPath("/"));
            }
        } else {
            classes = scan(Path.of(URI.create(rootUri)));
        }
        return new ModFile(modIds, after, classes);
    }

    /** Reads the annotations of every class file under root with ASM, skipping mixin packages. */
    private static List<Found> scan(Path root) throws IOException {
        List<Found> found = new ArrayList<>();
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                String name = root.relativize(path).toString().replace('\\', '/');
                if (!name.endsWith(".class") || name.startsWith("META-INF/") || name.endsWith("-info.class")) {
                    continue;
                }
                String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
                int dot = className.lastIndexOf('.');
                if (dot > 0 && className.substring(0, dot).contains(".mixin")) {
                    continue;
                }
                try (InputStream in = Files.newInputStream(path)) {
                    Found result = readAnnotations(className, in.readAllBytes());
                    if (result != null) {
                        found.add(result);
                    }
                }
            }
        }
        return found;
    }

    private static Found readAnnotations(String className, byte[] bytes) {
        Found[] result = new Found[1];
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                boolean isMod = descriptor.equals(MOD_DESC);
                if (!isMod && !descriptor.equals(SUBSCRIBER_DESC)) {
                    return null;
                }
                Found found = new Found(className, isMod);
                result[0] = found;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if (name.equals(isMod ? "value" : "modid")) {
                            found.modId = (String) value;
                        }
                    }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        // @Mod's dist array is never read, so a @Mod class is constructed on every
                        // side, where NeoForge skips one whose dist excludes the current side.
                        return !name.equals("value") ? null : new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String unused, String descriptor, String value) {
                                found.dists.add(Dist.valueOf(value));
                            }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return result[0];
    }
}
