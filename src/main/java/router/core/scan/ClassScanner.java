package router.core.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dalvik.system.DexFile;

/**
 * Lists the classes of a package that the app's dex files (base and split APKs) contain.
 */
public class ClassScanner {

    public static Set<String> scan(Context context, String packageName) throws IOException {
        ApplicationInfo info = context.getApplicationInfo();
        List<String> apkPaths = new ArrayList<>();
        apkPaths.add(info.sourceDir);
        if (info.splitSourceDirs != null) {
            apkPaths.addAll(Arrays.asList(info.splitSourceDirs));
        }
        Set<String> classNames = new HashSet<>();
        for (String apkPath : apkPaths) {
            DexFile dexFile = new DexFile(apkPath);
            try {
                Enumeration<String> entries = dexFile.entries();
                while (entries.hasMoreElements()) {
                    String className = entries.nextElement();
                    if (className.startsWith(packageName)) {
                        classNames.add(className);
                    }
                }
            } finally {
                dexFile.close();
            }
        }
        return classNames;
    }
}
