package com.fenvivex.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 位图缩放类。
 */
public class BitmapScaler {
    /**
     * 从位图中心按目标宽高比截取区域，并缩放至指定的宽高度。
     *
     * @param source 原图
     * @param width 目标宽度
     * @param height 目标高度
     *
     * @return 被裁剪处理过的图片。
     */
    public static Bitmap centerCrop(Bitmap source, float width, float height) {
        float originalWidth = source.getWidth();
        float originalHeight = source.getHeight();
		
		// Targets must be positive and no larger than the source, so this never enlarges.
		if (width <= 0.0f || height <= 0.0f || width > originalWidth || height > originalHeight) {
			throw new IllegalArgumentException("指定壓縮的目標寬高值不合法");
		}

        // 按目标宽高比计算原图中所截取区域的宽高
        float targetRatio = width / height;
        float cropWidth;
        float cropHeight;
        // Example: source 400 × 200 to 100 × 100 keeps a 200 × 200 centre region starting at x =
        // 100, y = 0, scaled by 0.5.
        if (originalWidth / originalHeight > targetRatio) {
            cropWidth = targetRatio * originalHeight;
            cropHeight = originalHeight;
        } else {
            cropHeight = originalWidth / targetRatio;
            cropWidth = originalWidth;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(width / cropWidth, height / cropHeight);

        return Bitmap.createBitmap(source, (int) ((originalWidth - cropWidth) / 2.0f), (int) ((originalHeight - cropHeight) / 2.0f),
				(int) (cropWidth + 0.5), (int) (cropHeight + 0.5), matrix, true);
	}
	
	/**
	 * 按比例缩小位图，使其不超出指定尺寸；无需缩小时返回原图。
	 *
	 * @param source 原图
	 * @param width 定义宽度
	 * @param height 定义高度
	 *
	 * @return 缩放后的位图
	 */
	public static Bitmap scaleDown(Bitmap source, float width, float height) {
		float originalWidth = source.getWidth();
		float originalHeight = source.getHeight();
		
		// A target larger in both dimensions needs no shrinking, so the source is returned. A
		// single larger side is handled by computeInsideSize.
		if (width > originalWidth && height > originalHeight) {
			return source;
		}
		
		// 计算目标尺寸
		int[] adjustedArgs = BitmapScaler.computeInsideSize(originalWidth, originalHeight, width, height);
		float adjustedWidth = adjustedArgs[0];
		float adjustedHeight = adjustedArgs[1];
		
		Matrix matrix = new Matrix();
		// The ratios come from rounded sizes, so width and height may scale slightly differently.
		float widthRatio = adjustedWidth / originalWidth;
		float heightRatio = adjustedHeight / originalHeight;
		// Only the width ratio is checked. At 1 or above, the same source instance is returned.
		if (widthRatio >= 1.0f) {
			return source;
		}
		
		matrix.postScale(widthRatio, heightRatio);
		
		return Bitmap.createBitmap(source, 0, 0, (int) originalWidth, (int) originalHeight, matrix, true);
	}
	
	/**
	 * 计算按期望保留尺寸裁剪时的缩放尺寸与需裁剪的尺寸。<br>
	 * 当期望尺寸不超出原图时按期望尺寸缩放，无须裁剪；否则报告需裁剪的宽高值。
	 *
	 * @param width 原图宽度
	 * @param height 原图高度
	 * @param perWidth 所期望保留的宽度
	 * @param perHeight 所期望保留的高度
	 *
	 * @return DATA[0] = 缩放后的宽度；<br>DATA[1] = 缩放后的高度；<br>
	 *         DATA[2] = 需裁剪的宽度值（若不存在则为 0）；<br>DATA[3] = 需裁剪的高度值（若不存在则为 0）。
	 */
	public static int[] computeCropSize(float width,
								 float height,
								 float perWidth,
								 float perHeight) {
		// 缩放后的宽高度，默认为原图尺寸
		float newWidth = width;
		float newHeight = height;
		
		// 需裁剪的宽高度
		float cropingWidth = 0;
		// Starting at perHeight matters: branches that report a crop without resetting it return
		// perHeight as the crop height.
		float cropingHeight = perHeight;
		
		// height must be non-zero. The loader only passes positive source sizes.
		float ratio = width / height; // 原图尺寸比值
		
		if (perHeight <= 0 && perWidth > 0) {
			if (perWidth <= width) {
				newHeight = perWidth / ratio; // 按指定宽度等比压缩
				cropingHeight = 0;
				newWidth = perWidth;
			} else {
				// 需要裁剪的高度值，按指定 宽度 等比计算
				cropingHeight = perWidth / ratio;
				cropingWidth = perWidth;
			}
		} else if (perHeight > 0 && perWidth <= 0) {
			if (perHeight <= height) {
				newWidth = perHeight * ratio; // 按指定高度等比压缩
				newHeight = perHeight;
				cropingHeight = 0;
			} else {
				// 需要裁剪的宽度值，按指定 高度 等比计算
				cropingWidth = perHeight * ratio;
			}
		} else if (perHeight <= 0 && perWidth <= 0) {
			// 不做任何处理，保持原图尺寸
			cropingHeight = 0;
		} else {
			// Wherever a desired size exceeds the source, the crop is perWidth × perHeight and one
			// source side is trimmed to the desired ratio. Example: source 100 × 100 with 200 × 50
			// gives [100, 25, 200, 50].
			float spreadRatio = perWidth / perHeight; // 期望比值
			
			// 校验图片四边的合法区域
			if (perWidth <= width && perHeight <= height) {
				// 按所保留尺寸来生成图片
				newHeight = perHeight;
				// Both sizes fit, so the result is exactly perWidth × perHeight and the source
				// aspect ratio is not kept.
				newWidth = perWidth;
				cropingHeight = 0;
			} else if (perWidth > width && perHeight <= height) {
				// 按原图宽度为基准来进行同比压缩
				newHeight = width / spreadRatio;
				// 标记裁剪宽度值
				cropingWidth = perWidth;
			} else if (perWidth <= width && perHeight > height) {
				// 按原图高度为基准来进行同比压缩
				newWidth = height * spreadRatio;
				// 标记裁剪宽度值
				cropingWidth = perWidth;
			} else if (perWidth > width && perHeight > height) {
				if (ratio > spreadRatio) {
					newWidth = height * spreadRatio;
				} else {
					newHeight = width / spreadRatio;
				}
				// 标记裁剪宽度值
				cropingWidth = perWidth;
			} else {
				// 不存在以上几种情况时，全部置 0
				cropingHeight = 0;
				newHeight = 0;
				newWidth = 0;
			}
		}
		
		// 四舍五入取整
		int[] targetSpec = new int[4];
		targetSpec[2] = 0;
		targetSpec[3] = 0;
		
		// Adding 0.5 before the cast rounds half up for the non-negative sizes used here, so 99.5
		// becomes 100.
		targetSpec[0] = (int) (newWidth  + 0.5);
		targetSpec[1] = (int) (newHeight + 0.5); // 缩放后的宽高度
		targetSpec[2] = (int) (cropingWidth + 0.5);
		targetSpec[3] = (int) (cropingHeight + 0.5); // 需裁剪的宽高度
		
		return targetSpec;
	}
	
	/**
	 * 计算保证图片按原比例处于指定尺寸内时，缩放图的尺寸。
	 *
	 * @param width 原图宽度
	 * @param height 原图高度
	 * @param targetWidth 预期宽度
	 * @param targetHeight 预期高度
	 *
	 * @return TARGET[0] = 原图应缩放到的宽度；<br>TARGET[1] = 原图应缩放到的高度；<br>
	 *         TARGET[2] = 需裁剪的宽度值（若不存在则为 0）；<br>TARGET[3] = 需裁剪的高度值（若不存在则为 0）。
	 */
	public static int[] computeInsideSize(float width,
										  float height,
										  float targetWidth,
										  float targetHeight) {
		// 缩放后的宽高度，默认为原图尺寸
		float newWidth = width;
		float newHeight = height;
		
		// 需裁剪的宽高度
		float cropingWidth = 0;
		// As in computeCropSize, the crop height keeps targetHeight where the crop is computed
		// from the target height.
		float cropingHeight = targetHeight;
		
		float ratio = width / height; // 原图尺寸比值
		
		if (targetHeight <= 0 && targetWidth > 0) {
			if (targetWidth <= width) {
				newHeight = targetWidth / ratio; // 按指定宽度等比压缩
				cropingHeight = 0;
				newWidth = targetWidth;
			} else {
				// 需要裁剪的高度值，按指定 宽度 等比计算
				cropingHeight = targetWidth / ratio;
				cropingWidth = targetWidth;
			}
		} else if (targetHeight > 0 && targetWidth <= 0) {
			if (targetHeight <= height) {
				newWidth = targetHeight * ratio; // 按指定高度等比压缩
				newHeight = targetHeight;
				cropingHeight = 0;
			} else {
				// 需要裁剪的宽度值，按指定 高度 等比计算
				cropingWidth = targetHeight * ratio;
			}
		} else if (targetHeight <= 0 && targetWidth <= 0) {
			// 不做任何处理，保持原图尺寸
			cropingHeight = 0;
		} else {
			float spreadRatio = targetWidth / targetHeight; // 目标比
			
			// 校验图片四边的合法区域
			if (targetWidth <= width && targetHeight <= height) {
				// Example: source 1000 × 500 into 400 × 400 gives [400, 200, 0, 0]. The result
				// keeps the source ratio and fits the target.
				if (ratio > spreadRatio) {
					// 按目标宽度来进行同比缩放
					newHeight = targetWidth / ratio;
					cropingHeight = 0;
					newWidth = targetWidth;
				} else {
					// 按目标高度来进行同比缩放
					newWidth = targetHeight * ratio;
					newHeight = targetHeight;
					cropingHeight = 0;
				}
			} else if (targetWidth > width && targetHeight <= height) {
				// 按目标高度来进行同比缩放
				newWidth = targetHeight * ratio;
				// newWidth = targetHeight × ratio ≤ source width < targetWidth, so the result
				// still fits.
				newHeight = targetHeight;
				cropingHeight = 0;
			} else if (targetWidth <= width && targetHeight > height) {
				// 按目标宽度来进行同比缩放
				newHeight = targetWidth / ratio;
				cropingHeight = 0;
				newWidth = targetWidth;
			} else if (targetWidth > width && targetHeight > height) {
				// 谁是大值？
				if (ratio > spreadRatio) {
					// 按目标宽度计算裁剪值
					cropingHeight = targetWidth / ratio;
					// The source is never enlarged: the size stays at the source and the crop
					// reports the target-limited size. Example: source 100 × 50 into 400 × 400
					// gives [100, 50, 400, 200].
					cropingWidth = targetWidth;
				} else {
					// 按目标高度计算裁剪值
					cropingWidth = targetHeight * ratio;
				}
			} else {
				// 不存在以上几种情况时，全部置 0
				cropingHeight = 0;
				newHeight = 0;
				newWidth = 0;
			}
		}
		
		// 四舍五入取整
		int[] targetSpec = new int[4];
		targetSpec[2] = 0;
		targetSpec[3] = 0;
		
		targetSpec[0] = (int) (newWidth + 0.5);
		targetSpec[1] = (int) (newHeight + 0.5);
		targetSpec[2] = (int) (cropingWidth + 0.5);
		targetSpec[3] = (int) (cropingHeight + 0.5);
		
		return targetSpec;
	}
}
