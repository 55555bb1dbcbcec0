// Stand-in for the mod launcher (not NeoForge's real launcher): a Java agent that applies the mods' mixins as classes load.
package launcher;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.List;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    // Packages (internal names) whose classes are never handed to the mixin transformer.
    private static final String[] SKIPPED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "launcher/", "org/spongepowered/", "org/objectweb/",
        "org/apache/logging/", "com/google/", "it/unimi/", "com/electronwill/", "net/neoforged/bus/",
        "net/jodah/", "org/jetbrains/", "org/jspecify/", "org/junit/", "org/opentest4j/", "org/apiguardian/",
        "mezz/jei/modshade/"
    };

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        Enumeration<URL> tomls = ClassLoader.getSystemResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            URL url = tomls.nextElement();
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                List<Config> mixins = new TomlParser().parse(reader).get("mixins");
                if (mixins != null) {
                    for (Config entry : mixins) {
                        Mixins.addConfiguration(entry.get("config"));
                    }
                }
            }
        }
        boolean server = "dedicated_server".equals(System.getProperty("fml.dist", "client"));
        MixinEnvironment.getDefaultEnvironment().setSide(server ? MixinEnvironment.Side.SERVER : MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        // The phases are stepped by reflection straight to DEFAULT during premain, where the mod
        // launcher advances them as its launch proceeds.
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = AgentMixinService.transformerFactory.createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                // Bootstrap-loader classes, redefinitions and the skipped packages pass through
                // unchanged. A class loaded before this transformer is added gets no mixins,
                // unlike the mod launcher, which transforms every class its own loader defines.
                if (name == null || loader == null || redefined != null || skipped(name)) {
                    return null;
                }
                String dotted = name.replace('/', '.');
                try {
                    return transformer.transformClassBytes(dotted, dotted, bytes);
                } catch (Throwable t) {
                    // The JVM drops exceptions thrown here silently, so report them before the class loads unpatched.
                    System.err.println("[launcher] mixin transformation of " + dotted + " failed:");
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }

    private static boolean skipped(String name) {
        for (String prefix : SKIPPED) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
