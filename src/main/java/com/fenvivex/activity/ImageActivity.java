/*
 * Shows one image full screen with pinch zoom and offers a bottom menu to load the full-size
 * original or save the current bitmap as a PNG. init reads the title and an ImageDownloadAttach
 * from the intent bundle and loads it through ImageLoader2 with inside scaling. showImage stores
 * the bitmap and attaches a PhotoViewAttacher whose long press and tap open the menu. The shared
 * bitmap field is the state each step reads: the menu opens only once it is set, and the save item
 * writes whatever bitmap it holds.
 */
package com.fenvivex.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.activity.base.CommonIntent;
import com.fenvivex.cache.Describable;
import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.database.Properties;
import com.fenvivex.dialog.BottomMenuDialog;
import com.fenvivex.dialog.callback.BottomMenuCallback;
import com.fenvivex.image.DrawLayer;
import com.fenvivex.image.DisplayOptions;
import com.fenvivex.image.ImageLoader;
import com.fenvivex.image.ImageLoader2;
import com.fenvivex.image.ScaleType;
import com.fenvivex.view.CircleProgressBar;
import com.fenvivex.view.photoview.PhotoViewAttacher;

public class ImageActivity extends BaseActivity {
	/**
	 * Keys a caller uses when filling the bundle that init reads.
	 */
	public static final String IMAGE_KEY = "image";
	public static final String TITLE_KEY = "title";
	private String title = "查看图片";
	ImageDownloadAttach image;
	private ImageView imageView;
	BottomMenuDialog<Describable> menuDialog;
	Describable menuItem4NativeImage = new Describable() {
		
		@Override
		public String getDesc() {
			// Integer division by 1000, e.g. a size of 256400 shows as 256kb.
			return "查看原图("+(image.getSize()/1000L)+"kb)";
		}
	},
	menuItem4Save = new Describable() {
		
		@Override
		public String getDesc() {
			return "存储到手机";
		}
	};
	
	private BottomMenuCallback<Describable> menuItemListener = new BottomMenuCallback<Describable>() {

		@Override
		public void onItemClick(Describable item, int position) {
			// Items are matched against the two fields above, so the instance chosen in the menu
			// decides the action.
			if(item.equals(menuItem4NativeImage)){
				showProcessingDialog("下载原图中");
				// The processing dialog stays up until one of the two callbacks dismisses it; on
				// success the original replaces the shown bitmap through showImage.
				ImageLoader.display(ImageActivity.this, image.getUrl(), new ImageLoader.ImageLoadListener() {
					
					@Override
					public void onLoadFinish(String newImageUrl, Bitmap bitmap,
							ImageLoader.ImageSource imageSource) {
						circleProgressBar.setVisibility(View.GONE);
						dismissProcessingDialog();
						showImage(bitmap);
					}
					
					@Override
					public void onError(String errorMsg) {
						circleProgressBar.setVisibility(View.GONE);
						dismissProcessingDialog();
						showToast(errorMsg);
					}
				});
			}else if(item.equals(menuItem4Save)){
				// The file name is the current time in milliseconds plus .png; a null path is
				// reported as a storage error.
				String filePath = Properties.saveBitmapAsPNG(bitmap, System.currentTimeMillis()+".png", false);
				if(filePath != null){
					showToast("图片储存为"+filePath);
				}else{
					showToast("存储出错了！");
				}
			}
		}
	};
	private PhotoViewAttacher mAttacher;
	Bitmap bitmap;
	CircleProgressBar circleProgressBar;
	private DisplayOptions imageConfig = new DisplayOptions();
	
	public ImageActivity() {
		// Set in the constructor so it is in place before init passes imageConfig to ImageLoader2.
		imageConfig.scaleType = ScaleType.INSIDE;
	}
	
	final void showMenu(){
		if(bitmap != null){
			// The dialog is created once and reused; only its items change on each call.
			if(menuDialog == null){
				menuDialog = BottomMenuDialog.getInstance(ImageActivity.this, menuItemListener);
			}
			// A bitmap matching the image's stated size means the original is already shown, so
			// only saving is offered; e.g. a 400x300 preview of a 1600x1200 image offers both
			// items.
			if(bitmap.getHeight() == image.getHeight() &&
					bitmap.getWidth() == image.getWidth()){
				menuDialog.setData(menuItem4Save);
			}else{
				menuDialog.setData(menuItem4NativeImage,menuItem4Save);
			}
			menuDialog.show();
		}
	}
	
	@Override
	protected void init() {
		CommonIntent.Bindle bindle = getBindle();
		if(bindle != null){
			// Replaces the default title; getTitleText returns this value.
			title = (String)bindle.get(TITLE_KEY);
			image = (ImageDownloadAttach) bindle.get(IMAGE_KEY);
			if(image == null){
				setErrorView("图片不存在");
			}
			ImageLoader2.display(ImageActivity.this, imageView, image, imageConfig,
					new ImageLoader2.ImageLoadListener() {
						
						@Override
						public void onNull(View targetView, int type, DrawLayer drawLayer,
								int imageWidth, int imageHeight) {
						}
						
						@Override
						public void onLoadFinish(View targetView, Bitmap loadedBitmap,
								ImageLoader.ImageSource imageSource, DrawLayer drawLayer, int imageWidth,
								int imageHeight) {
							circleProgressBar.setVisibility(View.GONE);
							showImage(loadedBitmap);
						}
						
						@Override
						public void onError(View targetView, String errorMsg,
								int errorType, DrawLayer drawLayer, int imageWidth,
								int imageHeight) {
							circleProgressBar.setVisibility(View.GONE);
							showToast(errorMsg);
						}
					});
		}
	}
	
	final void showImage(Bitmap loadedBitmap){
		bitmap = loadedBitmap;
		imageView.setImageBitmap(loadedBitmap);
	      // A new attacher is made on each showImage, so loading the original attaches fresh
	      // listeners to the same ImageView.
	      mAttacher = new PhotoViewAttacher(imageView);
	      mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The long press is consumed only when there is a bitmap for the menu to act on.
				if(bitmap != null){
					showMenu();
					return true;
				}
				return false;
			}
		});
	      mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					if(bitmap != null){
						showMenu();
					}
				}
			});
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.image_activity;
	}

	@Override
	protected void onWidgetClick(View v) {
	}

	@Override
	protected String getTitleText() {
		return title;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
