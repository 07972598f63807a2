/*
 * Shows an image from a local file with zoom. initView shows the progress bar and starts an
 * AsyncTask that decodes the file on a background thread. onPostExecute hides the progress bar and
 * passes the bitmap to setNewHeader, which displays it and attaches a PhotoViewAttacher whose long
 * press and tap handlers do nothing.
 */
package com.fenvivex.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.fenvivex.R;
import com.fenvivex.image.BitmapDecoder;
import com.fenvivex.image.DisplayOptions;
import com.fenvivex.image.ScaleType;
import com.fenvivex.view.CircleProgressBar;
import com.fenvivex.view.photoview.PhotoViewAttacher;

import java.io.File;

public class LocalImageFragment extends BaseFragment {


    private ImageView imageView;
    private PhotoViewAttacher mAttacher;

    /**
     * One task per fragment instance, and an Android AsyncTask can be executed only once.
     */
    private AsyncTask<Void, Void, Bitmap> loadUploadBitmapTask = new AsyncTask<Void, Void, Bitmap>() {

        @Override
        protected Bitmap doInBackground(Void... params) {

            // Reads bitmapFile, which the constructor sets before initView can start the task.
            return BitmapDecoder.decodeFile(bitmapFile.getPath());
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            circleProgressBar.setVisibility(View.GONE);
            setNewHeader(bitmap);

        }
    };

    @Override
    protected void initView(View v) {
        circleProgressBar.setVisibility(View.VISIBLE);
        loadUploadBitmapTask.execute();
    }


    private DisplayOptions imageConfig = new DisplayOptions();

    public LocalImageFragment(File bitmapFile) {
        // Sets INSIDE scaling on this fragment's own DisplayOptions.
        imageConfig.scaleType = ScaleType.INSIDE;
        this.bitmapFile = bitmapFile;
    }

    File bitmapFile;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.image_fragment;
    }

    CircleProgressBar circleProgressBar;

    @Override
    protected void onWidgetClick(View v) {

    }

    final void setNewHeader(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        setAttacher();
    }

    private void setAttacher() {


        // The long-press listener returns true, so the press is consumed with no action.
        mAttacher = new PhotoViewAttacher(imageView);
        mAttacher.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {


                return true;
            }
        });

        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View arg0, float arg1, float arg2) {

            }
        });
    }
}
