import com.velrator.cl.NBClassLoader;
import java.io.File;
import java.net.URL;

/** Loads a class (first argument) through NBClassLoader from the jars and folders that follow. */
public class ClassLoaderExample {
    public static void main(String[] args) throws Exception {
        try (NBClassLoader loader = new NBClassLoader(new URL[0])) {
            for (int i = 1; i < args.length; i++) {
                loader.addURL(new File(args[i]).toURI().toURL());
            }
            Class<?> type = loader.loadClass(args[0]);
            System.out.println(type.getName() + " loaded by " + type.getClassLoader().getClass().getName()
                    + " from " + type.getProtectionDomain().getCodeSource().getLocation());
        }
    }
}
