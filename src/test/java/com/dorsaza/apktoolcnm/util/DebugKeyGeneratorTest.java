/*
 * Tests DebugKeyGenerator as a Spring bean whose keystore location comes from the environment
 * property android.debug.keystore.path. Each test builds its own context pointing at a temporary
 * path. One test checks that the first call creates a usable JKS key and that a second call leaves
 * the file untouched. The other checks that a parent path which is a plain file makes the call
 * fail.
 */
package com.dorsaza.apktoolcnm.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.interfaces.RSAPublicKey;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

class DebugKeyGeneratorTest {

    @TempDir
    Path dir;

    /** 以服务的方式创建 bean：组件扫描，路径来自环境属性 */
    private static DebugKeyGenerator generatorAt(Path keystore) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // addFirst gives this property source the highest precedence. It must be added before
        // refresh so the bean sees the test path.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test",
            Map.of("android.debug.keystore.path", keystore.toString())));
        context.scan("com.dorsaza.apktoolcnm.util");
        // The bean is only available after refresh, so getBean must follow it.
        context.refresh();
        return context.getBean(DebugKeyGenerator.class);
    }

    @Test
    void createsDebugKeystoreOnceThenReusesIt() throws Exception {
        // The space and the two missing directories check that creation handles spaces in paths
        // and makes parent folders.
        Path keystore = dir.resolve("with space/.android/debug.keystore");
        DebugKeyGenerator generator = generatorAt(keystore);

        generator.ensureDebugKeyExists();
        KeyStore store = KeyStore.getInstance(keystore.toFile(), "android".toCharArray());
        assertEquals("JKS", store.getType());
        assertTrue(store.isKeyEntry("androiddebugkey"));
        RSAPublicKey key = (RSAPublicKey) store.getCertificate("androiddebugkey").getPublicKey();
        // A 2048-bit modulus confirms the generated RSA key size.
        assertEquals(2048, key.getModulus().bitLength());

        byte[] first = Files.readAllBytes(keystore);
        // If the second call regenerated the key, the bytes would differ; equal bytes show the
        // existing keystore is reused.
        generator.ensureDebugKeyExists();
        assertArrayEquals(first, Files.readAllBytes(keystore));
    }

    @Test
    void failsWhenParentIsAPlainFile() throws Exception {
        // Because "plain" is a regular file, no directory can be created under it, so
        // ensureDebugKeyExists must throw.
        Path parent = Files.createFile(dir.resolve("plain"));
        DebugKeyGenerator generator = generatorAt(parent.resolve("debug.keystore"));

        assertThrows(RuntimeException.class, generator::ensureDebugKeyExists);
    }
}
