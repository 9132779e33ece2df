// Stand-in for Forge's mod loader: finds the @Mod classes on the classpath, builds them and runs their setup.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
                scanDirectory(Paths.get(url.toURI()).getParent().getParent(), loader, modClasses, subscribers);
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not scan the classpath for mods", e);
        }

        Map<String, ModInfo> mods = new LinkedHashMap<>();
        for (Class<?> modClass : modClasses) {
            String modId = modClass.getAnnotation(Mod.class).value();
            mods.put(modId, new ModInfo(modId, modClass, new FMLJavaModLoadingContext(modId)));
        }
        // Mods run in the order the mods.toml files declare them, then the rest by id, whereas
        // Forge sorts mods by their declared dependencies.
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
        // Registries are filled directly once every mod is built, not through a registry event
        // posted on each mod bus as in Forge.
        DeferredRegister.fillRegistries();

        // Each mod's enqueued work runs right after its own setup event, one mod at a time,
        // whereas Forge hands the event to all mods first and runs the queued work afterwards on
        // the main thread.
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

    /** The mods the mods.toml files declare, in their order, then the others by id. */
    private static List<ModInfo> loadingOrder(Map<String, ModInfo> mods, String tomls) {
        List<String> ids = new ArrayList<>();
        Matcher declared = DECLARED_MOD.matcher(tomls);
        while (declared.find()) {
            if (mods.containsKey(declared.group(1)) && !ids.contains(declared.group(1))) {
                ids.add(declared.group(1));
            }
        }
        mods.keySet().stream().filter(id -> !ids.contains(id)).sorted().forEach(ids::add);
        return ids.stream().map(mods::get).toList();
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

    /** Scans the classpath directory that holds a mods.toml. */
    private static void scanDirectory(Path root, ClassLoader loader, List<Class<?>> modClasses, List<Class<?>> subscribers)
            throws IOException {
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(root)) {
            classFiles = files.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : classFiles) {
            // Classes are picked by a raw byte search for the annotation descriptor prefix,
            // whereas Forge reads annotations by scanning the class files.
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
