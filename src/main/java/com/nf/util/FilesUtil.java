/*
 * Utility methods for app files: a file-existence check, text readers for streams, assets and raw
 * resources, a per-name cache of loaded properties files, directory path helpers, and a cleanup of
 * WebView data. Readers decode UTF-8 and either log and return null or rethrow as
 * RuntimeException, depending on the method. initProperties must run for a file name before
 * GetProperties can return any value from it, because both share the static map. The path helpers
 * choose between app-specific external and internal storage, and GetFilePath creates the directory
 * before returning it.
 */
package com.nf.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import com.nf.util.debug.NFDebug;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

/**
 * Handling file operations：check whether a file exists, read assets, raw resources and properties, and resolve file paths
 */
public class FilesUtil {
    /**
     * False is returned both when the path does not exist and when building the File throws, for
     * example a null path raising NullPointerException.
     */
    public static boolean fileIsExists(String strFile)
    {
        try
        {
            File f = new File(strFile);
            if(!f.exists())
                return false;
        }
        catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Reads 512 characters at a time until read reports end of stream (-1), so a 1300-character
     * input takes three reads. Closing the reader in finally also closes the caller's stream, so
     * the stream cannot be reused after this call.
     */
    public static String readStringFromStream(InputStream in, String code) throws IOException {
        Reader inReader = null;
        try  {
            inReader = new InputStreamReader(in, code);
            final StringBuilder sb = new StringBuilder();
            final char[] charBuffer = new char[512];
            for (int r; (r = inReader.read(charBuffer, 0, charBuffer.length)) > 0;) {
                sb.append(charBuffer, 0, r);
            }
            return sb.toString();
        }finally {
            if (inReader != null) {
                inReader.close();
            }
        }
    }

    /**
     * Returns null instead of throwing when the asset is missing or cannot be read; callers must
     * check for null.
     */
    public static String readStringFromAsset(Context context, String strName)
    {
        AssetManager asset = context.getAssets();
        String resultString=null;
        try
        {
            resultString = readStringFromStream(asset.open(strName),"utf-8");
        }
        catch (IOException e)
        {
            NFDebug.LogE("Files Util",e);
        }
        return resultString;
    }

    /**
     * Lines are appended without separators, so an asset holding "a" and "b" on two lines returns
     * "ab". Any IOException is turned into a RuntimeException after the reader is closed.
     */
    public static String readAssetConfigJson(Context context, String fileName) throws IOException {
        StringBuilder sb = new StringBuilder();
        InputStreamReader reader = null;
        try  {
            reader = new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_8);
            BufferedReader br = new BufferedReader(reader);
            String nextLine;
            while ((nextLine = br.readLine()) != null) {
                sb.append(nextLine);
            }
            reader.close();
        } catch (IOException e) {
            if (reader!=null){
                reader.close();
            }
            throw new RuntimeException("readAssetConfigJson error:" + e);
        }
        return sb.toString();
    }

    /**
     * Same line joining as readAssetConfigJson, but the text comes from a raw resource id rather
     * than an asset name.
     */
    public static String readAssetConfigTxt(Context context, int resId) throws IOException {
        StringBuilder sb = new StringBuilder();
        InputStreamReader reader = null;
        try  {
            InputStream inputStream = context.getResources().openRawResource(resId);
            reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            BufferedReader br = new BufferedReader(reader);
            String nextLine;
            while ((nextLine = br.readLine()) != null) {
                sb.append(nextLine);
            }
            reader.close();
        } catch (IOException e) {
            reader.close();
            throw new RuntimeException("readAssetConfigJson error:" + e);
        }
        return sb.toString();
    }

    /**
     * Cache keyed by properties file name; each name is loaded once and never reloaded or removed.
     */
    private final static Map<String,Properties>  m_PropertiesMap=new HashMap<String,Properties>() {};
    public static void initProperties(Context context, String propertiesName) {
        try {
            if (!m_PropertiesMap.containsKey(propertiesName)) {
                Properties configProperties = new Properties();
                // The reader is closed by try-with-resources. If loading fails, nothing is put
                // into the map, so GetProperties keeps returning null and a later call tries
                // again.
                try (Reader reader = new InputStreamReader(context.getAssets().open(propertiesName), StandardCharsets.UTF_8)) {
                    configProperties.load(reader);
                }
                m_PropertiesMap.put(propertiesName, configProperties);
            }
        } catch (IOException e) {
            NFDebug.LogE("initProperties "+e.getMessage());
        }
    }

    /**
     * Returns null until initProperties has loaded this file, or when the key is absent.
     */
    public static String GetProperties(String propertiesName,String key) {
        if (m_PropertiesMap.containsKey(propertiesName)) {
            Properties configProperties = m_PropertiesMap.get(propertiesName);
            if (configProperties != null)
                return configProperties.getProperty(key);
        }
        return null;
    }

    // region file path
    public static String GetFilePath(Context context, String name) {
        return GetFilePath(context, name,true);
    }

    /**
     * With external true and storage mounted, the path is the app-specific external directory for
     * name; otherwise it is name under the internal files directory. mkdirs creates any missing
     * folders, so the returned path is meant to exist as a directory.
     */
    public static String GetFilePath(Context context, String name,boolean external) {
        String state = Environment.getExternalStorageState();

        String path;
        if ((Environment.MEDIA_MOUNTED.equals(state))&&external){
            path = Objects.requireNonNull(context.getExternalFilesDir(name)).getAbsolutePath();
        }
        else{
            File files= context.getFilesDir();
            path = files+File.separator+ name ;
        }

        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        return path;
    }

    /**
     * Joins name onto the external files root with "/"; unlike GetFilePath it creates nothing on
     * disk.
     */
    public static String GetAbsolutePath(Context context, String name) {
        File files= context.getExternalFilesDir("");
        return files.getAbsolutePath()+"/"+name;
    }

    /**
     * Clears the WebViewChromiumPrefs preferences, then scans the app data directory (the parent
     * of the files directory) and deletes every top-level entry whose absolute path contains
     * "webview" in any letter case.
     */
    public static void ClearWebViewCache(Context context) {
        context.getSharedPreferences("WebViewChromiumPrefs", Context.MODE_PRIVATE).edit().clear().apply();
        File filesDir = context.getFilesDir();
        if (filesDir == null || filesDir.getParent() == null) {
            return;
        }
        File dataDir = new File(filesDir.getParent());
        if (!dataDir.exists() || !dataDir.isDirectory()) {
            return;
        }
        File[] files = dataDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getAbsolutePath();
            if (!TextUtils.isEmpty(name) && name.toLowerCase().contains("webview")) {
                deleteFile(file);
            }
        }
    }

    /**
     * Walks directories recursively but deletes only plain files, so emptied folders remain; a
     * missing file or an unlistable directory is skipped.
     */
    private static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (File f : files) {
                deleteFile(f);
            }
        } else {
            file.delete();
        }
    }
}
