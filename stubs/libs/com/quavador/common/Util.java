// Stand-in for the unserved speech SDK: resource directory and asset copy helpers.
package com.quavador.common;

import android.content.Context;

import com.quavador.lite.config.AIEngineConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Util {
    private static final String TAG = "Util";

    /** Directory the engines' resources are copied into: <files dir>/quavador_res; null without a context. */
    public static String getResourceDir(Context context) {
        if (context == null) {
            Log.e(TAG, "getResourceDir: context is null");
            return null;
        }
        File dir = new File(context.getFilesDir(), "quavador_res");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Copies the asset file {@code name} into the resource directory.
     *
     * @return 0 when the file is in place, -1 when the asset cannot be read or written
     */
    public static int copyResource(Context context, String name) {
        String dir = getResourceDir(context);
        if (dir == null || name == null || name.isEmpty()) {
            return -1;
        }
        File target = new File(dir, name);
        File tmp = new File(dir, name + ".tmp");
        if (tmp.getParentFile() != null) {
            tmp.getParentFile().mkdirs();
        }
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "copyResource " + name + " failed: " + e);
            tmp.delete();
            return -1;
        }
        if (target.exists()) {
            target.delete();
        }
        return tmp.renameTo(target) ? 0 : -1;
    }

    /**
     * Copies the config's asset resources and checks that every given path (null and "OFF" are
     * skipped) names an existing file or folder.
     */
    public static boolean resourcesReady(AIEngineConfig config, String... paths) {
        if (config.getResFolderName() != null
                && copyAssetFolder(config.getContext(), config.getResFolderName()) == -1) {
            return false;
        }
        String[] assets = config.getAssetsResNames();
        if (assets != null) {
            for (String name : assets) {
                if (copyResource(config.getContext(), name) == -1) {
                    return false;
                }
            }
        }
        for (String path : paths) {
            if (path != null && !"OFF".equals(path) && !new File(path).exists()) {
                Log.e(TAG, "resource not found: " + path);
                return false;
            }
        }
        return true;
    }

    /** Copies the asset folder {@code name} (with its sub-folders) into the resource directory. */
    private static int copyAssetFolder(Context context, String name) {
        if (context == null) return -1;
        try {
            String[] children = context.getAssets().list(name);
            if (children == null || children.length == 0) {
                return copyResource(context, name);
            }
            for (String child : children) {
                if (copyAssetFolder(context, name + "/" + child) == -1) {
                    return -1;
                }
            }
            return 0;
        } catch (IOException e) {
            Log.e(TAG, "copy folder " + name + " failed: " + e);
            return -1;
        }
    }
}
