/*
 * Makes sure a debug keystore file exists at a configurable path, creating one by running the
 * external keytool command when it is absent, and exposes that path to callers.
 * ensureDebugKeyExists returns early whenever any file is already at the path; otherwise it
 * creates the parent directory, runs keytool with fixed store type, alias, passwords, key
 * algorithm, size and validity, and waits up to 60 seconds. A timeout, a nonzero exit or any other
 * exception is logged and rethrown as a RuntimeException.
 */
package com.dorsaza.apktoolcnm.util;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DebugKeyGenerator {
    
    private static final Logger logger = LoggerFactory.getLogger(DebugKeyGenerator.class);

    /**
     * Falls back to .android/debug.keystore under the user home directory when
     * android.debug.keystore.path is not set.
     */
    @Value("${android.debug.keystore.path:${user.home}/.android/debug.keystore}")
    private String keystorePath;

    private static final String KEYSTORE_TYPE = "JKS";
    private static final String KEY_ALGORITHM = "RSA";
    private static final int KEY_SIZE = 2048;
    /**
     * Passed to keytool as a day count; 10000 days is roughly 27 years.
     */
    private static final int VALIDITY_DAYS = 10000;
    private static final String KEYSTORE_PASSWORD = "android";
    private static final String KEY_PASSWORD = "android";

    public void ensureDebugKeyExists() {
        File keystoreFile = new File(keystorePath);
        
        // Only existence is checked, so a file at this path is reused even if it is not a readable
        // keystore.
        if (keystoreFile.exists()) {
            logger.info("使用现有的 debug.keystore: {}", keystorePath);
            return;
        }
        
        try {
            logger.info("开始生成 debug.keystore: {}", keystorePath);
            
            // 创建目录
            Files.createDirectories(keystoreFile.getParentFile().toPath());
            logger.info("创建密钥库目录: {}", keystoreFile.getParentFile().getAbsolutePath());
            
            // 使用 keytool 命令生成密钥库
            ProcessBuilder pb = new ProcessBuilder(
                "keytool", "-genkey", "-v",
                "-keystore", keystorePath,
                "-storetype", KEYSTORE_TYPE,
                "-storepass", KEYSTORE_PASSWORD,
                "-alias", "androiddebugkey",
                "-keypass", KEY_PASSWORD,
                "-keyalg", KEY_ALGORITHM,
                "-keysize", String.valueOf(KEY_SIZE),
                "-validity", String.valueOf(VALIDITY_DAYS),
                "-dname", "CN=Android Debug,O=Android,C=US"
            );
            
            // keytool is resolved from the PATH of the running JVM process.
            Process process = pb.start();
            
            // 等待进程完成，添加超时控制
            boolean finished = process.waitFor(60, TimeUnit.SECONDS);
            // A false result means keytool was still running after 60 seconds; it is killed before
            // throwing so no keytool process is left behind.
            if (!finished) {
                process.destroyForcibly();
                throw new RuntimeException("生成 debug.keystore 超时");
            }
            
            // The process has already ended here, so this call returns its exit code at once.
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                throw new RuntimeException("生成 debug.keystore 失败，退出码: " + exitCode);
            }
            
            logger.info("成功生成 debug.keystore: {}", keystorePath);
            
            // 设置文件权限
            keystoreFile.setReadable(true, false);
            // The false owner-only argument grants read and write to all users; the boolean
            // results are ignored.
            keystoreFile.setWritable(true, false);
            logger.info("已设置密钥库文件权限");
            
        } catch (Exception e) {
            logger.error("无法创建 debug.keystore", e);
            // RuntimeExceptions thrown inside the try, such as the timeout or exit-code errors,
            // are also caught here and wrapped a second time.
            throw new RuntimeException("无法创建 debug.keystore: " + e.getMessage(), e);
        }
    }

    public String getKeystorePath() {
        return keystorePath;
    }
}
