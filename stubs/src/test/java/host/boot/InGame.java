// Test support: runs each test of a class marked @ExtendWith(InGame.class) on that class as the stand-in host
// loads it (fabric.mod.json read, mixins applied, entrypoints called), in a game folder whose mods/ holds xray and cheats.
package host.boot;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

public class InGame implements InvocationInterceptor {
    @Override
    public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context, ExtensionContext extension) throws Throwable {
        invocation.skip();
        Files.createDirectories(Path.of("mods"));
        for (String id : new String[] {"xray", "cheats"}) {
            try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(Path.of("mods", id + ".jar")))) {
                jar.putNextEntry(new JarEntry("fabric.mod.json"));
                jar.write(("{\"id\": \"" + id + "\"}").getBytes(StandardCharsets.UTF_8));
            }
        }
        Class<?> type = Launch.boot().loadClass(context.getTargetClass().getName());
        Constructor<?> constructor = type.getDeclaredConstructor();
        Method test = type.getDeclaredMethod(context.getExecutable().getName());
        constructor.setAccessible(true);
        test.setAccessible(true);
        try {
            test.invoke(constructor.newInstance());
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Empties the game folder but for mods/, then writes config/NAME (unless the text is null) and resourcepacks/PACK for each pack. */
    public static void folder(String configName, String config, String... packs) throws IOException {
        for (String dir : new String[] {"config", "resourcepacks"}) {
            File[] files = new File(dir).listFiles();
            for (File file : files == null ? new File[0] : files) {
                Files.delete(file.toPath());
            }
            Files.createDirectories(Path.of(dir));
        }
        Files.deleteIfExists(Path.of("playerlog.txt"));
        if (config != null) {
            Files.writeString(Path.of("config", configName), config);
        }
        for (String pack : packs) {
            Files.createFile(Path.of("resourcepacks", pack));
        }
    }

    /** Asserts that playerlog.txt holds just these lines, each after a line separator and a dd-MM-yyyy HH:mm:ss timestamp. */
    public static void assertLog(String... lines) throws IOException {
        String log = Files.readString(Path.of("playerlog.txt"));
        String pattern = Arrays.stream(lines).map(line -> "\\R\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d " + Pattern.quote(line)).collect(Collectors.joining());
        assertTrue(log.matches(pattern), log);
    }
}
