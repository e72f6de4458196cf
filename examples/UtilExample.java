/*
 * Runs the utility classes end to end from the command line. A Spring context built by scanning
 * the util package supplies the DebugKeyGenerator bean, which ensures the keystore exists and
 * reports its path. The context is closed before any image work begins. ImageConverter is then
 * used only through static calls: it lists its formats and, when a source and target are given,
 * converts the source to PNG, resized if a third argument is present.
 */
import java.io.File;
import java.util.Arrays;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.dorsaza.apktoolcnm.util.DebugKeyGenerator;
import com.dorsaza.apktoolcnm.util.ImageConverter;

/**
 * 示例：以服务的方式创建 Spring 上下文，生成或复用 debug.keystore，并转换图片
 * 用法: UtilExample [<源图片> <目标PNG> [<尺寸>]]
 */
public class UtilExample {
    public static void main(String[] args) {
        // The try-with-resources closes the context as soon as the keystore step ends, so the
        // image steps below run without it.
        try (AnnotationConfigApplicationContext context =
                new AnnotationConfigApplicationContext("com.dorsaza.apktoolcnm.util")) {
            DebugKeyGenerator generator = context.getBean(DebugKeyGenerator.class);
            generator.ensureDebugKeyExists();
            System.out.println("getKeystorePath: " + generator.getKeystorePath());
        }
        System.out.println("getSupportedFormats: " + Arrays.toString(ImageConverter.getSupportedFormats()));
        // With fewer than two arguments, only the keystore path and the supported formats are
        // printed.
        if (args.length < 2) {
            return;
        }
        File source = new File(args[0]);
        File target = new File(args[1]);
        System.out.println("isSupportedImageFormat: " + ImageConverter.isSupportedImageFormat(source));
        // A third argument is the size. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException before any conversion runs.
        if (args.length > 2) {
            System.out.println("convertToPngWithResize: "
                + ImageConverter.convertToPngWithResize(source, target, Integer.parseInt(args[2])));
        } else {
            System.out.println("convertToPng: " + ImageConverter.convertToPng(source, target));
        }
    }
}
