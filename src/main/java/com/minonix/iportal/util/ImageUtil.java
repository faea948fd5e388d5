/*
 * Image helpers: compressing photos for posts into JPEG under a byte limit, Base64 conversion,
 * circular cropping, thumbnail sizing, icon choice for file types and avatars, HTTP downloads into
 * local files, and QR decoding of downloaded images. compress(String) first sets the limits in
 * static fields. decodeBoundsInfo then reads the source size and tightens one limit, and
 * getResizedImageData uses both, so these private methods depend on that call order and on shared
 * static state. QR scanning runs through getImage, which writes image.jpg, and scanningImage then
 * decodes that file. downImage and getDrawable both name files by the MD5 hex of the URL, so they
 * find the same file. Several results are also kept in static fields (bitlen, result, isQR,
 * scanBitmap, bitmap), which hold only the latest call's value.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.squareup.picasso.Picasso;
import com.minonix.iportal.R;
import com.minonix.iportal.decoding.RGBLuminanceSource;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

@SuppressWarnings("deprecation")
@NBSInstrumented
public class ImageUtil {
	/**
	 * Byte limit for the JPEG built by getResizedImageData. Like the size and quality fields
	 * below, it is public, static and mutable, and compress(String) resets all of them on each
	 * call because decodeBoundsInfo rewrites one size limit per image.
	 */
	public static int MAX_ARTICLE_SIZE = 1000000;
	public static int MAX_IMAGE_WIDTH = 1000;
	public static int MAX_IMAGE_HEIGHT = 1000;
	public static int IMAGE_COMPRESSION_QUALITY = 80;
	public static int MINIMUM_IMAGE_COMPRESSION_QUALITY = 60;
	/**
	 * Caps both retry loops in getResizedImageData. At the value 2 set by compress, one
	 * out-of-memory decode, or one encode above the byte limit, already reaches the cap, so each
	 * loop makes a single pass.
	 */
	private static int NUMBER_OF_RESIZE_ATTEMPTS = 2;
	public static boolean isNeedCompress = false;
	/**
	 * Input path and source dimensions, written by compress and decodeBoundsInfo and read by
	 * getResizedImageData; the private methods work only after compress has set them.
	 */
	private static String srcImagePath;
	private static String TAG = "cilentforwebplus/imageHandle";
	private static int srcWidth;
	private static int srcHeight;
	
	/**
	 * 图片编辑器压缩(发帖)
	 * @param filepath
	 * @return
	 */
	public static Bitmap compress(String filepath) {
		
		// The 1920 limits are restored on every call because the previous image's aspect ratio may
		// have lowered one of them.
		MAX_IMAGE_WIDTH = 1920;
		MAX_IMAGE_HEIGHT = 1920;
		
		// 初始化
		IMAGE_COMPRESSION_QUALITY = 80;
		MINIMUM_IMAGE_COMPRESSION_QUALITY = 60;
		MAX_ARTICLE_SIZE = 1000000;
		NUMBER_OF_RESIZE_ATTEMPTS = 2;
		
		ImageUtil.srcImagePath = filepath;

		// 如探测同比小，则不压缩。
		isNeedCompress = decodeBoundsInfo();
		// An image whose width already fits the limit is decoded once at full size, with no JPEG
		// re-encoding.
		if (!isNeedCompress) {
			// 无需压缩时
			return NBSBitmapFactoryInstrumentation.decodeFile(filepath);
		}

		// Null here means the decode failed, memory ran out, or the JPEG stayed above
		// MAX_ARTICLE_SIZE. Non-null bytes are decoded back so callers get a Bitmap of the reduced
		// image.
		byte[] compressed = getResizedImageData();
		if (compressed != null) {
			Bitmap temp = NBSBitmapFactoryInstrumentation.decodeByteArray(compressed, 0,
					compressed.length);
			return temp;
		}
		return null;
	}

	/**
	 * 压缩，获取压缩后的图片二进制数据
	 * @return
	 */
	private static byte[] getResizedImageData() {

		// 第一步使用较大的空间以实现较高的精度
		int sampleSize = 1;
		int numberOfAttempts = 1;
		Bitmap originalImage = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			ByteArrayOutputStream resized = null;
			int quality = IMAGE_COMPRESSION_QUALITY;

			// With inSampleSize 1 the whole image is decoded, and options.outWidth/outHeight then
			// hold the full source size, which the second loop compares with the limits.
			do {
				// 内存不足时加大采样率重试
				options.inSampleSize = sampleSize;
				try {
					originalImage = NBSBitmapFactoryInstrumentation.decodeFile(srcImagePath, options);

					if (originalImage == null) {
						return null;
					}
				} catch (OutOfMemoryError e) {
					// Doubling the sample size would decode at half width and height, a quarter of
					// the pixels, on a retry.
					sampleSize *= 2;
					numberOfAttempts++;
					SeuLogUtil.error(e);
				}
			} while (originalImage == null && numberOfAttempts < NUMBER_OF_RESIZE_ATTEMPTS);

			if (originalImage == null) {
				return null;
			}

			// Shrinks the factor by 0.8 or 0.75 per step until both scaled sides fit. For
			// 3000x4000 with limits 1440x1920 at 0.75 per step, 0.75 gives 2250x3000, 0.5625 about
			// 1688x2250, and 0.421875 about 1266x1688, which fits.
			float scaleFactor = 1;
			if (Urls.TargetType == ConfigConstant.ClientType_dhu) {
				while (srcWidth * scaleFactor > MAX_IMAGE_WIDTH
						|| srcHeight * scaleFactor > MAX_IMAGE_HEIGHT) {
					scaleFactor *= 0.8f;
				}
			} else {
				while (srcWidth * scaleFactor > MAX_IMAGE_WIDTH
						|| srcHeight * scaleFactor > MAX_IMAGE_HEIGHT) {
					scaleFactor *= 0.75f;
				}
			}

			numberOfAttempts = 1;

			do {
				// 防止OOM，压缩过程循环执行
				boolean resize = false;
				try {
					// The target size is always srcWidth/srcHeight times the current factor, not
					// the size of the bitmap in hand, so each pass scales relative to the source.
					if (options.outWidth > MAX_IMAGE_WIDTH
							|| options.outHeight > MAX_IMAGE_HEIGHT
							|| (resized != null && resized.size() > MAX_ARTICLE_SIZE)) {
						originalImage = Bitmap.createScaledBitmap(originalImage,
								(int) (srcWidth * scaleFactor),
								(int) (srcHeight * scaleFactor), false);
						if (originalImage == null) {
							return null;
						}
					}

					resized = new ByteArrayOutputStream();
					originalImage.compress(Bitmap.CompressFormat.JPEG, quality,
							resized);

					int tmpSize = resized.size();

					// 超出范围用quality继续压缩
					if (tmpSize > MAX_ARTICLE_SIZE) {
						resize = true;
						// Lowers quality in proportion to the overshoot. A first encode of
						// 1,600,000 bytes at 80 gives 80*1000000/1600000 = 50, which the floor
						// raises to 60.
						quality = quality * MAX_ARTICLE_SIZE / tmpSize;
						// 校验
						if (quality < MINIMUM_IMAGE_COMPRESSION_QUALITY) {
							quality = MINIMUM_IMAGE_COMPRESSION_QUALITY;
						}
						resized = new ByteArrayOutputStream();
						originalImage.compress(Bitmap.CompressFormat.JPEG,
								quality, resized);
					}

					// Only a pass that had to lower quality, or one that ran out of memory, counts
					// as an attempt.
					if (resize) {
						numberOfAttempts++;
					}

				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					numberOfAttempts++;
					SeuLogUtil.error(e);
				}

				// The factor shrinks after every pass, even one that fit; the loop repeats only
				// while the output is still too large and attempts remain.
				if (Urls.TargetType == ConfigConstant.ClientType_dhu) {
					scaleFactor *= 0.8f;
				} else {
					scaleFactor *= 0.75f;
				}
			} while ((resized == null || resized.size() > MAX_ARTICLE_SIZE)
					&& numberOfAttempts < NUMBER_OF_RESIZE_ATTEMPTS);
			// 编码，仍超出大小时返回null
			byte[] resizedArray = null;
			// Output still above MAX_ARTICLE_SIZE after the last pass yields null rather than
			// oversized bytes.
			if (resized != null && resized.size() <= MAX_ARTICLE_SIZE)
				resizedArray = resized.toByteArray();

			// Frees the bitmap last assigned to originalImage; the caller receives only the JPEG
			// bytes.
			originalImage.recycle();
			return resizedArray;
		} catch (OutOfMemoryError e) {
			SeuLogUtil.error(e);
			return null;
		}
	}

	/**
	 * 判断图片是否需要压缩
	 * @return
	 */
	private static boolean decodeBoundsInfo() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth/outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		NBSBitmapFactoryInstrumentation.decodeFile(srcImagePath, options);
		srcWidth = options.outWidth;
		srcHeight = options.outHeight;

		if (srcWidth == 0)
			return false;
		// Scales the shorter side's limit to the source aspect ratio while the longer stays at
		// 1920: portrait 3000x4000 gives a width limit of 1920*3000/4000 = 1440, and landscape
		// 4000x3000 a height limit of 1440.
		if (srcWidth < srcHeight) {
			MAX_IMAGE_WIDTH = MAX_IMAGE_HEIGHT * srcWidth / srcHeight;
		} else {
			MAX_IMAGE_HEIGHT = MAX_IMAGE_WIDTH * srcHeight / srcWidth;
		}

		// Only the width decides. A portrait 1000x2500 image gets a width limit of 768, and since
		// 1000 > 768 it is compressed.
		if (srcWidth <= MAX_IMAGE_WIDTH)
			return false;
		return true;
	}

	/**
	 * Returns a new square ARGB_8888 bitmap holding a circle cut from the input. A portrait image
	 * gives its top square and a landscape one its horizontally centered square: for 200x100,
	 * roundPX is 50, the source rect spans x 50..150, and the output is 100x100. The input bitmap
	 * is left as is.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap) {

		int width1 = bitmap.getWidth();
		int height1 = bitmap.getHeight();
		
		int left;
		int top;
		int right;
		int bottom;
		float roundPX;
		if (width1 <= height1) {
			roundPX = width1 / 2;
			top = 0;
			bottom = width1;
			left = 0;
			right = width1;
			height1 = width1;
		} else {
			roundPX = height1 / 2;
			left = (width1 - height1) / 2;
			top = 0;
			right = width1 - left;
			bottom = height1;
			width1 = height1;
		}
		Bitmap output = Bitmap.createBitmap(width1, height1, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect(left, top, right, bottom);
		final Rect dst = new Rect(0, 0, width1, height1);
		final RectF rectf = new RectF(dst);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// The corner radius is half the side (integer division, so 101 gives 50), turning the
		// rounded rect into a circle mask.
		canvas.drawRoundRect(rectf, roundPX, roundPX, paint);

		// SRC_IN keeps bitmap pixels only where the opaque mask was drawn, so the mask must be
		// drawn before the bitmap; everything outside it stays transparent from drawARGB.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);

		return output;
	}

	/**
	 * 将图片转为base64编码
	 * @param bitmap
	 * @return
	 */
	public static String imgToBase64(Bitmap bitmap) {
		if (null == bitmap) {
			return null;
		}

		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			// JPEG quality 20 keeps the string short; Base64 flag 0 is DEFAULT, which inserts line
			// breaks.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 20, out);

			out.flush();
			out.close();
			String base64 = Base64.encodeToString(out.toByteArray(), 0);
			return base64;
		} catch (Exception e) {
			SeuLogUtil.error(e);
			return null;
		} finally {
			try {
				// Repeats flush and close on the already closed stream; closing a
				// ByteArrayOutputStream has no effect.
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}

		}
	}

	/**
	 * bitmap转base64(压缩)
	 * @param bitmap
	 * @param quulity
	 * @return
	 */
	static String bitlen = "";
	/**
	 * Re-encodes with quality lowered by 2 (80, 78, 76, …) while the Base64 text exceeds 800,000
	 * characters. Each level ignores the recursive call's return value and returns the static
	 * bitlen, which then holds the deepest, smallest encoding, so that encoding reaches the
	 * caller.
	 */
	public static String compress(Bitmap bitmap, int quulity, String outPath) {
		if (null == bitmap) {
			return null;
		}

		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quulity, out);

			out.flush();
			out.close();
			bitlen = Base64.encodeToString(out.toByteArray(), 0);
			if (bitlen.length() > 800000) {
				Log.e("jyang", "bitlen1:" + bitlen.length());
				compress(bitmap, quulity - 2, outPath);
			} else {
				Log.e("jyang", "bitlen2:" + bitlen.length());
			}
			
			return bitlen;
		} catch (Exception e) {
			SeuLogUtil.error(e);
			return null;
		} finally {
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
		}
	}

	/**
	 * 将base64转为bitmap
	 * @param base64
	 * @param outPath
	 * @param quality
	 * @return
	 */
	public static Bitmap base64ToBitmap(String base64, String outPath,
			String quality) {
		// Flag 0 is DEFAULT, the same flag the encoders above use.
		byte[] decode = Base64.decode(base64, 0);
		return NBSBitmapFactoryInstrumentation.decodeByteArray(decode, 0, decode.length);
	}

	/**
	 * 图片按比例缩放
	 * @param bitmap
	 * @param outWidth
	 * @return Bitmap
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap resizeImage(Bitmap bitmap, int outWidth) {

		int oldWidth = bitmap.getWidth();
		int oldHeight = bitmap.getHeight();
		//获取比例
		int outHeight = 0;

		//按比例缩放图片
		if(oldHeight > oldWidth){
			// outWidth bounds the longer side: 300x600 with outWidth 150 becomes 75x150, and
			// 600x300 becomes 150x75; extractThumbnail then scales and center-crops to exactly
			// that size.
			outHeight = outWidth;
			outWidth = oldWidth * outWidth / oldHeight;
		}else{
			outHeight = oldHeight * outWidth / oldWidth;
		}

		return ThumbnailUtils.extractThumbnail(bitmap, outWidth, outHeight,
				4);
	}

	/**
	 *根据bitmap位图的大小动态获取填入的图片
	 */
	public static Bitmap readBitmapAutoSize(String path) {
		FileInputStream fs = null;
		BufferedInputStream bs = null;
		Bitmap bitmap = null;
		try {
			fs = new FileInputStream(path);
			bs = new BufferedInputStream(fs);
			// Any exception leaves bitmap null. If opening the file fails, bs is still null, and
			// the close in finally throws a NullPointerException that the inner catch logs.
			BitmapFactory.Options options = setBitmapOption(path);
			bitmap = NBSBitmapFactoryInstrumentation.decodeStream(bs, null, options);
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}finally{
			try {
				bs.close();
				fs.close();
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
		}

		return bitmap;
	}

	/**
	 * @param path
	 * @Title: setBitmapOption
	 * @Description: 设置图片参数
	 */
	private static BitmapFactory.Options setBitmapOption(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		NBSBitmapFactoryInstrumentation.decodeFile(path, opt);
		//原图宽高
		int outWidth = opt.outWidth;
		int outHeight = opt.outHeight;

		// The target box is 100 dp square, in pixels; the longer source side maps to it and the
		// shorter keeps the aspect ratio.
		int swidth = UICommonUtil.dp2px(SeuMobileUtil.getContext(), 100);
		//最大缩放图片
		int outWidth1 = swidth;
		int outHeight1 = swidth;

		if(outHeight > outWidth){
			outWidth1 = swidth * outWidth / outHeight;
			outHeight1 = swidth;
		}else{
			outHeight1 = swidth * outHeight / outWidth;
			outWidth1 = swidth;
		}
		opt.inDither = false;
		// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inSampleSize = 1;
		if (outWidth != 0 && outHeight != 0 && outWidth1 != 0
				&& outHeight1 != 0) {
			// Averages the two downscale ratios with integer division. For 4000x3000 against a 300
			// px box, outHeight1 is 225, giving (4000/300 + 3000/225)/2 = (13 + 13)/2 = 13. An
			// image smaller than the box gives 0, which BitmapFactory treats as 1.
			int sampleSize = (outWidth / outWidth1 + outHeight / outHeight1) / 2;
			//inSampleSize表示缩略图大小为原始图片大小的几分之一
			opt.inSampleSize = sampleSize;
		}
		opt.inJustDecodeBounds = false;
		return opt;
	}

	
	/*
	 * showLuasRoundImage(显示LUA圆图)
	 * @param imageView
	 * @param flag  0个人头像   1讨论组     2系统
	 *
	 */
	public static void showLuasRoundImage(ImageView imageView, int flag) {
		// Flags 1 and 2 select the group and system icons; 0 and any other value fall through to
		// the personal icon. Each icon is also its own placeholder.
		if (flag == 1) {
			Picasso.get().load(R.drawable.luas_group).placeholder(R.drawable.luas_group).into(imageView);
		} else if(flag == 2) {
			Picasso.get().load(R.drawable.luas_system).placeholder(R.drawable.luas_system).into(imageView);
		} else {
			Picasso.get().load(R.drawable.luas_personal).placeholder(R.drawable.luas_personal).into(imageView);
		}
	
	}
	
	/**
	 *网络图片转成圆图
	 * @param url   图片地址 如果是资源动态设置图片 格式drawable://+图片id
	 * @param imageView
	 */
	public static void showNetWorkRoundImage(String url,ImageView imageView){
		//未获取用户信息加载显示自定义用户图标
		if(url.startsWith("drawable://")) {
			String placeholder = url.substring(11, url.length());
			Picasso.get().load(Integer.parseInt(placeholder)).placeholder(R.drawable.user).error(R.drawable.user).into(imageView);
		} else {
			// The user icon shows while loading and when loading fails.
			Picasso.get().load(url).placeholder(R.drawable.user).error(R.drawable.user).into(imageView);
		}

	}

	/** Loads the image (a url or drawable://id) with Universal-Image-Loader and the options. */
	public static void showNetWorkRoundImage(String url, ImageView imageView, com.nostra13.universalimageloader.core.DisplayImageOptions options) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/*
	 * showFileImage(根据文件类型后缀显示各个文件类型图标) @param imageView @param type @param
	 * context
	 * 
	 */
	public static void showFileImage(ImageView imageView, String type,
			Context context) {
		Bitmap bitmap = null;
		String iconName = null;
		boolean flag = false;

		int id = 0;

		Resources res = context.getResources();
		// fileFormat holds names of other string-array resources, one per file group; each lists
		// the extensions in its group, and a matching extension selects the drawable
		// icon_<extension>.
		String[] fileFormat = res.getStringArray(R.array.fileFormat);
		for (String file : fileFormat) {
			id = context.getResources().getIdentifier(file, "array",
					SeuUtil.SUDY_TAG);
			for (String item : context.getResources().getStringArray(id)) {
				if (item.equals(type)) {
					iconName = item;
					id = context.getResources().getIdentifier(
							"icon_" + iconName, "drawable", SeuUtil.SUDY_TAG);
					bitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), id);
					if (null != bitmap) {
						imageView.setImageBitmap(bitmap);
					} else {
						// decodeResource returns null when no icon_<type> drawable exists, since
						// getIdentifier then gives 0.
						imageView.setImageResource(R.drawable.icon_unknown);
					}
					flag = true;
					// break ends only the inner loop; the outer loop continues, so if the type
					// appears in several groups, the last match's icon is left on the view.
					break;
				}
			}
		}

		// Still false when no group lists the type.
		if (flag == false) {
			imageView.setImageResource(R.drawable.icon_unknown);
		}
	}

	/*
	 * showFileImage(根据文件类型后缀显示各个文件类型图标) @param imageView @param type @param
	 * context
	 * 
	 */
	public static void showFileImage(ImageView imageView, String type,
			Context context, String filename) {
		Bitmap bitmap = null;
		String iconName = null;
		boolean flag = false;

		int id = 0;
		Resources res = context.getResources();
		String[] fileFormat = res.getStringArray(R.array.fileFormat);
		for (String file : fileFormat) {
			id = context.getResources().getIdentifier(file, "array",
					SeuUtil.SUDY_TAG);
			for (String item : context.getResources().getStringArray(id)) {
				if (item.equals(type)) {
					iconName = item;
					// This overload maps jpg to icon_album; every other extension resolves as in
					// the three-argument version.
					if (iconName.equals("jpg")) {
						iconName = "album";
					}
					id = context.getResources().getIdentifier(
							"icon_" + iconName, "drawable", SeuUtil.SUDY_TAG);
					bitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), id);
					if (null != bitmap) {
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageResource(R.drawable.icon_unknown);
					}
					flag = true;
					break;
				}
			}
		}

		if (flag == false) {
			imageView.setImageResource(R.drawable.icon_unknown);
		}


	}

	public static boolean isQR = false;

	/*
	 * 解析是否是二维码
	 * @Description 使用本地SD卡进行图片的留存 优点在于不 会出现OOM内存不足 缺点在于消耗部分内存空间
	 */
	public static boolean decodeImage(String url) {
		// Stores the Result in the static field result, and isQR mirrors whether it is non-null,
		// so both reflect only the latest call.
		result = scanningImage(url);
		if (result == null) {
			isQR = false;
		} else {
			// 数据返回
			isQR = true;
		}
		return isQR;
	}

	public static Result result;

	/*
	 * 扫描二维码图片的方法
	 * @return
	 */
	public static Result scanningImage(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		// The directory is created when missing. When present, delete succeeds only if it is
		// empty, and getImage recreates it with mkdirs before writing.
		File file1 = new File(FileUtil.WEBVIEW_IMAGE_SOURCE);
		if (!file1.exists()) {
			file1.mkdirs();
		} else {
			file1.delete();
		}

		// Must run before the decodes below, which read the image.jpg it writes; after a failed
		// download that file is deleted, decodeFile returns null, and this method returns null.
		getImage(path);

		Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
		hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); // 设置二维码内容的编码
		// This local shadows the static field; decodeImage copies the return value into it.
		Result result = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // 先获取原大小
		scanBitmap = NBSBitmapFactoryInstrumentation.decodeFile(
				FileUtil.WEBVIEW_IMAGE_SOURCE + "/image.jpg", options);
		options.inJustDecodeBounds = false; // 获取新的大小
		// Sample size is the height divided by 100: 1000 px high gives 10, and any height under
		// 200 ends up as 1.
		int sampleSize = (int) (options.outHeight / (float) 100);
		if (sampleSize <= 0)
			sampleSize = 1;
		options.inSampleSize = sampleSize; // 缩放压缩图片
		scanBitmap = NBSBitmapFactoryInstrumentation.decodeFile(
				FileUtil.WEBVIEW_IMAGE_SOURCE + "/image.jpg", options);

		if (scanBitmap != null) {
			RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
			BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));

			com.google.zxing.Reader reader = new QRCodeReader(); // 初始化解析对象
			try {
				// Any of the three ZXing exceptions means no readable QR code, and control falls
				// through to return null.
				result = reader.decode(bitmap1, hints);// 开始解析
				return result;
			} catch (NotFoundException e) {
				SeuLogUtil.error(e);
				e.printStackTrace();
			} catch (ChecksumException e) {
				SeuLogUtil.error(e);
				e.printStackTrace();
			} catch (FormatException e) {
				SeuLogUtil.error(e);
				e.printStackTrace();
			}
		}
		return null;
	}

	private static Bitmap scanBitmap;

	/**
	 * Fetches path with GET and a 20-second connect timeout, streaming the body in 4 KB chunks
	 * into image.jpg, which replaces the previous download.
	 */
	public static void getImage(String path) {
		try {
			File dirFile2 = new File(FileUtil.WEBVIEW_IMAGE_SOURCE);
			if (!dirFile2.exists()) {
				dirFile2.mkdirs();
			}
			File imageLocalFile = new File(FileUtil.WEBVIEW_IMAGE_SOURCE
					+ "/image.jpg");

			 URL url = new URL(path); 
			 HttpURLConnection conn=(HttpURLConnection) NBSInstrumentation.openConnection( 
			 url.openConnection()); 
			 conn.setRequestMethod("GET"); 
			 conn.setConnectTimeout(20000); 
			 InputStream inputStream = null; 
			 // For any response other than 200, inputStream stays null and the read below throws.
			 // That exception is caught and logged, and image.jpg is deleted.
			 if (conn.getResponseCode() == 200) { 
			 inputStream = conn.getInputStream(); 
			 }

			byte[] buffer = new byte[1024 * 4];
			int temp = 0;
			FileOutputStream fileOutputStream = new FileOutputStream(
					imageLocalFile);
			while ((temp = inputStream.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, temp);
			}
			fileOutputStream.close();
		} catch (Exception e) {
			new File(FileUtil.WEBVIEW_IMAGE_SOURCE + "/image.jpg").delete();
			SeuLogUtil.error(e);
		}
	}

	/*
	 * 下载图片
	 */
	public static void downImage(String path) {
		// The file name is the 32-character MD5 hex of the URL, so getDrawable with the same URL
		// finds the file written here.
		String fileName = getMD5(path);
		try {
			File dirFile2 = new File(FileUtil.BOTTOMBAR_PICTURE_SOURCE);
			if (!dirFile2.exists()) {
				dirFile2.mkdirs();
			}
			File imageLocalFile = new File(
					FileUtil.BOTTOMBAR_PICTURE_SOURCE + "/" + fileName + ".png");

			 URL url = new URL(path); 
			 HttpURLConnection conn=(HttpURLConnection) NBSInstrumentation.openConnection( 
			 url.openConnection()); 
			 conn.setRequestMethod("GET"); 
			 conn.setConnectTimeout(20000); 
			 InputStream inputStream = null; 
			 if (conn.getResponseCode() == 200) { 
			 inputStream = conn.getInputStream(); 
			 }
			 
			byte[] buffer = new byte[1024 * 4];
			int temp = 0;
			FileOutputStream fileOutputStream = new FileOutputStream(
					imageLocalFile);
			while ((temp = inputStream.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, temp);
			}
			fileOutputStream.close();
		} catch (Exception e) {
			// Unlike getImage, no file is deleted here: a non-200 response leaves the empty .png
			// that FileOutputStream already created.
			SeuLogUtil.error(e);
		}
	}

	private static String getMD5(String val) {
		String m = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("md5");
			// getBytes uses the platform default charset, UTF-8 on Android.
			md5.update(val.getBytes());
			byte[] m1 = md5.digest();// 加密
			StringBuilder sb = new StringBuilder();
			for (byte b : m1) {
				// Masking with 0xff maps a negative byte into 0..255, so -1 becomes ff rather than
				// ffffffff.
				String temp = Integer.toHexString(b & 0xff);
				// 如果一个数是0-15,则其转化成十六进制是一位数,而平时见到的都是两位数
				if (temp.length() == 1) {
					sb.append("0");
				}
				sb.append(temp);
			}
			m = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return m;
	}

	/*
	 * getDrawable(获取存储图片)
	 */
	public static Drawable getDrawable(String path3) {
		String filename = getMD5(path3);
		File file = new File(FileUtil.BOTTOMBAR_PICTURE_SOURCE, "/" + filename
				+ ".png");
		// createFromPath returns null when the file is absent or cannot be decoded, for example
		// before downImage has run for this URL.
		return Drawable.createFromPath(file.getAbsolutePath());
	}

	private static Bitmap bitmap;

	/**
	 * The result is kept in the static bitmap. After an IOException or for a malformed URL, null
	 * is returned.
	 */
	public static Bitmap UrlToBitmap(String path7) {
		URL url1 = null;
		try {
			url1 = new URL(path7);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		try {
            HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(url1
					.openConnection());

			// The request is GET by default. getInputStream throws IOException for HTTP error
			// statuses, and a body that is not an image makes decodeStream return null, which is
			// stored and returned.
			conn.setDoInput(true);
			conn.connect();

			InputStream is = conn.getInputStream();
			bitmap = NBSBitmapFactoryInstrumentation.decodeStream(is);
			is.close();

		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}

		return bitmap;
	}
	
}
