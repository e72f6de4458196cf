/*
 * Static helpers that decode an image with ImageIO and re-encode it as PNG, optionally scaled to a
 * square first. Both convert methods take the same path: reject a null or missing source, decode
 * it, create the target's parent directories, write PNG, then re-check the written file with
 * PngValidator.isValidPng. Failures are reported by a false return plus a log entry rather than by
 * an IOException. isSupportedImageFormat judges by file extension only, while getSupportedFormats
 * lists the decoders installed in the running JVM, so the two can disagree, for example on webp
 * when no WebP reader is installed.
 */
package com.dorsaza.apktoolcnm.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 图片转换工具类
 * 用于将不同格式的图片转换为PNG格式
 */
public class ImageConverter {
    
    private static final Logger logger = LoggerFactory.getLogger(ImageConverter.class);
    
    /**
     * 将图片文件转换为PNG格式
     * @param sourceFile 源图片文件
     * @param targetFile 目标PNG文件
     * @return 转换是否成功
     */
    public static boolean convertToPng(File sourceFile, File targetFile) {
        // A null source is handled here, so the later getAbsolutePath calls never see null.
        if (sourceFile == null || !sourceFile.exists()) {
            logger.error("源文件不存在: {}", sourceFile != null ? sourceFile.getAbsolutePath() : "null");
            return false;
        }
        
        try {
            // 读取源图片
            BufferedImage sourceImage = ImageIO.read(sourceFile);
            // ImageIO.read returns null rather than throwing when no installed reader recognises
            // the content, e.g. a file with an image extension whose bytes are not a decodable
            // image.
            if (sourceImage == null) {
                logger.error("无法读取图片文件: {}", sourceFile.getAbsolutePath());
                return false;
            }
            
            logger.info("成功读取图片: {} (尺寸: {}x{})", 
                sourceFile.getAbsolutePath(), 
                sourceImage.getWidth(), 
                sourceImage.getHeight());
            
            // 确保目标文件的目录存在
            File targetDir = targetFile.getParentFile();
            // A target with no parent path has a null getParentFile and is written relative to the
            // working directory; an existing directory skips mkdirs.
            if (targetDir != null && !targetDir.exists() && !targetDir.mkdirs()) {
                logger.error("无法创建目标目录: {}", targetDir.getAbsolutePath());
                return false;
            }
            
            // 写入PNG格式
            boolean success = ImageIO.write(sourceImage, "PNG", targetFile);
            
            // A false result means no PNG writer accepted this image; the target file may still
            // have been created.
            if (success) {
                // A true write result is not trusted alone: the file on disk is re-read by
                // PngValidator, and a failed check returns false while the written file stays in
                // place.
                logger.info("图片转换成功: {} -> {}", 
                    sourceFile.getName(), targetFile.getAbsolutePath());
                
                // 验证转换后的文件
                if (PngValidator.isValidPng(targetFile)) {
                    logger.info("转换后的PNG文件验证通过");
                    return true;
                } else {
                    logger.warn("转换后的文件不是有效的PNG格式");
                    return false;
                }
            } else {
                logger.error("图片转换失败: {}", sourceFile.getAbsolutePath());
                return false;
            }
            
        } catch (IOException e) {
            // Covers read and write errors; on failure a partially written target file may remain.
            logger.error("图片转换过程中发生错误: {}", sourceFile.getAbsolutePath(), e);
            return false;
        }
    }
    
    /**
     * 将图片转换为PNG并调整尺寸
     * @param sourceFile 源图片文件
     * @param targetFile 目标PNG文件
     * @param targetSize 目标尺寸（正方形）
     * @return 转换是否成功
     */
    public static boolean convertToPngWithResize(File sourceFile, File targetFile, int targetSize) {
        // targetSize must be positive, because a zero or negative size makes the BufferedImage
        // constructor throw IllegalArgumentException, which is not caught here since only
        // IOException is.
        if (sourceFile == null || !sourceFile.exists()) {
            logger.error("源文件不存在: {}", sourceFile != null ? sourceFile.getAbsolutePath() : "null");
            return false;
        }
        
        try {
            // 读取源图片
            BufferedImage sourceImage = ImageIO.read(sourceFile);
            if (sourceImage == null) {
                logger.error("无法读取图片文件: {}", sourceFile.getAbsolutePath());
                return false;
            }
            
            logger.info("成功读取图片: {} (原始尺寸: {}x{})", 
                sourceFile.getAbsolutePath(), 
                sourceImage.getWidth(), 
                sourceImage.getHeight());
            
            // 确保目标文件的目录存在
            File targetDir = targetFile.getParentFile();
            if (targetDir != null && !targetDir.exists() && !targetDir.mkdirs()) {
                logger.error("无法创建目标目录: {}", targetDir.getAbsolutePath());
                return false;
            }
            
            // 创建调整尺寸后的图片
            BufferedImage resizedImage = resizeImage(sourceImage, targetSize, targetSize);
            
            // 写入PNG格式
            boolean success = ImageIO.write(resizedImage, "PNG", targetFile);
            
            // The logged size is targetSize twice because the output is always square regardless
            // of the source shape.
            if (success) {
                logger.info("图片转换并调整尺寸成功: {} -> {} (尺寸: {}x{})", 
                    sourceFile.getName(), 
                    targetFile.getAbsolutePath(), 
                    targetSize, targetSize);
                
                // 验证转换后的文件
                if (PngValidator.isValidPng(targetFile)) {
                    logger.info("转换后的PNG文件验证通过");
                    return true;
                } else {
                    logger.warn("转换后的文件不是有效的PNG格式");
                    return false;
                }
            } else {
                logger.error("图片转换失败: {}", sourceFile.getAbsolutePath());
                return false;
            }
            
        } catch (IOException e) {
            logger.error("图片转换过程中发生错误: {}", sourceFile.getAbsolutePath(), e);
            return false;
        }
    }
    
    /**
     * 调整图片尺寸
     * @param sourceImage 源图片
     * @param targetWidth 目标宽度
     * @param targetHeight 目标高度
     * @return 调整尺寸后的图片
     */
    private static BufferedImage resizeImage(BufferedImage sourceImage, int targetWidth, int targetHeight) {
        // ARGB keeps transparency, so transparent source pixels stay transparent and the output
        // has an alpha channel even for JPEG input.
        BufferedImage resizedImage = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_ARGB);
        
        // drawImage below stretches the whole source onto the full target rectangle without
        // keeping aspect ratio, e.g. a 200x100 source at 48x48 is squeezed horizontally by half as
        // much as vertically.
        Graphics2D g2d = resizedImage.createGraphics();
        
        // 设置高质量渲染
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        // 绘制调整尺寸后的图片
        g2d.drawImage(sourceImage, 0, 0, targetWidth, targetHeight, null);
        // Releases the graphics context; it must come after drawing, and the image stays usable
        // afterwards.
        g2d.dispose();
        
        return resizedImage;
    }
    
    /**
     * 检查文件是否为支持的图片格式
     * @param file 要检查的文件
     * @return 是否为支持的图片格式
     */
    public static boolean isSupportedImageFormat(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        
        // Only the name is inspected, so a renamed non-image passes here and then fails later at
        // ImageIO.read; the file must still exist.
        String fileName = file.getName().toLowerCase();
        return fileName.endsWith(".png") || 
               fileName.endsWith(".jpg") || 
               fileName.endsWith(".jpeg") || 
               fileName.endsWith(".gif") || 
               fileName.endsWith(".bmp") ||
               fileName.endsWith(".webp");
    }
    
    /**
     * 获取支持的图片格式列表
     */
    public static String[] getSupportedFormats() {
        // Reflects the readers registered in this runtime and may list the same format under
        // several names or letter cases.
        return ImageIO.getReaderFormatNames();
    }
}
