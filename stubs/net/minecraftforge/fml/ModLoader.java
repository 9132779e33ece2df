// Stand-in for Forge's mod loader: finds the @Mod classes on the classpath, builds them and runs their setup.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.registries.DeferredRegister;

/**
 * As Forge does: every classpath root holding a META-INF/mods.toml is a mod file; its classes annotated
 * {@code @Mod} are mods and those annotated {@code @Mod.EventBusSubscriber} are registered on their mod's bus
 * or the Forge bus.
 */
public class ModLoader {
    private static final String MODS_TOML = "META-INF/mods.toml";
    private static final byte[] MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod".getBytes(StandardCharsets.UTF_8);
    private static final Pattern DEPENDENCY = Pattern.compile(
            "\\[\\[dependencies\\.([a-z0-9_.-]+)]]\\s*[^\\[]*?modId\\s*=\\s*\"([a-z0-9_.-]+)\"");
    private static final Pattern DECLARED_MOD = Pattern.compile("\\[\\[mods]]\\s*[^\\[]*?modId\\s*=\\s*\"([a-z0-9_.-]+)\"");

    /** A mod found on the classpath. */
    public record ModInfo(String modId, Class<?> mainClass, FMLJavaModLoadingContext context) implements IModInfo {
        @Override
        public String getModId() {
            return modId;
        }
    }

    /** Finds, builds and sets up every mod; returns them in loading order. */
    public static List<ModInfo> loadMods() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        StringBuilder tomls = new StringBuilder();
        try {
            Enumeration<URL> found = loader.getResources(MODS_TOML);
            for (URL url : Collections.list(found)) {
                try (InputStream in = url.openStream()) {
                    tomls.append(new String(in.readAllBytes(), StandardCharsets.UTF_8)).append('\n');
                }
                scanRoot(url, loader, modClasses, subscribers);
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not scan the classpath for mods", e);
        }

        Map<String, ModInfo> mods = new LinkedHashMap<>();
        for (Class<?> modClass : modClasses) {
            String modId = modClass.getAnnotation(Mod.class).value();
            if (mods.containsKey(modId)) {
                throw new IllegalStateException("Two @Mod classes for " + modId + ": " + mods.get(modId).mainClass().getName()
                        + " and " + modClass.getName());
            }
            mods.put(modId, new ModInfo(modId, modClass, new FMLJavaModLoadingContext(modId)));
        }
        List<ModInfo> order = loadingOrder(mods, tomls.toString());
        for (ModInfo mod : order) {
            ModList.get().add(mod);
        }

        Map<String, List<Class<?>>> subscribersByMod = new LinkedHashMap<>();
        for (Class<?> subscriber : subscribers) {
            subscribersByMod.computeIfAbsent(ownerOf(subscriber, mods), id -> new ArrayList<>()).add(subscriber);
        }

        for (ModInfo mod : order) {
            FMLJavaModLoadingContext.setCurrent(mod.context());
            try {
                mod.mainClass().getDeclaredConstructor().newInstance();
                for (Class<?> subscriber : subscribersByMod.getOrDefault(mod.modId(), List.of())) {
                    Mod.EventBusSubscriber annotation = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
                    if (!Arrays.asList(annotation.value()).contains(FMLEnvironment.dist)) {
                        continue;
                    }
                    if (annotation.bus() == Mod.EventBusSubscriber.Bus.MOD) {
                        mod.context().getModEventBus().register(subscriber);
                    } else {
                        MinecraftForge.EVENT_BUS.register(subscriber);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not build mod " + mod.modId(), e);
            } finally {
                FMLJavaModLoadingContext.setCurrent(null);
            }
        }
        DeferredRegister.fillRegistries();

        List<Runnable> work = new ArrayList<>();
        for (ModInfo mod : order) {
            inContext(mod, () -> mod.context().getModEventBus().post(new FMLCommonSetupEvent(work)));
            for (Runnable task : work) {
                inContext(mod, task);
            }
            work.clear();
        }
        for (ModInfo mod : order) {
            inContext(mod, () -> mod.context().getModEventBus().post(new FMLClientSetupEvent()));
        }
        return order;
    }

    private static void inContext(ModInfo mod, Runnable task) {
        FMLJavaModLoadingContext.setCurrent(mod.context());
        try {
            task.run();
        } finally {
            FMLJavaModLoadingContext.setCurrent(null);
        }
    }

    /** Mods after the mods they depend on (as the mods.toml files say); otherwise declared mods first, then by id. */
    private static List<ModInfo> loadingOrder(Map<String, ModInfo> mods, String tomls) {
        Map<String, Set<String>> dependsOn = new LinkedHashMap<>();
        Matcher dependency = DEPENDENCY.matcher(tomls);
        while (dependency.find()) {
            dependsOn.computeIfAbsent(dependency.group(1), id -> new LinkedHashSet<>()).add(dependency.group(2));
        }
        List<String> ids = new ArrayList<>();
        Matcher declared = DECLARED_MOD.matcher(tomls);
        while (declared.find()) {
            if (mods.containsKey(declared.group(1)) && !ids.contains(declared.group(1))) {
                ids.add(declared.group(1));
            }
        }
        mods.keySet().stream().filter(id -> !ids.contains(id)).sorted().forEach(ids::add);

        List<ModInfo> order = new ArrayList<>();
        Set<String> visiting = new LinkedHashSet<>();
        for (String id : ids) {
            visit(id, mods, dependsOn, visiting, order);
        }
        return order;
    }

    private static void visit(String id, Map<String, ModInfo> mods, Map<String, Set<String>> dependsOn,
                              Set<String> visiting, List<ModInfo> order) {
        ModInfo mod = mods.get(id);
        if (mod == null || order.contains(mod)) {
            return;
        }
        if (!visiting.add(id)) {
            throw new IllegalStateException("Mods depend on each other in a cycle: " + visiting);
        }
        for (String dependency : dependsOn.getOrDefault(id, Set.of())) {
            visit(dependency, mods, dependsOn, visiting, order);
        }
        visiting.remove(id);
        order.add(mod);
    }

    /** The subscriber's modid, or the mod whose main class shares the longest package prefix with it. */
    private static String ownerOf(Class<?> subscriber, Map<String, ModInfo> mods) {
        String modId = subscriber.getAnnotation(Mod.EventBusSubscriber.class).modid();
        if (!modId.isEmpty()) {
            return modId;
        }
        String best = null;
        int bestLength = -1;
        for (ModInfo mod : mods.values()) {
            int length = commonPackageLength(subscriber.getPackageName(), mod.mainClass().getPackageName());
            if (length > bestLength) {
                best = mod.modId();
                bestLength = length;
            }
        }
        return best;
    }

    private static int commonPackageLength(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        int n = 0;
        while (n < x.length && n < y.length && x[n].equals(y[n])) {
            n++;
        }
        return n;
    }

    /** Scans the directory or jar that holds the mods.toml at the given URL. */
    private static void scanRoot(URL modsToml, ClassLoader loader, List<Class<?>> modClasses, List<Class<?>> subscribers)
            throws IOException, URISyntaxException {
        String text = modsToml.toString();
        if (text.startsWith("jar:")) {
            Path jar = Paths.get(new URL(text.substring(4, text.indexOf("!/"))).toURI());
            try (FileSystem fs = FileSystems.newFileSystem(jar)) {
                scanDirectory(fs.getPath("/"), loader, modClasses, subscribers);
            }
        } else {
            Path root = Paths.get(modsToml.toURI()).getParent().getParent();
            scanDirectory(root, loader, modClasses, subscribers);
        }
    }

    private static void scanDirectory(Path root, ClassLoader loader, List<Class<?>> modClasses, List<Class<?>> subscribers)
            throws IOException {
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(root)) {
            classFiles = files.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : classFiles) {
            if (!contains(Files.readAllBytes(file), MOD_ANNOTATION)) {
                continue;
            }
            String relative = root.relativize(file).toString().replace('\\', '/');
            String className = relative.substring(0, relative.length() - ".class".length()).replace('/', '.');
            Class<?> type;
            try {
                type = Class.forName(className, false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            if (type.isAnnotationPresent(Mod.class)) {
                modClasses.add(type);
            }
            if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                subscribers.add(type);
            }
        }
    }

    private static boolean contains(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
