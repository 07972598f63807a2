/*
 * Delivers images to listeners through a three-level lookup: an in-process memory cache, then the
 * disk cache, then an HTTP download. The disk and network steps run as background tasks on a
 * two-thread queue. Requests are keyed by URL plus an optional width and height. A weak map from
 * target to pending task lets a repeated request for the same target reuse or replace the task
 * already queued. init must run before display, because display reads the memory cache and task
 * queue that init creates.
 */
package com.fenvivex.image;

import android.graphics.Bitmap;

import com.fenvivex.cache.SizeLimitedCache;
import com.fenvivex.collection.ModifiableKeyValue;
import com.fenvivex.network.HttpUtils;
import com.fenvivex.network.NetworkException;
import com.fenvivex.task.BackgroundTask;
import com.fenvivex.task.TaskExecutor;
import com.fenvivex.util.Logger;
import com.fenvivex.util.TextUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.util.WeakHashMap;

public class ImageLoader {

    static final String TAG = ImageLoader.class.getSimpleName();
    private static ImageLoader.ImageTaskQueue taskQueue;
    private static ImageLoader.MemoryCache memoryCache;
    /**
     * The cast applies to maxMemory's result before dividing: a heap limit of 268,435,456 bytes
     * gives 16,777,216 bytes (one sixteenth) for cached bitmaps.
     */
    private final static int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 16;
    /**
     * Weak keys let an entry disappear once its target is garbage-collected, even without an
     * explicit remove.
     */
    private static WeakHashMap<Object, ImageTask> pendingRequests = new WeakHashMap<Object, ImageTask>();

    public static void init() {
        ImageLoader.memoryCache = new ImageLoader.MemoryCache();
        taskQueue = new ImageLoader.ImageTaskQueue(2);
    }

    public static ImageTask display(Object thisPtr, String url, ImageLoadListener listener, int width, int height) {
        return display(thisPtr, null, url, listener, width, height);
    }

    public static ImageTask display(Object thisPtr, String url, ImageLoadListener listener) {
        return display(thisPtr, url, listener, 0, 0);
    }

    public static ImageTask display(Object thisPtr, Object target, String requestUrl, ImageLoadListener listener, int width, int height) {

        ImageTask task = null;

        // A blank URL reports the error synchronously and returns null without queuing anything.
        if (TextUtils2.isBlank(requestUrl)) {
            listener.onError("请求加载的图片URL为空");
        } else {

            String thisKey;
            // Both dimensions must be positive to get a sized key. For example, "img/a.png" with
            // 100 and 200 gives "img/a.png/100/200", while 0 and 200 fall back to the bare URL.
            // ImageTask builds the same key.
            if (width > 0 && height > 0) {
                thisKey = requestUrl + "/" + width + "/" + height;
            } else {
                thisKey = requestUrl;
            }

            MemoryEntry thisEntry = memoryCache.get(thisKey);
            // A memory hit calls the listener on the calling thread before returning, and the
            // method returns null because no task was created.
            if (thisEntry != null) {
                Logger.info(TAG, "加载图片大小: " + thisEntry.bitmap.getWidth() + " " + thisEntry.bitmap.getHeight() + " 出处:" + ImageSource.MEMORY);
                listener.onLoadFinish(thisKey, thisEntry.bitmap, ImageSource.MEMORY);
            } else {
                // 将与容器控件的映射关系存起来，若列表中有多个有同样的imageTask，这样才能知道原来的是什么task
                if (target != null) {
                    Logger.info(TAG, "映射图片到控件");
                    task = pendingRequests.get(target);
                    if (task != null) {
                        Logger.info(TAG, "映射图片到控件任务重复存在");
                        // For an identical URL and size on the same target, the queued task is
                        // returned and the new listener is not attached. A different URL or size
                        // cancels the old task first, so the target does not later receive the old
                        // image.
                        if (task.url.equals(requestUrl) && task.width == width &&
                                task.height == height) {
                            Logger.info(TAG, "映射图片到控件任务重复存在，不用新增了。旧的还没回调呢");
                            return task;
                        } else {
                            pendingRequests.remove(target);
                            cancel(thisPtr, task);
                        }
                    }
                }
                task = new ImageTask(requestUrl, listener, width, height, target);
                // Registered before queuing so that onLoadComplete or onCancelled can find the
                // mapping and remove it.
                pendingRequests.put(target, task);
                task = taskQueue.put(thisPtr, task);
            }
        }
        return task;
    }

    /**
     * Cancels queued tasks and empties the memory cache; the disk cache is left intact.
     */
    public static void destroy() {
        taskQueue.cancelAll();
        memoryCache.evictAll();
    }

    public static void cancel(Object thisPtr, ImageTask task) {
        taskQueue.cancelTask(thisPtr, task);
    }

    enum ResultCode {
        SUCCESS, ERROR, CANCEL;
    }

    public enum ImageSource {
        MEMORY, DISK, DISK_COMPRESS_THUMBNAIL, SERVER
    }

    public interface ImageLoadListener {

        void onLoadFinish(String requestUrl, Bitmap bitmap, ImageSource source);

        void onError(String error);
    }

    private static class MemoryEntry implements ModifiableKeyValue<String> {
        private Bitmap bitmap;
        private String cacheKey;

        @Override
        public String getKey() {
            return getCacheKey();
        }

        @Override
        public void modifyKey(String key) {
            setCacheKey(key);
        }

        public MemoryEntry(String requestKey, Bitmap bitmap) {
            this.bitmap = bitmap;
            this.cacheKey = requestKey;
        }

        public String getCacheKey() {
            return cacheKey;
        }

        public void setCacheKey(String cacheKey) {
            this.cacheKey = cacheKey;
        }
    }

    private static class ImageTaskQueue extends TaskExecutor<Object, ResultCode> {

        public ImageTaskQueue(int maxThreadCount) {
            super(maxThreadCount);
        }

        public final ImageTask put(Object thisPtr, ImageTask task) {
            super.execute(thisPtr, task);
            return task;
        }
    }

    public static class ImageTask extends BackgroundTask {

        private final String url;
        private final ImageLoadListener listener2;
        private final String cacheKey;
        private final int width;
        private final int height;
        private Object target;

        private String message;
        private Bitmap bitmap;
        private ImageLoader.ImageSource source;

        ImageTask(String requestUrl, ImageLoader.ImageLoadListener listener2, int width, int height, Object target) {
            super();
            this.url = requestUrl;
            this.listener2 = listener2;
            this.width = width;
            this.height = height;
            // This key must match the format built in display, because it is used for the memory
            // cache, the disk cache and the download.
            this.cacheKey = width > 0 && height > 0 ? requestUrl + "/" + width + "/" + height : requestUrl;
            this.target = target;
        }

        @Override
        public void onPostExecute(Object result) {
            onLoadComplete((ResultCode) result);
        }

        @Override
        public Object doInBackground() {
            return loadImage();
        }

        public ResultCode loadImage() {

            // A task cancelled before it starts skips both disk lookups and goes straight to the
            // cancellation branch below.
            if (!isCancelled()) {
                bitmap = DiskImageCache.getBitmap(cacheKey);
                if (bitmap != null) {
                    memoryCache.put(new ImageLoader.MemoryEntry(cacheKey, bitmap));
                    this.message = "从本地加载缩略图成功";
                    this.source = ImageLoader.ImageSource.DISK;
                    return ResultCode.SUCCESS;
                } else if (height > 0 && width > 0) {
                    bitmap = DiskImageCache.getBitmap(url);
                    if (bitmap != null) {
                        try {
                            // If centerCrop rejects its arguments, the uncropped original is
                            // cached and returned under the sized key instead.
                            bitmap = BitmapScaler.centerCrop(bitmap, width, height);
                        } catch (IllegalArgumentException ignore) {
                        }
                        memoryCache.put(new ImageLoader.MemoryEntry(cacheKey, bitmap));
                        DiskImageCache.putBitmap(cacheKey, bitmap);
                        this.message = "从本地加载原图并压缩成功";
                        this.source = ImageLoader.ImageSource.DISK_COMPRESS_THUMBNAIL;
                        return ResultCode.SUCCESS;
                    }
                }
            }

            ResultCode resultCode = ResultCode.SUCCESS;
            try {
                if (isCancelled()) {
                    resultCode = ResultCode.CANCEL;
                } else {

                    // The download uses cacheKey, so a sized request fetches the URL with
                    // /width/height appended rather than the bare URL.
                    InputStream is = HttpUtils.fetchGet(cacheKey, null, null).getBody();
                    Logger.info(TAG, "图片输入流从后台成功返回");

                    // Cancellation is checked again after the network call and again after
                    // decoding. A cancelled task ends with CANCEL, so no listener method fires.
                    if (isCancelled()) {
                        resultCode = ResultCode.CANCEL;
                    } else {
                        bitmap = BitmapDecoder.decodeStream(is);
                        try {
                            is.close();
                        } catch (IOException e) {
                            Logger.printStackTrace(e);
                        }

                        if (bitmap == null) {
                            resultCode = ResultCode.ERROR;
                            this.message = "从后台加载失败";
                        } else {
                            // The decoded bitmap enters the memory cache even if the task is
                            // cancelled right after, but once cancelled the disk write is skipped.
                            memoryCache.put(new ImageLoader.MemoryEntry(cacheKey, bitmap));

                            if (!isCancelled()) {
                                DiskImageCache.putBitmap(cacheKey, bitmap);
                                this.message = "从后台加载成功";
                                this.source = ImageLoader.ImageSource.SERVER;
                            } else {
                                resultCode = ResultCode.CANCEL;
                            }
                        }
                    }
                }
            } catch (NetworkException e) {
                resultCode = ResultCode.ERROR;
                this.message = "从后台加载失败";
            }
            return resultCode;
        }

        public void onLoadComplete(ResultCode resultCode) {

            if (bitmap != null) {
                Logger.info(TAG, "加载图片大小: " + bitmap.getWidth() + " " + bitmap.getHeight() + " 出处:" + source);
            }

            // CANCEL reaches no listener, and success reports cacheKey rather than the bare URL as
            // the request key.
            switch (resultCode) {
                case SUCCESS:
                    listener2.onLoadFinish(cacheKey, bitmap, source);
                    break;
                case ERROR:
                    listener2.onError(message);
                    break;
                default:
            }

            // The target mapping is removed on every outcome, so the next display call for that
            // target queues a fresh task.
            if (target != null) {
                pendingRequests.remove(target);
            }
        }

        @Override
        public void onCancelled() {
            if (target != null) {
                pendingRequests.remove(target);
            }
        }
    }

    private static class MemoryCache extends SizeLimitedCache<String, ImageLoader.MemoryEntry> {

        public MemoryCache() {
            super(memoryCacheSize);
        }

        @Override
        protected int sizeOf(String key, ImageLoader.MemoryEntry entry) {
            // Each entry costs the bitmap's byte count; for example, a 100x200 ARGB_8888 bitmap
            // counts 80,000 bytes against the limit.
            return entry.bitmap.getByteCount();
        }

        @Override
        protected void entryRemoved(ImageLoader.MemoryEntry entry) {
            super.entryRemoved(entry);
            // Drops the evicted entry's bitmap reference so the entry no longer keeps the bitmap
            // reachable.
            entry.bitmap = null;
        }
    }
}
