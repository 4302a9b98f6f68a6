/*
 * Loads images by URL from a memory cache, then a disk cache, then a network download, and hands
 * the bitmap to each view still waiting on that URL. mLoadingMap groups waiting views by URL, so
 * concurrent requests for one URL share a single download. ImageLoaderCallback puts the result in
 * memory, sets it on matching views, optionally writes the bytes to disk and removes the map
 * entry. Disk keys are the hex hash code of the URL.
 */
package com.dornero.tv.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dornero.tv.MarketApplication;
import com.dornero.tv.util.BitmapCache;
import com.dornero.tv.util.FileUtils;
import com.dornero.tv.util.Log;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageLoader {
    /**
     * Used when external storage exists but is not mounted.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20; // 20M
    private static final int SDCARD_DISK_CACHE_SIZE = 1024 * 1024 * 60; // 60M
    protected static final String IMAGE_FILE_SAVE_PATH = FileUtils.BESTV_FILE_PATH_ROOT + "/image";

    private static ImageLoader sImageLoader = null;
    private BitmapCache mBitmapCache = null;
    private DiskLruCache mDiskCache = null;
    /**
     * Maps a URL to the views waiting on its download; it holds an entry only while that download
     * runs, and its own monitor guards it.
     */
    private HashMap<String, List<ImageBase>> mLoadingMap = null;

    private ImageLoader() {
        synchronized (ImageLoader.class) {
            initMemoryCache();
            initDiskCache();
            mLoadingMap = new HashMap<String, List<ImageBase>>();
        }
    }

    public static ImageLoader getInstance() {
        if (sImageLoader == null) {
            sImageLoader = new ImageLoader();
        }
        return sImageLoader;
    }

    /**
     * Saves downloaded bytes to disk by default.
     */
    public void loadImage(String url, ImageBase imageBase) {
        loadImage(url, imageBase, true);
    }

    // A copy, so views added while the loader's thread walks it neither break nor change it.
    protected List<ImageBase> getImageList(String url) {
        synchronized (mLoadingMap) {
            List<ImageBase> list = mLoadingMap.get(url);
            return list == null ? null : new ArrayList<ImageBase>(list);
        }
    }

    protected void removeLoadImage(String url) {
        synchronized (mLoadingMap) {
            mLoadingMap.remove(url);
        }
    }

    //下载图片，可以选择保存还是不保存
    public void loadImage(String url, ImageBase imageBase, boolean isSaveDisk) {
        // With a null imageBase the cache checks are skipped and a download starts without any
        // entry in mLoadingMap.
        if (imageBase != null) {
            // Tagging first lets the download callback skip this view if it is later reused for a
            // different URL.
            imageBase.setImageTag(url);
            Bitmap memoryCache = mBitmapCache.get(url);
            if (memoryCache != null) {
                Log.d("yanbo", "memroy Cache not null");
                imageBase.setImage(memoryCache);
                return;
            } else {
                Log.d("yanbo", "memroy Cache null");
            }
            // A disk hit is decoded and shown but is not copied into the memory cache.
            Bitmap diskBitmap = readDiskCachedBitmap(url);
            if (diskBitmap != null) {
                Log.d("yanbo", "readDiskCachedBitmap not null");
                imageBase.setImage(diskBitmap);
                return;
            }
            Log.d("yanbo", "readDiskCachedBitmap null");
        }
        // Looked up and joined under the lock that the loader's thread takes to read and remove it.
        synchronized (mLoadingMap) {
            List<ImageBase> imageList = mLoadingMap.get(url);
            if (imageBase != null) {
                // A load that finished since the check above put its bitmap in memory before it
                // read the list.
                Bitmap loaded = mBitmapCache.get(url);
                if (loaded != null) {
                    imageBase.setImage(loaded);
                    return;
                }
                if (imageList != null) {
                    // 该url已在下载中，只加入等待列表
                    imageList.add(imageBase);
                    mLoadingMap.put(url, imageList);
                    return;
                } else {
                    // The first request for this URL creates the list and falls through to start
                    // the single download.
                    imageList = new ArrayList<ImageBase>();
                    imageList.add(imageBase);
                    mLoadingMap.put(url, imageList);
                }
            }
        }
        //开始下载
        ImageLoaderCallback callback = new ImageLoaderCallback(url, isSaveDisk);
        Loader loader = new Loader(callback);
        callback.setLoader(loader);
        loader.load(url);
    }

    private void initMemoryCache() {
        if (mBitmapCache == null) {
            // maxMemory in bytes is turned into kilobytes and a quarter of that is passed on; for
            // example, a 256 MB heap gives 262144 KB, so 65536 is passed.
            int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
            //以app内存的1/4为缓存
            mBitmapCache = new BitmapCache(maxMemoryKb / 4);
        }
    }

    private void initDiskCache() {
        // The disk cache is set up only when external storage exists; otherwise mDiskCache stays
        // null and disk reads and saves are skipped.
        if (FileUtils.existSDCard() && mDiskCache == null) {
            boolean isSDCARD = Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState());
            // 60 MB when storage is mounted, otherwise 20 MB.
            long cacheSize = isSDCARD ? SDCARD_DISK_CACHE_SIZE
                    : DISK_CACHE_SIZE;
            try {
                //先检查应用外置缓存目录是否存在
                File cacheDir = MarketApplication.getInstance().getExternalCacheDir();
                if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
                    //目录，版本，每项文件数，缓存最大容量
                    mDiskCache = DiskLruCache.open(cacheDir, 1, 1, cacheSize);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private Bitmap readDiskCachedBitmap(String url) {
        Bitmap bitmap = null;
        if (mDiskCache != null) {
            // The key is the hex form of url.hashCode(), so two URLs with equal hash codes share
            // one entry.
            String key = Integer.toHexString(url.hashCode());
            DiskLruCache.Snapshot snapShot;
            InputStream is;
            try {
                // Disk reads and writes take the same mDiskCache monitor.
                synchronized (mDiskCache) {
                    //获取key对应的快照数据
                    snapShot = mDiskCache.get(key);
                    if (snapShot != null) {
                        is = snapShot.getInputStream(0);
                        // decodeStream returns null for data it cannot read, and the caller treats
                        // that as a miss.
                        bitmap = BitmapFactory.decodeStream(is);
                        // Closing the snapshot closes its stream too.
                        snapShot.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    protected void putBitmapCache(String url, Bitmap bitmap) {
        if (mBitmapCache != null) {
            synchronized (mBitmapCache) {
                mBitmapCache.put(url, bitmap);
            }
        }
    }

    protected void saveImageDiskCache(String url, byte[] data) {
        if (mDiskCache != null) {
            DiskLruCache.Editor edit = null;
            // Uses the same key scheme as readDiskCachedBitmap.
            String key = Integer.toHexString(url.hashCode());
            synchronized (mDiskCache) {
                try {
                    //如果LruDiskCache中url为未写入状态，就更新失败
                    edit = mDiskCache.edit(key);
                    OutputStream os = edit.newOutputStream(0);
                    try {
                        os.write(data);
                    } finally {
                        os.close();
                    }
                    // commit publishes the entry and flush writes the journal. Any failure before
                    // this point aborts the edit, so no half-written entry remains.
                    edit.commit();
                    mDiskCache.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (edit != null) {
                        try {
                            edit.abort();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
