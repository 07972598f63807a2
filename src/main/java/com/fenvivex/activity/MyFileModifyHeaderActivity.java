/*
 * Shows the stored user's avatar with zoom and pan, and lets the user replace it with a gallery or
 * camera image, view the full-size original, or save the shown bitmap. init loads the header into
 * imageView and fills the bitmap field, which showMenu reads to decide which menu items to offer.
 * A picked image reaches setNewHeader through ImagePicker; it stores uploadFile and uploadBitmap,
 * clears bitmap and reveals the confirm/reselect container. Confirm runs upload, which on success
 * updates the stored User, caches the bitmap under the new URL, deletes the picked file and
 * returns RESULT_OK to the caller.
 */
package com.fenvivex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.cache.Describable;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.datamodel.User;
import com.fenvivex.dialog.BottomMenuDialog;
import com.fenvivex.dialog.callback.BottomMenuCallback;
import com.fenvivex.dialog.callback.SelectorCallback;
import com.fenvivex.image.DiskImageCache;
import com.fenvivex.image.DisplayOptions;
import com.fenvivex.image.DrawLayer;
import com.fenvivex.image.ImageLoader;
import com.fenvivex.image.ImageLoader2;
import com.fenvivex.image.ImagePicker;
import com.fenvivex.image.ScaleType;
import com.fenvivex.network.AbstractTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.view.CircleProgressBar;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.photoview.PhotoViewAttacher;

import java.io.File;

public class MyFileModifyHeaderActivity extends BaseActivity {


	/** 重新选择文本 */
	@ViewMapClickable
	private TextView reselectWidget;
	/** 确定选择文本 */
	@ViewMapClickable
	private TextView confirmWidget;
	/** 新头像容器 */
	private View uploadContainerView;


	/****************** 业务参数 ****************/
	/** 加载头像 */
	@ViewMapClickable
	ImageView imageView;
	/** 新头像图片文件 */
	File uploadFile;
	/** 新头像位图 */
	Bitmap uploadBitmap;
	/** 原始头像位图 */
	Bitmap bitmap;

	/** 进度环 */
	CircleProgressBar circleProgressBar;
	/**
	 * Header attachment of the stored user, or null when the user has none; showMenu reads its
	 * dimensions, and the original-image item reads its size and URL.
	 */
	ImageDownloadAttach image;




	@Override
	protected void init() {
		// The confirm/reselect container stays hidden until setNewHeader reveals it after a pick.
		uploadContainerView.setVisibility(View.GONE);

		User user = Properties.getUser();
		image = user.getHeader();
		// With no header the default drawable is shown and bitmap stays null, so showMenu offers
		// only the two modify items.
		if (image == null) {
			imageView.setImageResource(R.drawable.icon_title_default_user_normal);
			setAttacher();
			circleProgressBar.setVisibility(View.GONE);
		} else {

			// imageConfig already has INSIDE scaling here, because the instance initializer below
			// runs at construction, before init.
			ImageLoader2.display(this, imageView, image, imageConfig, new ImageLoader2.ImageLoadListener() {
				@Override
				public void onNull(View view, int ignored_len, DrawLayer ignored_level, int ignored_scale, int scaleType) {
					// nothing to do.
				}

				@Override
				public void onLoadFinish(View view, Bitmap result_bitmap, ImageLoader.ImageSource ignored_source, DrawLayer ignored_level,
						int ignored_scale, int ignored_scalType) {

					// Storing the loaded bitmap is what lets showMenu add the save and
					// original-image items.
					circleProgressBar.setVisibility(View.GONE);
					bitmap = result_bitmap;
					setAttacher();
				}

				@Override
				public void onError(View view, String error, int error_code, DrawLayer drawLayer, int color, int scaleType) {
					circleProgressBar.setVisibility(View.GONE);
					setErrorImage();
					showToast(error);
				}
			});
		}

	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.my_file_modify_header_activity;
	}

	@Override
	protected String getTitleText() {
		return "我的头像";
	}

	/** 回溯按钮(上一步) */
	@Override
	protected void onBack() {
		// A non-null uploadFile means a picked image has not been uploaded; confirming the dialog
		// deletes that file before closing.
		if (uploadFile != null) { // 放弃选择
			showSelectorDialog("你选的头像还没有上传，确定要放弃上传？", new SelectorCallback() {
				@Override
				public void onClickRightFunction() {
					uploadFile.delete();
					finish();
				}

				@Override
				public void onClickLeftFunction() {
					// nothing to do.
				}
			}, "取消", "确定放弃");
		} else {
			finish();
		}
	}

	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		case R.id.imageView:
			showMenu();

		case R.id.reselectWidget:
			showMenu();
			break;

		case R.id.confirmWidget:
			upload();
			break;
		}
	}

	private void upload() {
		// Both the picked file and its bitmap go into the request, which runs behind a progress
		// dialog titled "上传中".
		sendNetworkRequestOnDialogProgress(RequestFactory.uploadUserHeaderRequest(uploadFile, uploadBitmap), User.class, new AbstractTaskCallback<User>() {

			@Override
			public void onProgressUpdate(ProgressStep progress) {
				// not necessary
			}

			@Override
			public void onPreExecute() {
				// not necessary
			}

			@Override
			public void onPostResultFromCache(NetworkResult result, User data) {
				// not necessary
			}

			@Override
			public void onPostResultFormServer(NetworkResult result, User data) {
				if (result.isSuccess()) {
					ImageDownloadAttach header = data.getHeader();
					User user = Properties.getUser();
					user.setHeader(header);
					Properties.saveUser(user);

					// Puts the local bitmap into the disk cache under the URL the server returned,
					// next to saving the new header in the stored user.
					DiskImageCache.putBitmap(header.getUrl(), uploadBitmap);
					uploadFile.delete();

					showToast("上传成功");
					Intent intent = new Intent();
					// The caller gets RESULT_OK with a SUCCESS extra set to true.
					intent.putExtra("SUCCESS", true);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					showTipsDialog(result.getDetail());
				}
			}

			@Override
			public void onCancelTask() {
				// not necessary
			}
		}, "上传中");
	}

	/***************************** 浏览图片操作相关 ****************************************************/

	BottomMenuDialog<Describable> menuDialog;
	Describable menuItem4NativeImage = new Describable() {
		@Override
		public String getDesc() {
			// Shows the size divided by 1000; for an integer size of 25600 this reads
			// "查看原图(25kb)".
			return "查看原图(" + image.getSize() / 1000L + "kb)";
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

	/** 显示菜单列表 */
	final void showMenu() {
		// The dialog is built once and reused, while its items are set again on every call.
		if (menuDialog == null) {
			menuDialog = BottomMenuDialog.getInstance(this, menuItemListener);
		}
		// Base items only; bitmap is null when there is no header, the load failed, or a new pick
		// is on screen.
		menuDialog.setData(menuItem4ModifyByAlbum, menuItem4ModifyByCamera);
		if (bitmap != null) {
			// If the loaded bitmap already has the original's dimensions, the original-image item
			// is left out: a 640x640 header loaded at 640x640 gives three items, and one loaded
			// smaller gives four.
			if (bitmap.getHeight() == this.image.getHeight() && bitmap.getWidth() == this.image.getWidth()) {
				menuDialog.setData(menuItem4ModifyByAlbum, menuItem4ModifyByCamera, menuItem4Save);
			} else {
				menuDialog.setData(menuItem4ModifyByAlbum, menuItem4ModifyByCamera, menuItem4NativeImage, menuItem4Save);
			}
		}
		menuDialog.show();
	}

	private BottomMenuCallback<Describable> menuItemListener = new BottomMenuCallback<Describable>() {

		@Override
		public void onItemClick(Describable keyDescribable, int ignored_position) {
			// 本地图片
			if (keyDescribable.equals(menuItem4ModifyByAlbum)) {
				selectImageFromAlbum();
			} else if (keyDescribable.equals(menuItem4ModifyByCamera)) {
				selectImageFromCamera();
			} else if (keyDescribable.equals(menuItem4NativeImage)) {
				showProcessingDialog("下载原图中");

				// Loads the full-size image from the header URL and stores it in bitmap, so the
				// next showMenu compares the original's dimensions against this bitmap.
				ImageLoader.display(MyFileModifyHeaderActivity.this, image.getUrl(), new ImageLoader.ImageLoadListener() {
					@Override
					public void onLoadFinish(String url, Bitmap bitmap, ImageLoader.ImageSource imageSource) {
						circleProgressBar.setVisibility(View.GONE);
						dismissProcessingDialog();
						imageView.setImageBitmap(bitmap);
						MyFileModifyHeaderActivity.this.bitmap = bitmap;
						setAttacher();
					}

					@Override
					public void onError(String error) {
						circleProgressBar.setVisibility(View.GONE);
						setErrorImage();
						dismissProcessingDialog();
						showToast(error);
					}
					
				});

			} else if (keyDescribable.equals(menuItem4Save)) {
				// The file name comes from the current time in milliseconds; a null path is
				// reported as a failure.
				String path = Properties.saveBitmapAsPNG(bitmap, System.currentTimeMillis() + ".png", false);
				if (path != null)
					showToast("图片储存为" + path);
				else
					showToast("存储出错了！");
			}
		}
	};

	private ImagePicker localImageLoader;

	private void createLocalImageLoader() {
		// The picker is created on first use; gallery and camera results both go through its
		// listener to setNewHeader.
		if (localImageLoader == null) {
			localImageLoader = ImagePicker.newInstance(this, new ImagePicker.ImageSelectListener() {
				@Override
				public void onSelect(File file, Bitmap bitmap) {
					setNewHeader(file ,bitmap);
					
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
	
	final void setNewHeader(File file , Bitmap bitmap){
		// Clearing bitmap keeps the save and original-image items out of the menu while the new
		// pick is shown.
		this.bitmap = null;
		this.uploadFile = file;
		this.uploadBitmap = bitmap;
		
		//显示新头像 
		imageView.setImageBitmap(bitmap);
		uploadContainerView.setVisibility(View.VISIBLE);
		setAttacher();
	}

	private DisplayOptions imageConfig = new DisplayOptions();
	{
		imageConfig.scaleType = ScaleType.INSIDE;
	}

	/** 缩放、漫游相关 */
	private PhotoViewAttacher mAttacher;

	final void setErrorImage() {
		imageView.setImageResource(R.drawable.failure_bg_250);

	}

	/** 设置缩放、漫游相关 */
	final void setAttacher() {
		// A new attacher is built each time the shown image changes; long-press and tap on it both
		// open the menu.
		mAttacher = new PhotoViewAttacher(imageView);
		mAttacher.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				showMenu();
				return true;
			}
		});

		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				showMenu();
			}
		});
	}
}
