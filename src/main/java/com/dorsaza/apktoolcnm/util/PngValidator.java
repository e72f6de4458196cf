/*
 * Decides whether a file is a PNG by comparing its first eight bytes with a fixed signature. It
 * never throws: a missing file and a read error are logged, and both give false.
 */
package com.dorsaza.apktoolcnm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PNG文件验证工具类
 * 用于检查文件是否以PNG文件签名开头
 */
public class PngValidator {
    
    private static final Logger logger = LoggerFactory.getLogger(PngValidator.class);
    
    private static final byte[] PNG_SIGNATURE = {
        (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
    };
    
    /**
     * 检查文件是否为有效的PNG文件
     * @param file 要检查的文件
     * @return 文件是否以8字节PNG签名开头
     */
    public static boolean isValidPng(File file) {
        // A null, missing or directory argument is rejected here, before any stream is opened.
        if (file == null || !file.isFile()) {
            logger.warn("PNG文件不存在: {}", file != null ? file.getAbsolutePath() : "null");
            return false;
        }
        
        try (InputStream in = new FileInputStream(file)) {
            // readNBytes returns fewer bytes for a file shorter than the signature, so
            // Arrays.equals gives false rather than an exception.
            return Arrays.equals(in.readNBytes(PNG_SIGNATURE.length), PNG_SIGNATURE);
        } catch (IOException e) {
            // An I/O failure is logged with its stack trace and treated as "not a PNG".
            logger.error("读取PNG文件时发生错误: {}", file.getAbsolutePath(), e);
            return false;
        }
    }
}
