/*
 * Caches downloaded resources in three fixed disk stores for image, video and common data under
 * one root, and in further stores created per type name. Each lookup hashes the key with
 * toCacheKey, checks the small in-memory cache, then the store, then a file at the store directory
 * plus hashed key. Writes go through writeEntry, which hands data to the store and reports the
 * outcome to a Callback through a one-shot store listener. The static sizes are read when the
 * singleton is built, so setCacheSizes only changes them before that.
 */
package cc.galvizo.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class ImageCache {
    public static int imageCacheSize = 73400320;
    public static int videoCacheSize = 73400320;
    public static int commonCacheSize = 31457280;
    public static volatile ImageCache instance;
    public final LruCache bitmapCache = new LruCache(6);
    /**
     * LruCache with the default size measure counts entries, so at most 8 recent resources are
     * held in memory.
     */
    public final LruCache memoryCache = new LruCache(8);
    public final String cacheRoot;
    public final DiskCacheStore commonStore;
    public final DiskCacheStore imageStore;
    public final DiskCacheStore videoStore;
    /**
     * Stores created on demand by getOrCreateStore, keyed by the type string.
     */
    public final Map storeMap;

    /**
     * Each fixed store lives in its own subdirectory of the cache root and takes its size from the
     * static fields at this moment.
     */
    public ImageCache(Context context) {
        this.cacheRoot = StorageUtils.getCacheRootPath(context);
        String imgStorePath = this.cacheRoot + "img_download/";
        String videoStorePath = this.cacheRoot + "video_download/";
        String commonStorePath = this.cacheRoot + "common/";
        this.commonStore = DiskCacheStore.create(commonStorePath, commonCacheSize);
        this.imageStore = DiskCacheStore.create(imgStorePath, imageCacheSize);
        this.videoStore = DiskCacheStore.create(videoStorePath, videoCacheSize);
        this.storeMap = new ConcurrentHashMap();
    }

    /**
     * Uses the application context so the singleton does not hold an activity. While no instance
     * exists, a null context leaves the field null and returns null.
     */
    public static ImageCache getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageCache.class) {
                if (instance == null && context != null) {
                    Context appContext = context.getApplicationContext();
                    instance = new ImageCache(appContext);
                }
            }
        }

        return instance;
    }

    /**
     * The path is returned whenever isCached is true, including a hit found only in memory, so the
     * file may not exist on disk.
     */
    public String getFilePath(String key, ResourceLoader.ResourceType resourceType) {
        String cacheKey = toCacheKey(key);
        DiskCacheStore store = this.getStore(resourceType);
        if (this.isCached(key, resourceType)) {
            return store.getDirectoryPath() + cacheKey;
        } else {
            return null;
        }
    }

    /**
     * True when memory or the store yields an entry; otherwise the file is checked on disk, unless
     * the store has disk access disabled, which gives false.
     */
    public boolean isCached(String key, ResourceLoader.ResourceType resourceType) {
        String cacheKey = toCacheKey(key);
        CacheEntry entry = this.getEntry(cacheKey, resourceType);
        boolean isExistInMem = false;
        if (entry != null) {
            isExistInMem = true;
        }

        DiskCacheStore store = this.getStore(resourceType);
        boolean isDiskDisabled = store.diskDisabled;
        return !isExistInMem && !isDiskDisabled ? (new File(this.getStoreFilePath(key, store))).exists() : isExistInMem;
    }

    /**
     * Zero means no entry was found, not an empty resource.
     */
    public int getCachedSize(String key, ResourceLoader.ResourceType resourceType) {
        String cacheKey = toCacheKey(key);
        CacheEntry entry = this.getEntry(cacheKey, resourceType);
        return entry != null ? entry.getSize() : 0;
    }

    public Bitmap getBitmap(String key, ResourceLoader.ResourceType resourceType, boolean saveToMemory) {
        Bitmap bitmap = (Bitmap) this.getResource(key, resourceType, new BitmapDecoder());
        if (saveToMemory) {
            if (bitmap != null) {
                String cacheKey = toCacheKey(key);
                CacheEntry entry = this.getMemoryEntry(cacheKey);
                // A memory entry holding only a file is replaced by the decoded bitmap so the next
                // call can skip decoding.
                if (entry == null || entry.getData() instanceof File) {
                    this.putMemory(cacheKey, bitmap);
                }
            }
        }

        return bitmap;
    }

    public Object getResource(String key, ResourceLoader.ResourceType resourceType, Decoder decoder) {
        return this.getResourceFromStore(key, this.getStore(resourceType), decoder);
    }

    public Object getResourceByType(String key, String type, int maxCacheSizeInMB, Decoder decoder) {
        // Megabytes become bytes in int arithmetic: 2 MB gives 2097152, while 2048 MB or more
        // overflows int.
        DiskCacheStore store = this.getOrCreateStore(type, maxCacheSizeInMB * 1048576);
        return this.getResourceFromStore(key, store, decoder);
    }

    /**
     * Memory and store entries win over the disk file. File data goes through decodeFile; an entry
     * whose data type is byte.class yields null; other data goes through decodeObject. Without an
     * entry, an existing file at the hashed path is decoded directly.
     */
    public Object getResourceFromStore(String key, DiskCacheStore store, Decoder decoder) {
        String cacheKey = toCacheKey(key);
        CacheEntry entry = this.findEntry(cacheKey, store);
        if (entry != null) {
            return entry.getData() instanceof File ? decoder.decodeFile((File) entry.getData()) : (byte.class.equals(entry.getDataType()) ? null : decoder.decodeObject(entry.getData()));
        } else {
            boolean isDiskDisabled = store.diskDisabled;
            if (!isDiskDisabled) {
                File targetFile = new File(this.getStoreFilePath(key, store));
                if (targetFile.exists()) {
                    entry = new CacheEntry(targetFile);
                    return decoder.decodeFile((File) entry.getData());
                }
            }

            return null;
        }
    }

    public void putStream(final String key, InputStream is, long availableSize, ResourceLoader.ResourceType resourceType, boolean saveToMem, final Callback callback) {
        // The InputStream is the data passed on, and putMemory stores only a Bitmap, byte array or
        // File, so saveToMem places nothing in memory here.
        this.writeEntry(key, is, availableSize, this.getStore(resourceType), saveToMem, false, callback);
    }

    public void putStreamByType(final String key, InputStream is, long availableSize, String type, int maxCacheSizeInMB, final Callback callback) {
        DiskCacheStore store = this.getOrCreateStore(type, maxCacheSizeInMB * 1048576);
        this.writeEntry(key, is, availableSize, store, false, false, callback);
    }

    public final void writeEntry(final String key, final Object data, long availableSize, final DiskCacheStore store, final boolean saveToMem, boolean overwrite, final Callback callback) {
        DiskCacheStore.Listener listener = null;
        try {
            // Non-bitmap data larger than the whole store is refused
            if (!(data instanceof Bitmap) && availableSize > (long) store.getMaxSize()) {
                if (callback != null) {
                    callback.onError(CacheError.TOO_LARGE);
                }
                return;
            }
            final String cacheKey = toCacheKey(key);
            if (callback != null) {
                // Registered before put so a result reported during put reaches it. It reacts only
                // to this hashed key and removes itself after the first success or failure, so the
                // callback fires at most once through it.
                store.addListener(listener = new DiskCacheStore.Listener() {
                    public void onSuccess(String targetKey, CacheEntry entry) {
                        if (cacheKey.equals(targetKey)) {
                            callback.onSuccess((File) entry.getData());
                            store.removeListener(this);
                            if (saveToMem) {
                                ImageCache.this.putMemory(cacheKey, data);
                            }

                        }
                    }

                    public void onRemoved(String targetKey, CacheEntry entry) {
                    }

                    public void onFailure(String targetKey, CacheEntry entry, CacheError statusCode) {
                        if (cacheKey.equals(targetKey)) {
                            callback.onError(statusCode);
                            store.removeListener(this);
                        }
                    }
                });
            }

            // The entry file is named by the hashed key inside the store directory, matching
            // getStoreFilePath.
            File entryFile = new File(store.getDirectoryPath() + cacheKey);
            store.put(new CacheEntry(entryFile), data, overwrite);
        } catch (Throwable e) {
            AdLog.logFailure("Failed to cache resource.", e);
            if (listener != null) {
                store.removeListener(listener);
            }
            if (callback != null) {
                callback.onError(CacheError.WRITE_FAILED);
            }
        }

    }

    public CacheEntry findEntry(String key, DiskCacheStore store) {
        CacheEntry entry = this.getMemoryEntry(key);
        return entry != null ? entry : this.loadEntry(key, store);
    }

    public CacheEntry getEntry(String key, ResourceLoader.ResourceType resourceType) {
        return this.findEntry(key, this.getStore(resourceType));
    }

    /**
     * A recycled bitmap cannot be drawn, so its entry is dropped and treated as a miss.
     */
    public final CacheEntry getMemoryEntry(String key) {
        CacheEntry entry = (CacheEntry) this.memoryCache.get(key);
        if (entry != null) {
            Object obj = entry.getData();
            if (obj instanceof Bitmap) {
                Bitmap bmp = (Bitmap) obj;
                if (bmp.isRecycled()) {
                    this.memoryCache.remove(key);
                    entry = null;
                }
            }
        }

        return entry;
    }

    public final CacheEntry loadEntry(String key, DiskCacheStore store) {
        return store.get(key);
    }

    /**
     * Any type other than VIDEO or COMMON falls back to the image store.
     */
    public DiskCacheStore getStore(ResourceLoader.ResourceType resourceType) {
        switch (resourceType) {
            case VIDEO: {
                return this.videoStore;
            }
            case COMMON: {
                return this.commonStore;
            }
            default: {
                return this.imageStore;
            }
        }
    }

    /**
     * The type string is used directly as the directory path, not under the cache root. An
     * existing store asked for a different size is trimmed to it instead of being replaced.
     */
    public DiskCacheStore getOrCreateStore(String type, int maxSizeInBytes) {
        DiskCacheStore targetStore = (DiskCacheStore) this.storeMap.get(type);
        if (targetStore == null) {
            targetStore = DiskCacheStore.create(type + File.separator, maxSizeInBytes);
            this.storeMap.put(type, targetStore);
        } else if (targetStore.getMaxSize() != maxSizeInBytes) {
            targetStore.trimToSize(maxSizeInBytes);
        }

        return targetStore;
    }

    public String resolvePath(String path) {
        return this.cacheRoot + path;
    }

    public void remove(String key, ResourceLoader.ResourceType resourceType) {
        try {
            String cacheKey = toCacheKey(key);
            CacheEntry entry = this.getEntry(cacheKey, resourceType);
            boolean isExistInMem = false;
            if (entry != null) {
                isExistInMem = true;
            }

            DiskCacheStore store = this.getStore(resourceType);
            boolean isDiskDisabled = store.diskDisabled;
            // Same test as isCached: an entry found, or else the file on disk when disk access is
            // enabled.
            boolean shouldRemove = !isExistInMem && !isDiskDisabled ? (new File(this.getStoreFilePath(key, store))).exists() : isExistInMem;
            if (shouldRemove) {
                this.getStore(resourceType).remove(cacheKey);
            }
        } catch (Throwable e) {
            AdLog.logException(e);
        }

    }

    public void clearMemory() {
        this.memoryCache.evictAll();
    }

    /**
     * Other data types are ignored.
     */
    public final void putMemory(String key, Object data) {
        if (data instanceof Bitmap) {
            this.memoryCache.put(key, new CacheEntry((Bitmap) data));
        } else if (data instanceof byte[]) {
            this.memoryCache.put(key, new CacheEntry((byte[]) data));
        } else if (data instanceof File) {
            this.memoryCache.put(key, new CacheEntry((File) data));
        }

    }

    // Out-of-range sizes fall back to the default; the value is applied as the image size
    public static void setImageCacheSize(int cacheSize) {
        // For example 20000000 is below the range and becomes 73400320.
        if (cacheSize < 30000000 || cacheSize > 150000000) {
            cacheSize = 73400320;
        }

        setCacheSizes(cacheSize, videoCacheSize);
    }

    /**
     * Before the singleton exists, only the static fields change and the new stores read them.
     * Afterwards only the live stores are trimmed and the static fields keep their old values.
     */
    public static void setCacheSizes(final int imageCacheSize, final int videoCacheSize) {
        if (instance == null) {
            synchronized (ImageCache.class) {
                if (instance == null) {
                    ImageCache.imageCacheSize = imageCacheSize;
                    ImageCache.videoCacheSize = videoCacheSize;
                }
            }
        } else {
            if (imageCacheSize != ImageCache.imageCacheSize) {
                instance.imageStore.trimToSize(imageCacheSize);
            }

            if (videoCacheSize != ImageCache.videoCacheSize) {
                instance.videoStore.trimToSize(videoCacheSize);
            }
        }

    }

    public String getStoreFilePath(String key, DiskCacheStore store) {
        String cacheKey = toCacheKey(key);
        return store.getDirectoryPath() + cacheKey;
    }

    // Falls back to the alphanumeric characters of the url (at most 50) when hashing yields nothing
    public static String toCacheKey(String url) {
        String res;
        try {
            res = HashUtils.hash(url);
            if (TextUtils.isEmpty(res)) {
                res = Pattern.compile("[^a-zA-Z0-9]").matcher(url).replaceAll("").trim();
                if (res.length() > 50) {
                    res = res.substring(0, 50);
                }
            }

            return res;
        } catch (Throwable e) {
            AdLog.logException(e);

            try {
                res = Pattern.compile("[^a-zA-Z0-9]").matcher(url).replaceAll("").trim();
                if (res.length() > 50) {
                    res = res.substring(0, 50);
                }

                return res;
            } catch (Throwable e2) {
                AdLog.logException(e2);
                // If the fallback also throws, for instance on a null url, every such key becomes
                // "fixed" and they share one cache entry.
                return "fixed";
            }
        }
    }

    /**
     * Decodes a file to a full-color bitmap and returns null for a missing file or any decode
     * failure, OutOfMemoryError included.
     */
    static public class BitmapDecoder implements Decoder {
        public BitmapDecoder() {
        }

        public Bitmap decodeObject(Object object) {
            return object instanceof Bitmap ? (Bitmap) object : null;
        }

        public Bitmap decodeFile(File cacheFile) {
            try {
                if (cacheFile != null && cacheFile.exists()) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    return BitmapFactory.decodeFile(cacheFile.getPath(), opts);
                }
            } catch (OutOfMemoryError e) {
                AdLog.logTagged("CacheEngine", "image fetch fail，OOM");
            } catch (Throwable e) {
                AdLog.logTagged("CacheEngine", "image parse exception");
            }

            return null;
        }
    }

    /**
     * Passes files through unchanged and gives null for in-memory data that is not a File.
     */
    static public abstract class FileDecoder implements Decoder {
        public FileDecoder() {
        }

        public File decodeObject(Object object) {
            return object instanceof File ? (File) object : null;
        }

        public File decodeFile(File cacheFile) {
            return cacheFile;
        }
    }

    /**
     * decodeObject handles data taken from a cache entry; decodeFile handles a file on disk.
     */
    public interface Decoder {
        Object decodeObject(Object object);

        Object decodeFile(File file);
    }

    /**
     * writeEntry reports TOO_LARGE before any write, WRITE_FAILED on an exception, or the store's
     * outcome through its listener.
     */
    public interface Callback {
        void onSuccess(File file);

        void onError(CacheError error);
    }
}
