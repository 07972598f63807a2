package com.fenvivex.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.util.TextUtils2;

/**
 * 更强的图片加载器。<br>
 * 以 {@link #display} 为系列方法，在 {@link ImageLoader#display} 的基础上，
 * 按图片原始尺寸、显示参数与控件配置计算出目标尺寸后再载入图片。
 */
public class ImageLoader2 {
	public static final String TAG = ImageLoader2.class.getSimpleName();
	
	/**
	 * 从网络服务器、本地图片缓存库中获取图片，然后载入 {@code view}。
	 *
	 * @param activity 运行上下文
	 * @param view 包含 Drawable 属性的视图
	 * @param imageResource 所需载入的图片信息
	 */
	public static void display(Object activity, View view, ImageDownloadAttach imageResource) {
		display(activity, view, imageResource, null, null);
	}
	
	/**
	 * 从网络服务器、本地图片缓存库中获取图片，然后载入 {@code view}。
	 *
	 * @param activity 运行上下文
	 * @param view 包含 Drawable 属性的视图
	 * @param imageResource 所需载入的图片信息
	 * @param options 显示参数
	 */
	public static void display(Object activity, View view, ImageDownloadAttach imageResource, DisplayOptions options) {
		display(activity, view, imageResource, options, null);
	}
	
	/**
	 * 从网络服务器、本地图片缓存库中获取图片，然后载入 {@code view}。
	 *
	 * @param activity 运行上下文
	 * @param view 包含 Drawable 属性的视图
	 * @param imageResource 所需载入的图片信息
	 * @param options 显示参数
	 * @param listener 显示回调
	 */
	public static void display(Object activity, View view, ImageDownloadAttach imageResource, DisplayOptions options, ImageLoadListener listener) {
		// Passes no callback, so the bitmap is always applied to the view and listener is only
		// notified afterwards.
		displayInternal(activity, view, imageResource, options, listener, null);
	}
	
	/**
	 * 执行图片载入的内部实现方法。
	 *
	 * @param activity 运行上下文
	 * @param view 目标视图
	 * @param imageResource 图片载入资源配置对象模型
	 * @param options 显示配置
	 * @param listener 载入回调事件监听器
	 * @param callback 自行处理载入结果的回调，不为空时不再自动将图片应用到视图
	 */
	private static void displayInternal(final Object activity,
										final View view,
										final ImageDownloadAttach imageResource,
										final DisplayOptions options,
										final ImageLoadListener listener,
										final ImageLoadCallback callback) {
		// Zero stands for an unknown source size, and a zero or negative value in either dimension
		// skips all sizing below.
		int imageWidth = 0;
		int imageHeight = 0;
		if (imageResource != null) {
			imageWidth = imageResource.getWidth();
			imageHeight = imageResource.getHeight();
		}
		
		// 定义所需参数
		int imageWidthMax = 0;
		int imageHeightMax = 0;
		int imageWidthMin = 0;
		int imageHeightMin = 0;
		
		int newImageWidth = 0;
		int newImageHeight = 0;
		
		// Defaults when options is null: foreground layer, no error or empty image, CROP, and no
		// exception on a blank url.
		DrawLayer definedLayer = DrawLayer.FOREGROUND;
		int definedErrorImage = 0;
		int definedEmptyImage = 0;
		
		ScaleType scaleType = ScaleType.CROP;
		
		boolean circular = false;
		
		if (options != null) {
			// Several option fields are read under other names: paddingRight is the empty image,
			// paddingBottom the error image, cornerRadius/borderWidth and rotation/alpha the max
			// size, widthPx/heightPx and offsetX/offsetY the min size, paddingLeft/paddingTop and
			// scaleX/scaleY the exact size. Keep this in step with display(..., ImageLayout, ...).
			final int rawDefinedEmptyImage = options.paddingRight;
			definedLayer = options.layer;
			definedErrorImage = options.paddingBottom;
			final int newRawWidthMax = options.cornerRadius;
			final int newRawHeightMax = options.borderWidth;
			final float rawWidthMaxDp = options.rotation;
			final float rawHeightMaxDp = options.alpha;
			// A positive px value wins over the dp value. If both are zero or negative, the limit
			// stays 0, which means unset.
			if (newRawWidthMax > 0) {
				imageWidthMax = newRawWidthMax;
			} else {
				if (rawWidthMaxDp > 0) {
					imageWidthMax = DisplayUtil.dpToPx(rawWidthMaxDp);
				}
			}
			if (newRawHeightMax > 0) {
				imageHeightMax = newRawHeightMax;
			} else {
				if (rawHeightMaxDp > 0) {
					imageHeightMax = DisplayUtil.dpToPx(rawHeightMaxDp);
				}
			}
			
			final int newRawWidthMin = options.widthPx;
			final int newRawHeightMin = options.heightPx;
			final float rawWidthMinDp = options.offsetX;
			final float rawHeightMinDp = options.offsetY;
			if (newRawWidthMin > 0) {
				imageWidthMin = newRawWidthMin;
			} else {
				if (rawWidthMinDp > 0) {
					imageWidthMin = DisplayUtil.dpToPx(rawWidthMinDp);
				}
			}
			if (newRawHeightMin > 0) {
				imageHeightMin = newRawHeightMin;
			} else {
				if (rawHeightMinDp > 0) {
					imageHeightMin = DisplayUtil.dpToPx(rawHeightMinDp);
				}
			}
			
			final int newRawWidth = options.paddingLeft;
			final int newRawHeight = options.paddingTop;
			final float rawWidthDp = options.scaleX;
			final float rawHeightDp = options.scaleY;
			if (newRawWidth > 0) {
				newImageWidth = newRawWidth;
			} else {
				if (rawWidthDp > 0) {
					newImageWidth = DisplayUtil.dpToPx(rawWidthDp);
				}
			}
			if (newRawHeight > 0) {
				newImageHeight = newRawHeight;
			} else {
				if (rawHeightDp > 0) {
					newImageHeight = DisplayUtil.dpToPx(rawHeightDp);
				}
			}
			
			// Must not be null, since it is dereferenced with equals whenever a size rule is
			// evaluated.
			scaleType = options.scaleType;
			
			circular = options.circular;
			
			definedEmptyImage = rawDefinedEmptyImage;
		}
		
		// 获取资源地址
		String url = null;
		if (imageResource != null) {
			url = imageResource.getUrl();
		}
		
		// A null resource counts like a blank url. When circular is set, this case throws before
		// any view or callback is touched.
		if (imageResource == null || TextUtils2.isBlank(url)) {
			if (circular) {
				throw new IllegalArgumentException("所需要映射的图片URL为空，而该控件不允许映射的图片为空");
			}
			// A callback takes over completely: no empty image is applied and listener is not
			// called.
			if (callback != null) {
				callback.onNull(view, definedEmptyImage, definedLayer, newImageWidth, newImageHeight);
			} else {
				// 将空图应用到 view
				if (definedEmptyImage > 0) {
					// Only a positive resource id is loaded, and this needs a non-null view.
					final Drawable emptyDrawable = view.getContext().getResources().getDrawable(definedEmptyImage);
					// applyDrawable rewrites the layout only when both exact sizes are positive
					// and the view wraps content in both dimensions. The size it writes here is the
					// exact size.
					applyDrawable(view, emptyDrawable, definedLayer, newImageWidth, newImageHeight,
						newImageWidth, newImageHeight);
				}
				
				// 载入结果回调
				if (listener != null) {
					listener.onNull(view, definedEmptyImage, definedLayer, newImageWidth, newImageHeight);
				}
			}
		} else if (imageWidth <= 0 || imageHeight <= 0) {
			// 原图尺寸未知时不做缩放
			ImageLoader.display(activity, view, url,
				new ViewImageCallback(view, listener, 0, 0, definedLayer, definedErrorImage, callback),
				0, 0);
		} else {
			// 该图所要渲染的目标规格
			int targetImageWidth = 0;
			int targetImageHeight = 0;
			
			// 该图按指定参数所要被裁剪成的新规格
			int cropImageWidth = 0;
			// Crop sizes only reach the result callbacks. ImageLoader itself receives only the
			// target size.
			int cropImageHeight = 0;
			
			// 下面尝试构建缩放图片的目标规格
			if (newImageHeight > 0 || newImageWidth > 0) { // 严格指定的尺寸优先
				// Exact sizes skip every min, max and view rule, even if only one dimension is
				// given. Example with CROP: source 1000 × 500 and exact width 200 gives [200, 100,
				// 0, 0].
				int[] scaleSpec;
				if (scaleType.equals(ScaleType.CROP)) {
					scaleSpec = BitmapScaler.computeCropSize(imageWidth, imageHeight, newImageWidth, newImageHeight);
				} else {
					scaleSpec = BitmapScaler.computeInsideSize(imageWidth, imageHeight, newImageWidth, newImageHeight);
				}
				
				targetImageWidth = scaleSpec[0];
				targetImageHeight = scaleSpec[1];
				cropImageWidth = scaleSpec[2];
				cropImageHeight = scaleSpec[3];
			} else {
				// Min and max from options take priority over any view configuration.
				if (imageWidthMin > 0 || imageHeightMin > 0 || imageWidthMax > 0 || imageHeightMax > 0) {
					if (imageWidthMin > 0 || imageHeightMin > 0) { // 解析最低尺寸参考
						int[] scaleSpec;
						if (scaleType.equals(ScaleType.CROP)) {
							scaleSpec = BitmapScaler.computeCropSize(imageWidth, imageHeight, imageWidthMin, imageHeightMin);
						} else {
							scaleSpec = BitmapScaler.computeInsideSize(imageWidth, imageHeight, imageWidthMin, imageHeightMin);
						}
						
						// 判断是否存在所需裁剪的高、宽度，以此来决定是否计算最高缩放量
						if (scaleSpec[2] > 0 || scaleSpec[3] > 0) {
							// A min size is adopted only when it exceeds the source and a crop is
							// reported. A min that fits leaves the target open for the max rule.
							targetImageWidth = scaleSpec[0];
							targetImageHeight = scaleSpec[1];
							cropImageWidth = scaleSpec[2];
							cropImageHeight = scaleSpec[3];
						}
					}
					// 只有当裁剪宽高为 0，且指定了最大尺寸时，才按最大尺寸计算 targetImageWidth, targetImageHeight
					if (cropImageWidth == 0 && cropImageHeight == 0) {
						if (imageWidthMax > 0 || imageHeightMax > 0) { // 解析最大尺寸参考
							// A dimension with a min but no max (0) counts as min > max and
							// throws.
							if (imageWidthMin > imageWidthMax || imageHeightMin > imageHeightMax) {
								throw new IllegalArgumentException("所约束的最小宽高值比最大宽高值都要大。");
							}
							
							int[] scaleSpec;
							if (scaleType.equals(ScaleType.CROP)) {
								scaleSpec = BitmapScaler.computeCropSize(imageWidth, imageHeight, imageWidthMax, imageHeightMax);
							} else {
								scaleSpec = BitmapScaler.computeInsideSize(imageWidth, imageHeight, imageWidthMax, imageHeightMax);
							}
							
							// The max rule sets only the target, so the crop sizes stay 0.
							targetImageWidth = scaleSpec[0];
							targetImageHeight = scaleSpec[1];
						}
					}
				}
				// 若更改后的宽高不存在（即 targetImageWidth == targetImageHeight == 0），
				// 则继续通过控件配置来解析可参考的图片规格
				// 优先级：LayoutParams > View(minWidth, minHeight) > ImageView(maxWidth, maxHeight) > 屏幕尺寸
				if (targetImageWidth == 0 && targetImageHeight == 0) {
					// The view must have LayoutParams here. MATCH_PARENT and WRAP_CONTENT are
					// negative, so they count as unset.
					final int layoutWidth = view.getLayoutParams().width;
					final int layoutHeight = view.getLayoutParams().height;
					
					int maxWidth = 0;
					int maxHeight = 0;
					int minWidth = 0;
					int minHeight = 0;
					
					if (view instanceof ImageView) {
						// 当没有 maxWidth, maxHeight 属性时，其值为 Integer.MAX_VALUE
						maxWidth = ((ImageView) view).getMaxWidth();
						maxHeight = ((ImageView) view).getMaxHeight();
						maxWidth = maxWidth == Integer.MAX_VALUE ? 0 : maxWidth;
						maxHeight = maxHeight == Integer.MAX_VALUE ? 0 : maxHeight;
					}
					
					minWidth = view.getMinimumWidth();
					minHeight = view.getMinimumHeight();
					
					// Any positive layout dimension wins over the view's own min and max sizes,
					// even if only one side is positive.
					if (layoutWidth > 0 || layoutHeight > 0) {
						int[] scaleSpec;
						if (scaleType.equals(ScaleType.CROP)) {
							scaleSpec = BitmapScaler.computeCropSize(imageWidth, imageHeight, layoutWidth, layoutHeight);
						} else {
							scaleSpec = BitmapScaler.computeInsideSize(imageWidth, imageHeight, layoutWidth, layoutHeight);
						}
						
						targetImageWidth = scaleSpec[0];
						targetImageHeight = scaleSpec[1];
						cropImageWidth = scaleSpec[2];
						cropImageHeight = scaleSpec[3];
					} else if (maxWidth > 0 || maxHeight > 0 || minWidth > 0 || minHeight > 0) {
						// 通过控件自身最小宽高来限定最小尺寸图的生成
						if (minWidth > 0 || minHeight > 0) { // 解析最小尺寸参考
							int[] scaleSpec;
							if (scaleType.equals(ScaleType.CROP)) {
								scaleSpec = BitmapScaler.computeCropSize(imageWidth, imageHeight, minWidth, minHeight);
							} else {
								scaleSpec = BitmapScaler.computeInsideSize(imageWidth, imageHeight, minWidth, minHeight);
							}
							
							// 判断是否存在所需裁剪的高、宽度，以此来决定是否计算最高缩放量
							if (scaleSpec[2] > 0 || scaleSpec[3] > 0) {
								targetImageWidth = scaleSpec[0];
								targetImageHeight = scaleSpec[1];
								cropImageWidth = scaleSpec[2];
								cropImageHeight = scaleSpec[3];
							}
						}
						// 只有当裁剪宽高为 0，且控件配置了最大尺寸时，才按最大尺寸计算 targetImageWidth, targetImageHeight
						if (cropImageWidth == 0 && cropImageHeight == 0) {
							if (maxWidth > 0 || maxHeight > 0) { // 解析最大尺寸参考
								// Same rule as for the options: a min without a max in that
								// dimension throws.
								if (minWidth > maxWidth || minHeight > maxHeight) {
									throw new IllegalArgumentException("控件配置所约束的最小宽高值比最大宽高值都要大。");
								}
								
								int[] scaleSpec;
								if (scaleType.equals(ScaleType.CROP)) {
									scaleSpec = BitmapScaler.computeCropSize(imageWidth, imageHeight, maxWidth, maxHeight);
								} else {
									scaleSpec = BitmapScaler.computeInsideSize(imageWidth, imageHeight, maxWidth, maxHeight);
								}
								
								targetImageWidth = scaleSpec[0];
								targetImageHeight = scaleSpec[1];
							}
						}
					}
					
					// 若控件没有配置限定尺寸，则从屏幕尺寸中解析
					if (targetImageWidth == 0 && targetImageHeight == 0) {
						// The screen bound always uses INSIDE, whatever scaleType says, so the
						// target never exceeds the screen size.
						final int[] scaleSpec = BitmapScaler.computeInsideSize(imageWidth, imageHeight,
							DisplayUtil.getScreenWidthPx(), DisplayUtil.getScreenHeightPx());
						targetImageWidth = scaleSpec[0];
						targetImageHeight = scaleSpec[1];
					}
				}
			}
			
			// 当缩放前、后的图片尺寸一样时，则不做压缩
			if (targetImageWidth == imageWidth && targetImageHeight == imageHeight) {
				// 0 × 0 asks ImageLoader for no resize. Example: source 100 × 50 with CROP to
				// exact width 200 gives [100, 50, 200, 100]. The target equals the source and is
				// cleared, while the 200 × 100 crop still reaches the callbacks.
				targetImageWidth = 0;
				targetImageHeight = 0;
			}
			// 通过核心库载入图片并应用到 view
			ImageLoader.display(activity, view, url,
				new ViewImageCallback(view, listener, cropImageWidth, cropImageHeight, definedLayer,
					definedErrorImage, callback),
				targetImageWidth, targetImageHeight);
		}
	}
	
	/**
	 * 从网络服务器、本地图片缓存库中获取图片，然后载入 {@code view}。
	 *
	 * @param activity 运行上下文
	 * @param view 包含 Drawable 属性的视图
	 * @param imageResource 所需载入的图片信息
	 * @param mArgs 映射规则
	 * @param circular 当图片为空时是否抛出异常
	 * @param callback 自行处理载入结果的回调
	 */
	public static void display(final Object activity,
							   final View view,
							   final ImageDownloadAttach imageResource,
							   final ImageLayout mArgs,
							   boolean circular,
							   final ImageLoadCallback callback) {
		
		// options is always created, so circular takes effect even when mArgs is null.
		final DisplayOptions options = new DisplayOptions();
		options.circular = circular;
		if (mArgs != null) {
			options.paddingRight = mArgs.rows(); // 空图片源
			options.layer = mArgs.gravity(); // 图片应用的图层
			options.cornerRadius = mArgs.sampleX(); // 最大宽度
			options.borderWidth = mArgs.sampleY(); // 最大高度
			options.rotation = mArgs.maxX(); // 最大宽度（dp）
			options.alpha = mArgs.maxY(); // 最大高度（dp）
			
			options.widthPx = mArgs.width();
			options.heightPx = mArgs.height(); // 最小宽高度
			options.offsetX = mArgs.minX();
			options.offsetY = mArgs.minY(); // 最小宽高度（dp）
			
			options.paddingLeft = mArgs.tileX();
			options.paddingTop = mArgs.tileY(); // 精确宽高度
			options.scaleX = mArgs.offsetX();
			options.scaleY = mArgs.offsetY(); // 精确宽高度（dp）
			
			options.scaleType = mArgs.scaleType(); // 拉伸模式
			options.paddingBottom = mArgs.columns(); // 错误图片源
		}
		// listener is null here, so without a callback the image is applied and nobody is
		// notified.
		displayInternal(activity, view, imageResource, options, null, callback);
	}
	
	/**
	 * 载入图片至视图控件。
	 *
	 * @param view 目标控件
	 * @param image 所需应用的图片
	 * @param layer 图片应用的图层
	 * @param width 布局为包裹内容时所设置的宽度
	 * @param height 布局为包裹内容时所设置的高度
	 * @param measuredWidth 与 measuredHeight 均为正时才重设布局宽高
	 * @param measuredHeight 与 measuredWidth 均为正时才重设布局宽高
	 */
	private static void applyDrawable(View view, Drawable image, DrawLayer layer, int width, int height,
									  int measuredWidth, int measuredHeight) {
		// The layout is rewritten only when both measured values are positive and the view wraps
		// content in both dimensions. In that case the view must have LayoutParams.
		if (measuredWidth > 0 && measuredHeight > 0) {
			// 重置宽高度
			final ViewGroup.LayoutParams lps = view.getLayoutParams();
			if (lps.height == ViewGroup.LayoutParams.WRAP_CONTENT &&
				lps.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
				lps.height = height;
				lps.width = width;
			}
		}
		// FOREGROUND reaches only an ImageView's image. Any other view, or BACKGROUND, gets the
		// drawable as its background.
		if (view instanceof ImageView && layer.equals(DrawLayer.FOREGROUND)) {
			((ImageView) view).setImageDrawable(image);
		} else {
			view.setBackground(image);
		}
	}
	
	/**
	 * 图片加载状态回调者，当状态为 null || 加载成功 || 加载失败时进行回调。
	 */
	public interface ImageLoadListener {
		/**
		 * 当图片地址为空时进行回调，即图片无需载入的回调。
		 *
		 * @param mappedImageContainer 目标控件对象，即参数 view。
		 * @param emptyImageResId 预设的空图资源（即 {@link DisplayOptions#paddingRight}，若为 0 则不存在）。
		 * @param emptyImageLayer 空图片应用到目标控件的图层。
		 * @param widthPx 指定的图片宽度。
		 * @param heightPx 指定的图片高度。
		 */
		void onNull(final View mappedImageContainer,
					int emptyImageResId,
					DrawLayer emptyImageLayer,
					int widthPx, int heightPx);
		
		/**
		 * 当图片载入完成时进行回调操作，即成功获取到图片 {@link Bitmap} 对象时进行回调处理。
		 *
		 * @param mappedImageContainer 目标控件对象，即参数 view。
		 * @param result 已载入完成的图片。
		 * @param imageSource 图片来源，见 {@link ImageLoader.ImageSource}。
		 * @param imageLayer 图片应用到目标控件的图层（即 {@link DisplayOptions#layer}）。
		 * @param widthPx 需裁剪的宽度，若为 0 则不存在。
		 * @param heightPx 需裁剪的高度，若为 0 则不存在。
		 */
		void onLoadFinish(final View mappedImageContainer,
						  final Bitmap result,
						  final ImageLoader.ImageSource imageSource,
						  final DrawLayer imageLayer,
						  int widthPx, int heightPx);
		
		/**
		 * 当载入失败时进行回调处理。
		 *
		 * @param mappedImageContainer 目标控件对象，即参数 view。
		 * @param loadError 失败原因。
		 * @param errorImageResId 预设的错误图资源（即 {@link DisplayOptions#paddingBottom}，若为 0 则不存在）。
		 * @param errorImageLayer 图片应用到目标控件的图层。
		 * @param definedImageWidth 需裁剪的宽度，若为 0 则不存在。
		 * @param definedImageHeight 需裁剪的高度，若为 0 则不存在。
		 */
		void onError(final View mappedImageContainer,
					 String loadError,
					 int errorImageResId,
					 DrawLayer errorImageLayer,
					 int definedImageWidth, int definedImageHeight);
	}
	
	/**
	 * 图片加载状态回调者，当状态为 null || 加载成功 || 加载失败时进行回调。
	 * <br>
	 * 使用该回调时，不再自动将图片应用到视图，而是完全交由回调自行处理。
	 */
	public interface ImageLoadCallback extends ImageLoadListener {
	}
	
	/**
	 * 操作 view 对象的功能处理委托。
	 */
	private static class ViewImageCallback implements ImageLoader.ImageLoadListener {
		/**
		 * width and height hold the crop size from BitmapScaler, not the bitmap size; 0 means no
		 * crop.
		 */
		final View view;
		final ImageLoadListener listener;
		final int width, height, errorResId;
		final DrawLayer target;
		final ImageLoadCallback callback;
		
		ViewImageCallback(final View view,
						  final ImageLoadListener listener,
						  int width, int height,
						  DrawLayer target,
						  int errorResId,
						  ImageLoadCallback customListener) {
			this.view = view;
			this.listener = listener;
			this.width = width;
			this.height = height;
			this.errorResId = errorResId;
			this.target = target;
			this.callback = customListener;
		}
		
		@Override
		public void onLoadFinish(String url, Bitmap result, ImageLoader.ImageSource imageSource) {
			// Without a callback the bitmap is applied first, and listener is told afterwards. The
			// bitmap's own size becomes the layout size only when both crop sizes are positive.
			if (callback == null) {
				applyDrawable(view, new BitmapDrawable(view.getContext().getResources(), result),
					target, result.getWidth(), result.getHeight(), width, height);
				// 载入结果回调
				if (listener != null) {
					listener.onLoadFinish(view, result, imageSource, target, width, height);
				}
			} else {
				// A callback replaces both the default apply and listener.
				callback.onLoadFinish(view, result, imageSource, target, width, height);
			}
		}
		
		@Override
		public void onError(String reason) {
			if (callback == null) {
				// 应用错误图片
				if (errorResId > 0) {
					// 重置宽高度
					if (height > 0 && width > 0) {
						// Both branches apply the same drawable. Only the crop size decides
						// whether the layout may be rewritten, and then it is set to the crop size.
						final Drawable errorDrawable = view.getContext().getResources().getDrawable(errorResId);
						applyDrawable(view, errorDrawable, target, width, height, width, height);
					} else {
						final Drawable errorDrawable = view.getContext().getResources().getDrawable(errorResId);
						applyDrawable(view, errorDrawable, target, 0, 0, 0, 0);
					}
				}
				
				// 载入结果回调
				if (listener != null) {
					// listener is called even when no error image was applied.
					listener.onError(view, reason, errorResId, target, width, height);
				}
			} else {
				callback.onError(view, reason, errorResId, target, width, height);
			}
		}
	}
}
