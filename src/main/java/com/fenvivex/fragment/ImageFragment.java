/*
 * Shows one downloaded image full screen, with zoom. initView loads it through ImageLoader2 with
 * INSIDE scaling. Each loaded bitmap goes through showImage, which stores it, displays it and
 * attaches a PhotoViewAttacher: a long press opens a bottom menu and a tap finishes the activity.
 * The menu offers a full-size download when the shown bitmap's dimensions differ from the recorded
 * ones, and it always offers saving the current bitmap as a PNG.
 */
package com.fenvivex.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.fenvivex.R;
import com.fenvivex.cache.Describable;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.dialog.BottomMenuDialog;
import com.fenvivex.dialog.callback.BottomMenuCallback;
import com.fenvivex.image.DisplayOptions;
import com.fenvivex.image.DrawLayer;
import com.fenvivex.image.ImageLoader;
import com.fenvivex.image.ImageLoader2;
import com.fenvivex.image.ScaleType;
import com.fenvivex.view.CircleProgressBar;
import com.fenvivex.view.photoview.PhotoViewAttacher;

public class ImageFragment extends BaseFragment {


    private ImageView imageView;
    private PhotoViewAttacher mAttacher;
    /**
     * Supplies the url, byte size and recorded width and height that the menu text and the
     * full-size check use.
     */
    final ImageDownloadAttach image;

    public ImageFragment(ImageDownloadAttach image) {
        // imageConfig is declared further down, but field initializers run before the constructor
        // body, so it already exists here.
        imageConfig.scaleType = ScaleType.INSIDE;
        this.image = image;
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.image_fragment;
    }

    CircleProgressBar circleProgressBar;

    @Override
    protected void onWidgetClick(View v) {
    }

    BottomMenuDialog<Describable> menuDialog;

    Describable menuItem4NativeImage = new Describable() {
        @Override
        public String getDesc() {
            // Integer division, so a size of 2,345,678 bytes shows as 2345kb.
            return "查看原图(" + image.getSize()/1000 + "kb)";
        }
    };

    Describable menuItem4Save = new Describable() {
        @Override
        public String getDesc() {
            return "存储到手机";
        }
    };

    private BottomMenuCallback<Describable> menuItemListener = new BottomMenuCallback<Describable>() {

        @Override
        public void onItemClick(Describable item, int index) {
            // The menu items are fixed anonymous objects, so equals here matches the exact item
            // passed to setData.
            if (item.equals(menuItem4NativeImage)) {
                getBaseActivity().showProcessingDialog("下载原图中");
                // Loads the full url with ImageLoader. On success showImage swaps in the new
                // bitmap, whose size now matches, so the next menu only offers saving.
                ImageLoader.display(getBaseActivity(), image.getUrl(), new ImageLoader.ImageLoadListener() {
                    @Override
                    public void onLoadFinish(final String url, final Bitmap loadedBitmap, final ImageLoader.ImageSource source) {
                        circleProgressBar.setVisibility(View.GONE);
                        getBaseActivity().dismissProcessingDialog();
                        showImage(loadedBitmap);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        circleProgressBar.setVisibility(View.GONE);
                        getBaseActivity().dismissProcessingDialog();
                        getBaseActivity().showToast(errorMsg);
                    }
                });


            } else if (item.equals(menuItem4Save)) {
                // Saves whatever bitmap is shown, named by the current milliseconds. A null path
                // means the save failed.
                String savePath = Properties.saveBitmapAsPNG(bitmap, System.currentTimeMillis() + ".png", false);
                if (savePath != null)
                    getBaseActivity().showToast("图片储存为" + savePath);
                else
                    getBaseActivity().showToast("存储出错了！");
            }
        }
    };

    /**
     * Does nothing until a bitmap has loaded. The dialog is created once, but its items are chosen
     * again each time: a 540x960 bitmap for a 1080x1920 image shows both items, and a matching
     * size shows only save.
     */
    final void showMenu() {
        if (bitmap != null) {
            if (menuDialog == null) menuDialog = BottomMenuDialog.getInstance(getBaseActivity(), menuItemListener);
            if (bitmap.getHeight() == image.getHeight() && bitmap.getWidth() == image.getWidth()) {
                menuDialog.setData(menuItem4Save);
            } else {
                menuDialog.setData(menuItem4NativeImage, menuItem4Save);
            }
            menuDialog.show();
        }
    }

    private DisplayOptions imageConfig = new DisplayOptions();


    @Override
    protected void initView(View v) {

        ImageLoader2.display(this, imageView, image, imageConfig, new ImageLoader2.ImageLoadListener() {
            @Override
            public void onNull(View view, int defaultId, DrawLayer drawLayer, int width, int height) {

            }

            @Override
            public void onLoadFinish(View view, Bitmap bitmap, ImageLoader.ImageSource source, DrawLayer drawLayer, int width, int height) {
                circleProgressBar.setVisibility(View.GONE);
                showImage(bitmap);

            }

            @Override
            public void onError(View view, String message, int defaultId, DrawLayer drawLayer, int width, int height) {
                circleProgressBar.setVisibility(View.GONE);
                getBaseActivity().showToast(message);
            }
        });

    }


    Bitmap bitmap;


    /**
     * Each call makes a new attacher for the same ImageView, which happens after the first load
     * and again after the full-size download.
     */
    final void showImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        mAttacher = new PhotoViewAttacher(imageView);
        mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press is only consumed when a bitmap exists to act on.
                if (ImageFragment.this.bitmap != null) {
                    showMenu();
                    return true;
                }
                return false;
            }
        });

        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View v, float x, float y) {
                getBaseActivity().finish();
            }
        });
    }


}
