/*
 * Checks that NBClassLoader loads a class both from a jar given at construction and from a folder
 * added later through addURL. Each test compiles a tiny pkg.Hello with the system Java compiler
 * into its own folder under the temporary directory. That keeps the class off the test classpath,
 * so only the loader under test can find it. ToolProvider returns no compiler on a runtime without
 * one, so these tests need a JDK.
 */
package com.velrator.cl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NBClassLoaderTest {

    @TempDir
    Path tmp;

    /** Compiles pkg.Hello, whose toString is the given text, into a folder of its own. */
    private Path compileHello(String name, String text) throws Exception {
        // Each name gets its own source and output folders, so the classes compiled for the two
        // tests never mix.
        Path src = tmp.resolve(name + "-src/pkg/Hello.java");
        Files.createDirectories(src.getParent());
        Files.write(src, ("package pkg; public class Hello { public String toString() { return \"" + text + "\"; } }")
                .getBytes(StandardCharsets.UTF_8));
        Path out = tmp.resolve(name);
        Files.createDirectories(out);
        // run returns 0 on success; the null streams make it use the standard input, output and
        // error.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.toString(), src.toString()));
        return out;
    }

    private static String hello(ClassLoader loader) throws Exception {
        // Goes through reflection and Object.toString, so the test never links to pkg.Hello at
        // compile time.
        return loader.loadClass("pkg.Hello").getDeclaredConstructor().newInstance().toString();
    }

    @Test
    void loadsFromAJarGivenAtConstruction() throws Exception {
        Path classes = compileHello("jar", "from jar");
        Path jar = tmp.resolve("hello.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry("pkg/Hello.class"));
            // The cast selects the Files.copy overload that writes to an OutputStream; copy leaves
            // the jar stream open, and closeEntry ends the entry.
            Files.copy(classes.resolve("pkg/Hello.class"), (OutputStream) out);
            out.closeEntry();
        }
        try (NBClassLoader loader = new NBClassLoader(new URL[] {jar.toUri().toURL()})) {
            assertEquals("from jar", hello(loader));
            // The class must be defined by this loader itself, not found through a parent loader.
            assertSame(loader, loader.loadClass("pkg.Hello").getClassLoader());
        }
    }

    @Test
    void loadsFromAFolderAddedLater() throws Exception {
        Path classes = compileHello("dir", "from folder");
        // Starts with no URLs and the test's own loader as parent; pkg.Hello is on neither, so
        // loadClass fails until the folder is added.
        try (NBClassLoader loader = new NBClassLoader(new URL[0], getClass().getClassLoader())) {
            assertThrows(ClassNotFoundException.class, () -> loader.loadClass("pkg.Hello"));
            // For an existing directory, toUri yields a URL ending in "/".
            loader.addURL(classes.toUri().toURL());
            assertEquals("from folder", hello(loader));
        }
    }
}
