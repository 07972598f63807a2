/*
 * Shows a pet's header image and lets the user replace it, returning the replacement to the
 * caller. init picks the source: an upload attachment decoded in the background, a download
 * attachment loaded through ImageLoader2, or a default drawable. A tap, a long press, the image
 * view or the reselect widget opens a bottom menu to pick from the album or camera, load the
 * original, or save. A picked image becomes the pending uploadFile/uploadBitmap, and bitmap is
 * cleared. Confirm returns the pending image under RESULT_KEY, and back asks before discarding it.
 */
package com.fenvivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.activity.base.CommonIntent;
import com.fenvivex.cache.Describable;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.datamodel.ImageUploadAttach;
import com.fenvivex.dialog.BottomMenuDialog;
import com.fenvivex.dialog.callback.BottomMenuCallback;
import com.fenvivex.dialog.callback.SelectorCallback;
import com.fenvivex.image.BitmapDecoder;
import com.fenvivex.image.DisplayOptions;
import com.fenvivex.image.DrawLayer;
import com.fenvivex.image.ImageLoader;
import com.fenvivex.image.ImageLoader2;
import com.fenvivex.image.ImagePicker;
import com.fenvivex.image.ScaleType;
import com.fenvivex.view.CircleProgressBar;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.photoview.PhotoViewAttacher;

import java.io.File;

public class PetFileModifyHeaderActivity extends BaseActivity {
	public final static String REQUEST_UPLOAD_IMAGE_KEY = "uploadImage";
	public final static String REQUEST_DOWNLOAD_IMAGE_KEY = "downloadImage";
	public final static String RESULT_KEY = "result";

	/**
	 * The displayed downloaded image, or null while a picked or decoded upload image is shown;
	 * showMenu offers the original and save items only when it is non-null.
	 */
	Bitmap bitmap;

	CircleProgressBar circleProgressBar;

	@ViewMapClickable
	ImageView imageView;
	/**
	 * Read from the bundle in init; showMenu compares its width and height with bitmap.
	 */
	ImageDownloadAttach downloadImage;

	@ViewMapClickable
	private TextView reselectWidget;

	@ViewMapClickable
	private TextView confirmWidget;

	/**
	 * Hidden in init and made visible by setNewHeader once a new image is pending.
	 */
	private View uploadContainerView;

	private PhotoViewAttacher mAttacher;

	private DisplayOptions imageConfig = new DisplayOptions();

	/**
	 * 底部弹出式菜单
	 * 
	 */
	BottomMenuDialog<Describable> menuDialog;
	/**
	 * Size is divided by 1000 with integer division, so a size of 2500999 shows as 2500kb.
	 */
	Describable menuItem4NativeImage = new Describable() {

		@Override
		public String getDesc() {
			return "查看原图(" + (downloadImage.getSize() / 1000L) + "kb)";
		}
	};

	Describable menuItem4Save = new Describable() {

		@Override
		public String getDesc() {
			return "存储到手机";
		}
	};

	Describable menuItem4ModifyByAlbum = new Describable() {

		@Override
		public String getDesc() {
			return "修改头像(从相册选择)";
		}

	};

	Describable menuItem4ModifyByCamera = new Describable() {

		@Override
		public String getDesc() {
			return "修改头像(拍照)";
		}

	};

	private ImagePicker localImageLoader;

	/**
	 * Compares the clicked item with equals against the four item fields to choose the action.
	 */
	private BottomMenuCallback<Describable> menuItemListener = new BottomMenuCallback<Describable>() {

		@Override
		public void onItemClick(Describable item, int position) {
			if (item.equals(menuItem4ModifyByAlbum)) {
				selectImageFromAlbum();
			} else if (item.equals(menuItem4ModifyByCamera)) {
				selectImageFromCamera();
			} else if (item.equals(menuItem4NativeImage)) {
				showProcessingDialog("下载原图中");

				// Loads the full-size image from the download URL, replaces bitmap and re-attaches
				// zoom handling, so the menu then sees matching dimensions and drops this item.
				ImageLoader.display(PetFileModifyHeaderActivity.this, downloadImage.getUrl(), new ImageLoader.ImageLoadListener() {

					@Override
					public void onLoadFinish(String url, Bitmap loadedBitmap, ImageLoader.ImageSource source) {
						circleProgressBar.setVisibility(View.GONE);
						dismissProcessingDialog();
						imageView.setImageBitmap(loadedBitmap);
						bitmap = loadedBitmap;
						setAttacher();
					}

					@Override
					public void onError(String errorInfo) {
						circleProgressBar.setVisibility(View.GONE);
						setErrorImage();
						dismissProcessingDialog();
						showToast(errorInfo);
					}

				});

			} else if (item.equals(menuItem4Save)) {
				// The file name comes from the current time in milliseconds, and a null result is
				// reported as a failed save.
				String file = Properties.saveBitmapAsPNG(bitmap, (System.currentTimeMillis() + ".png"), false);
				if (file != null) {
					showToast("图片储存为" + file);
				} else {
					showToast("存储出错了！");
				}
			}

		}
	};

	/**
	 * The dialog is created once and reused; only its items are reset on each call.
	 */
	final void showMenu() {
		if (menuDialog == null) {
			menuDialog = BottomMenuDialog.getInstance(this, menuItemListener);
		}
		// Set first so that with no bitmap (default icon or pending upload) only the album and
		// camera items appear.
		menuDialog.setData(menuItem4ModifyByAlbum, menuItem4ModifyByCamera);

		if (bitmap != null) {
			// Equal sizes mean the original is already shown; for example, a 200x200 bitmap
			// against a 1000x1000 download adds the original item and gives four entries.
			if (bitmap.getHeight() == downloadImage.getHeight() && bitmap.getWidth() == downloadImage.getWidth()) {
				menuDialog.setData(menuItem4ModifyByAlbum, menuItem4ModifyByCamera, menuItem4Save);
			} else {
				menuDialog.setData(menuItem4ModifyByAlbum, menuItem4ModifyByCamera, menuItem4NativeImage, menuItem4Save);
			}
		}

		menuDialog.show();
	}

	/**
	 * Lazily creates one picker whose selections all go through setNewHeader.
	 */
	private void createLocalImageLoader() {
		if (localImageLoader == null) {
			localImageLoader = ImagePicker.newInstance(this, new ImagePicker.ImageSelectListener() {

				@Override
				public void onSelect(File cacheFile, Bitmap image) {
					setNewHeader(cacheFile, image);
				}
			});
		}
	}

	final void selectImageFromAlbum() {
		createLocalImageLoader();
		localImageLoader.pickFromGallery();
	}

	final void selectImageFromCamera() {
		createLocalImageLoader();
		localImageLoader.takePhoto();
	}

	ImageUploadAttach uploadImage;
	File uploadFile;
	private Bitmap uploadBitmap;

	/**
	 * Clearing bitmap hides save and original from the menu, and the stored file and bitmap are
	 * what callback returns.
	 */
	final void setNewHeader(File cacheFile, Bitmap image) {
		this.bitmap = null;

		this.uploadFile = cacheFile;
		this.uploadBitmap = image;
		imageView.setImageBitmap(image);
		uploadContainerView.setVisibility(View.VISIBLE);
		setAttacher();
	}

	@Override
	protected void onBack() {
		// Leaves at once when nothing was picked or the pending file has the same path as the
		// incoming upload. Otherwise it asks first; the right button deletes the picked cache file
		// before finishing, and the left one keeps the activity open.
		if (uploadFile == null || (uploadImage != null && uploadImage.getFile().toString().equals(uploadFile.toString()))) {
			finish();
		} else {
			showSelectorDialog("你已选择了新的头像，你是要取消使用该新头像？", new SelectorCallback() {

				@Override
				public void onClickRightFunction() {
					uploadFile.delete();
					finish();
				}

				@Override
				public void onClickLeftFunction() {
				}
			}, "取消", "确定放弃");
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.pet_file_modify_header_activity;
	}

	@Override
	protected void init() {
		uploadContainerView.setVisibility(View.GONE);

		CommonIntent.Bindle bindle = getBindle();
		if (bindle != null) {
			uploadImage = (ImageUploadAttach) bindle.get(REQUEST_UPLOAD_IMAGE_KEY);
			downloadImage = (ImageDownloadAttach) bindle.get(REQUEST_DOWNLOAD_IMAGE_KEY);
		}
		// An upload attachment takes precedence over a download attachment, which takes precedence
		// over the default icon.
		if (uploadImage != null) {
			// An AsyncTask instance can execute only once, and init is where it is started.
			loadUploadBitmapTask.execute();
		} else if (downloadImage != null) {
			ImageLoader2.display(this, imageView, downloadImage, imageConfig, new ImageLoader2.ImageLoadListener() {

				@Override
				public void onNull(View layoutId, int position, DrawLayer drawLayer, int width, int height) {
				}

				@Override
				public void onLoadFinish(View layoutId, Bitmap loadedBitmap, ImageLoader.ImageSource source, DrawLayer drawLayer, int width, int height) {
					circleProgressBar.setVisibility(View.GONE);
					bitmap = loadedBitmap;
					setAttacher();
				}

				@Override
				public void onError(View layoutId, String errorInfo, int position, DrawLayer drawLayer, int width, int height) {
					circleProgressBar.setVisibility(View.GONE);
					setErrorImage();
					showToast(errorInfo);
				}
			});
		} else {
			imageView.setImageResource(R.drawable.icon_default_pet_header);
			setAttacher();
			circleProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Decodes the file off the UI thread, then passes the same file to setNewHeader, so back and
	 * confirm treat it as unchanged.
	 */
	private AsyncTask<Void, Void, Bitmap> loadUploadBitmapTask = new AsyncTask<Void, Void, Bitmap>() {

		@Override
		protected Bitmap doInBackground(Void... params) {
			return BitmapDecoder.decodeFile(uploadImage.getFile().getPath());
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			circleProgressBar.setVisibility(View.GONE);
			setNewHeader(uploadImage.getFile(), result);
		}

	};

	final void setErrorImage() {
		imageView.setImageResource(R.drawable.failure_bg_250);
	}

	/**
	 * The INSIDE scale type is set here, before init passes imageConfig to ImageLoader2.
	 */
	public PetFileModifyHeaderActivity() {
		imageConfig.scaleType = ScaleType.INSIDE;
	}

	/**
	 * A new attacher is built each time the shown image changes, and both tap and long press open
	 * the menu.
	 */
	final void setAttacher() {
		mAttacher = new PhotoViewAttacher(imageView);
		mAttacher.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showMenu();
				return true;
			}

		});
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				showMenu();
			}
		});
	}

	@Override
	protected void onWidgetClick(View view) {
		switch (view.getId()) {
		case R.id.confirmWidget:
			callback();
			break;
		case R.id.imageView:
			showMenu();
			break;
		case R.id.reselectWidget:
			showMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * If the pending file has the same path as the incoming upload, it finishes without setting a
	 * result. Otherwise it returns a new ImageUploadAttach built from uploadFile and uploadBitmap
	 * with RESULT_OK.
	 */
	private void callback() {
		if (uploadImage != null && uploadImage.getFile().toString().equals(uploadFile.toString())) {
		} else {
			Intent intent = new Intent();
			intent.putExtra(RESULT_KEY, new ImageUploadAttach(uploadFile, uploadBitmap));
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

	@Override
	protected String getTitleText() {
		return "宠物头像";
	}
}
