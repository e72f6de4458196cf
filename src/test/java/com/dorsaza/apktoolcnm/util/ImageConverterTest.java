/*
 * Checks ImageConverter's PNG conversion and format detection, plus PngValidator, against small
 * images written into a temporary folder. The image helper writes a 40x30 picture in a given
 * format. assertPng reads the result back and checks its size, so each test fixes the dimensions
 * it expects after conversion.
 */
package com.dorsaza.apktoolcnm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageConverterTest {

    @TempDir
    Path dir;

    private File image(String name, String format) throws Exception {
        File file = dir.resolve(name).toFile();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), format, file);
        return file;
    }

    private static void assertPng(File png, int width, int height) throws Exception {
        // If ImageIO has no reader for the file, read returns null and the size checks below fail
        // with an exception.
        BufferedImage image = ImageIO.read(png);
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
    }

    @Test
    void convertsJpegIntoNewFolderKeepingSize() throws Exception {
        // The target folders do not exist yet, so the conversion must create them.
        File target = dir.resolve("new/dir/out.png").toFile();

        assertTrue(ImageConverter.convertToPng(image("in.jpg", "jpg"), target));
        assertPng(target, 40, 30);
    }

    @Test
    void convertsAndResizesUpperCaseBmpToSquare() throws Exception {
        File target = dir.resolve("out.png").toFile();

        // The 40x30 source becomes 32x32, so resizing sets both sides to the given size rather
        // than keeping the aspect ratio.
        assertTrue(ImageConverter.convertToPngWithResize(image("in.BMP", "bmp"), target, 32));
        assertPng(target, 32, 32);
    }

    @Test
    void convertsWebpKeepingSize() throws Exception {
        File source = new File(getClass().getResource("/small.webp").toURI());
        File target = dir.resolve("out.png").toFile();

        assertTrue(ImageConverter.convertToPng(source, target));
        assertPng(target, 5, 3);
    }

    @Test
    void missingOrUnreadableSourceWritesNothing() throws Exception {
        // Text with a .png name shows that a matching extension alone does not make conversion
        // succeed.
        File text = Files.writeString(dir.resolve("text.png"), "not an image").toFile();
        File target = dir.resolve("out.png").toFile();

        assertFalse(ImageConverter.convertToPng(dir.resolve("missing.jpg").toFile(), target));
        assertFalse(ImageConverter.convertToPng(text, target));
        assertFalse(ImageConverter.convertToPngWithResize(text, target, 16));
        // None of the three failures may leave a target file behind.
        assertFalse(target.exists());
    }

    @Test
    void tellsSupportedFormatsByName() throws Exception {
        assertTrue(ImageConverter.isSupportedImageFormat(Files.createFile(dir.resolve("a.JPG")).toFile()));
        assertFalse(ImageConverter.isSupportedImageFormat(Files.createFile(dir.resolve("a.txt")).toFile()));
        // A missing file is rejected even though its extension is supported.
        assertFalse(ImageConverter.isSupportedImageFormat(dir.resolve("missing.png").toFile()));
        assertTrue(Arrays.asList(ImageConverter.getSupportedFormats()).contains("png"));
    }

    @Test
    void rejectsFileThatIsNotPng() throws Exception {
        File jpeg = image("in.jpg", "jpg");

        // A real JPEG fails the signature check however it was written.
        assertFalse(PngValidator.isValidPng(jpeg));
    }
}
