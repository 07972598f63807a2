/*
 * Lets a BaseActivity get an image from the gallery or camera, optionally crop it, and hand a
 * processed file plus a thumbnail to an ImageSelectListener. pickFromGallery and takePhoto
 * register one shared ImagePickerResultCallback with the activity under a request code and start
 * the external screen. The result returns to onActivityResult, which either opens the crop screen
 * or starts ImageProcessTask. The task decodes and rotates the image, scales it, adds the asset
 * watermark, writes a size-limited JPEG and builds a thumbnail off the main thread, then dismisses
 * the dialog and notifies the listener.
 */
package com.fenvivex.image;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.database.Path;
import com.fenvivex.database.Properties;
import com.fenvivex.util.FileUriProvider;
import com.fenvivex.util.ImageUtil;
import com.fenvivex.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片选择器
 *
 */

public class ImagePicker {
    /**
     * 图片选择事件监听器
     */
    public interface ImageSelectListener {
        /**
         * 选择事件
         *
         * @param file 图片文件
         * @param bmp  缩略图
         */
        public abstract void onSelect(File file, Bitmap bmp);
    }

    /** 拍照回传结果代码 **/
    private final static int PHOTO_RESULT = 2;
    /** 图库选择回传结果代码 **/
    private final static int IMAGE_RESULT = 1;

    /** 图片展示宽度 **/
    private int outWidth = 1080;
    /** 图片展示高度 **/
    private int outHeight = 1080;

    /** 图片最大byte大小 单位为kb **/
    private long maxFileSizeKb = 100;

    /** 裁剪功能开关 **/
    private boolean cropEnabled = false;

    /** 拍照时临时路径 **/
    private String photoPath;

    /** 缩略图高度 **/
    private int thumbHeight = 0;

    /** 缩略图宽度 **/
    private int thumbWidth = 0;

    /**
     * 活动页面
     */
    BaseActivity activity;

    // 结果回调实例
    private ActivityResultCallback resultCallback = new ImagePickerResultCallback(this);

    // 图片选择监听器
    private ImageSelectListener listener;

    /**
     * 方法new带监听器的实例
     *
     * @param activity helper运行环境
     * @param listener 监听器
     */
    private ImagePicker(BaseActivity activity, ImageSelectListener listener) {
        // Defaults apply: 1080 by 1080 output, a 100 KB limit and no thumbnail scaling.
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 方法new带监听器和参数的实例
     *
     * @param activity  helper运行环境
     * @param listener  监听器
     * @param width     图片显示宽度
     * @param height    图片显示高度
     * @param maxSizeKb 最大文件大小
     * @param thumbW    缩略图宽度
     * @param thumbH    缩略图高度
     */
    private ImagePicker(BaseActivity activity, ImageSelectListener listener, int width,
                        int height, long maxSizeKb, int thumbW, int thumbH) {
        this.activity = activity;
        this.listener = listener;

        this.outWidth = width;
        this.outHeight = height;
        this.maxFileSizeKb = maxSizeKb;

        this.thumbWidth = thumbW;
        this.thumbHeight = thumbH;

        // Sized instances never crop, whatever the other arguments are.
        this.cropEnabled = false;
    }

    /**
     * 方法获取指定参数的实例
     *
     * @param activity  helper运行环境
     * @param listener  监听器
     * @param width     图片显示宽度
     * @param height    图片显示高度
     * @param maxSizeKb 最大文件大小
     * @param thumbW    缩略图宽度
     * @param thumbH    缩略图高度
     * @return ImagePicker 图片选择器实例
     */
    public static ImagePicker newInstanceSized(BaseActivity activity, ImageSelectListener listener,
                                               int width, int height, long maxSizeKb, int thumbW, int thumbH) {
        return new ImagePicker(activity, listener, width, height, maxSizeKb, thumbW, thumbH);
    }

    /**
     * 方法获取指定活动的实例
     *
     * @param activity helper运行环境
     * @param listener 监听器
     * @return ImagePicker 图片选择器实例
     */
    public static ImagePicker newInstance(BaseActivity activity, ImageSelectListener listener) {
        ImagePicker imgPicker = new ImagePicker(activity, listener);
        // Only this factory enables cropping, so gallery and camera results go to the crop screen
        // before processing.
        imgPicker.cropEnabled = true;
        return imgPicker;
    }

    /**
     * 方法从手机相册选取图片
     */
    public void pickFromGallery() {
        try {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");

                // The callback is registered under the same request code before starting, so the
                // activity can route the result back to this picker.
                activity.insertActivityResultCallback(resultCallback, IMAGE_RESULT);
                activity.startActivityForResult(intent,
                        IMAGE_RESULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (ActivityNotFoundException e) {
            Logger.printStackTrace(e);
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("image/*");
            activity.insertActivityResultCallback(resultCallback, IMAGE_RESULT);
            activity.startActivityForResult(intent, IMAGE_RESULT);
        }
    }

    /**
     * 方法用照相获取图片
     */
    public void takePhoto() {
        // The camera writes to this timestamped DCIM path, and onActivityResult reads photoPath
        // later, so it must be set before the capture starts.
        photoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + "/" + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // FileUriProvider turns the file into a Uri that the camera app can write to.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriProvider.getUri(activity, new File(photoPath)));

        activity.insertActivityResultCallback(resultCallback, PHOTO_RESULT);
        activity.startActivityForResult(intent, PHOTO_RESULT);
    }

    /**
     * 结果回调处理
     *
     * @param requestCode 请求代码
     * @param resultCode  请求结果代码
     * @param data        返回数据
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; cancelled or failed results are dropped without any message.
        if (resultCode == -1) {
            if (requestCode == IMAGE_RESULT) {
                final Uri imageUri;
                if (data != null) {
                    imageUri = data.getData();
                } else {
                    imageUri = null;
                }

                // A missing Uri shows the error toast, while a Uri whose path cannot be resolved
                // still goes on with a null path.
                if (imageUri != null) {
                    if (cropEnabled) {
                        startClip(getPathFromUri(activity, imageUri));
                    } else {
                        activity.showProcessingDialog("图片处理中");

                        new ImageProcessTask(getPathFromUri(activity, imageUri)).execute();
                    }
                } else {
                    Toast.makeText(activity, "出错了", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == PHOTO_RESULT) {
                if (cropEnabled) {
                    // For camera results the intent data is not used; the image is the file at
                    // photoPath.
                    startClip(photoPath);
                } else {
                    activity.showProcessingDialog("图片处理中");

                    new ImageProcessTask(photoPath).execute();
                }
            }
        }
    }

    /**
     * 尝试获取位图，若失败返回null
     */
    private Bitmap loadBitmapOrNull(String path) {
        // Decodes with EXIF rotation applied. Any decode failure, or a null or recycled bitmap,
        // yields null. It runs on the task's worker thread, so onImageReady shows the toast.
        Bitmap bmp = null;

        try {
            bmp = decodeBitmap(path, true);

            if (bmp == null || bmp.isRecycled()) {
                bmp = null;
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        return bmp;
    }

    /**
     * 通知监听器事件
     */
    private void notifySelected(File file, Bitmap bmp) {
        if (listener != null) {
            listener.onSelect(file, bmp);
        }
    }

    /**
     * 方法从uri获取路径
     *
     * @param context 上下文
     * @param uri     uri
     * @return String 文件路径
     */
    private String getPathFromUri(Context context, Uri uri) {
        String path = null;
        if (uri != null) {
            // The scheme decides the lookup: none or file uses the Uri path directly, content
            // queries the media DATA column, and any other scheme leaves the result null.
            String scheme = uri.getScheme();
            if (scheme == null)
                path = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null,
                        null, null);
                if (cursor != null) {
                    // Only the first row is read; an empty cursor or a missing column leaves path
                    // null, and a non-null cursor is closed in both cases.
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (columnIndex > -1) {
                            path = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return path;
    }


    /**
     * 方法跳转至剪切页面
     *
     * @param path 路径
     */
    private void startClip(String path) {
        // The crop screen's result arrives at CropResultCallback, which starts ImageProcessTask on
        // the cropped file.
        AppHelper.showClipImageActivity(activity, new CropResultCallback(this), path);
    }

    /**
     * 图片转换任务
     */
    class ImageProcessTask extends AsyncTask<Void, Void, File> {

        private String sourcePath;

        private Bitmap decoded;
        private Bitmap resized;
        private Bitmap thumbnail;

        ImageProcessTask(String sourcePath) {
            this.sourcePath = sourcePath;
        }

        @Override
        protected File doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread; onPostExecute then calls onImageReady on the
            // main thread, where dialogs and toasts are allowed.
            return processImage(params);
        }

        @Override
        protected void onPostExecute(File result) {
            onImageReady(result);
        }

        /**
         * 方法将图片转换大小和保存并生成缩略图
         *
         * @param params 参数集合
         * @return File 转换后的文件
         */
        protected File processImage(Void... params) {
            // The steps run in a fixed order: decode with rotation, scale to outWidth by
            // outHeight, watermark, compress and save, then decode the saved file again for the
            // thumbnail.
            decoded = loadBitmapOrNull(sourcePath);
            if (decoded == null) {
                return null;
            }
            resized = scaleBitmap(decoded, outWidth, outHeight);
            // scaleBitmap returns the same object when no scaling was needed, so the source is
            // recycled only when a new bitmap replaced it.
            if (!decoded.equals(resized)) {
                decoded.recycle();
            }

            decoded = null;

            Bitmap resultBitmap = null;

            try {
                // If the asset cannot be opened, the IOException is logged and the bitmap without
                // a watermark is saved instead.
                Bitmap waterMark = BitmapFactory.decodeStream(activity.getAssets().open(
                        "watermark_480_360.png"));

                resultBitmap = ImageUtil.addWatermark(resized, waterMark, 100);
            } catch (IOException e) {
                Logger.printStackTrace(e);
            }

            if (resultBitmap == null) {
                resultBitmap = resized;
                Logger.i("水印", "图片添加水印失败！");
            } else {
                Logger.i("水印", "图片添加水印成功！");
            }

            File file = saveCompressed(resultBitmap);

            // The bitmap is recycled once its bytes are written; the thumbnail is built from the
            // saved file, so it reflects the JPEG compression.
            resultBitmap.recycle();

            // 生成缩略图
            thumbnail = BitmapDecoder.decodeFile(file.getPath());

            // Thumbnail scaling runs only when a thumbnail size was given; otherwise the full
            // saved image goes to the listener.
            if (thumbHeight > 0 || thumbWidth > 0) {
                Bitmap scaled = scaleBitmap(thumbnail, thumbWidth, thumbHeight);
                if (!thumbnail.equals(scaled)) {
                    thumbnail.recycle();
                }
                thumbnail = scaled;
            }

            return file;
        }

        /**
         * 方法在处理完成后关闭对话框并通知监听器
         *
         * @param file 处理后保存的文件
         */
        protected void onImageReady(File file) {
            // In crop mode sourcePath is the crop screen's output, deleted after processing;
            // gallery and camera originals reach this task only when cropping is off, and they are
            // kept.
            if (cropEnabled) {
                new File(sourcePath).delete();
            }

            activity.dismissProcessingDialog();
            // A null file means the source could not be decoded.
            if (file != null) {
                notifySelected(file, thumbnail);
            } else {
                Toast.makeText(activity, "出错了", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 方法解码位图
     *
     * @param filename          文件名
     * @param correctOrientation 是否变换位图结构
     * @return Bitmap 解码后的位图
     */
    private Bitmap decodeBitmap(String filename, boolean correctOrientation) {
        Bitmap decoded;
        if (!correctOrientation) {
            decoded = decodeSampled(filename);
        } else {
            decoded = decodeSampled(filename);

            ExifInterface exif = null;
            try {
                exif = new ExifInterface(filename);
            } catch (IOException e) {
                Logger.printStackTrace(e);
            }

            int angle = 0;
            // When EXIF cannot be read, or the orientation is normal, flipped or absent, angle
            // stays 0 and the bitmap is returned as decoded.
            if (exif != null) {

                switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        angle = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        angle = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        angle = 270;
                        break;
                    default:
                        break;
                }
            }

            if (angle != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);
                // createBitmap with the rotation matrix yields a new bitmap; at 90 or 270 degrees
                // width and height swap, so 4000x3000 becomes 3000x4000.
                decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(),
                        decoded.getHeight(), matrix, true);
            }
        }

        return decoded;
    }

    /**
     * 方法从文件路径解码一幅位图
     *
     * @param filename 文件名
     * @return Bitmap 解码后的位图
     */
    private Bitmap decodeSampled(String filename) {
        return BitmapDecoder.decodeFile(filename);
    }

    /**
     * 方法缩放位图
     *
     * @param bmp    位图
     * @param width  宽度
     * @param height 高度
     * @return Bitmap 缩放后的位图
     */
    private Bitmap scaleBitmap(Bitmap bmp, int width, int height) {
        Bitmap resized = bmp;
        // Scales only when a target dimension is set and the bitmap is larger than the target on
        // either side, and a zero target counts as smaller: 4000x3000 against 1080x1080 is scaled,
        // while 800x600 is returned as is. Height is passed before width.
        if ((width > 0 || height > 0) && (width < bmp.getWidth() || height < bmp.getHeight())) {
            resized = BitmapScaler.scaleDown(bmp, height, width);
        }
        return resized;
    }

    /**
     * 方法保存压缩后的文件
     * @param bitmap 位图
     * @return File 保存压缩后的文件
     */
    private File saveCompressed(Bitmap bitmap) {
        // A limit of 0 or less skips quality compression and goes straight to
        // Properties.saveBitmapAsJPEG.
        if (maxFileSizeKb > 0) {
            // 质量压缩
            int quality = 90;

            // Starts at quality 100, then retries at 90, 80 and so on until the size fits, down to
            // quality 0, whose bytes are kept even when they do not fit. The byte count is divided
            // by 1024 in whole numbers before comparing, so a 100 KB limit accepts up to 103423
            // bytes.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //这里压缩100%,放入baos中；
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            //判断压缩之后图片的大小
            while ((baos.toByteArray().length / 1024) > maxFileSizeKb && quality >= 0) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality -= 10;
            }

            // The name is the current time in milliseconds, and an existing file with that name is
            // deleted first.
            String finalPath = Path.getMyDcimDirString() + System.currentTimeMillis() + ".jpg";

            // 保存文件

            File finalImage = new File(finalPath);
            if (finalImage.exists()) {
                finalImage.delete();
            }

            try {
                finalImage.createNewFile();

                // On an IOException the error is logged and control falls through to the
                // Properties save below.
                FileOutputStream fos = new FileOutputStream(finalImage);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();

                return finalImage;
            } catch (IOException e) {
                Logger.printStackTrace(e);

            }
        }

        // Reached when the size limit is disabled or the direct write failed.
        String path = Properties.saveBitmapAsJPEG(bitmap, System.currentTimeMillis() + ".jpg", true);
        return new File(path);
    }
}
