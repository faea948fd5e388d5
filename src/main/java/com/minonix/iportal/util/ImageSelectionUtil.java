/*
 * Starts PictureSelector screens to pick images from an activity or a fragment: multi-image
 * gallery, single-image gallery and direct camera capture. Results come back through the caller's
 * result handling under the given request code. Every launcher here attaches
 * ImageFileCompressEngine, which runs the chosen files through Luban and reports each compressed
 * path back to the selector. showBottomDialog offers camera or album as buttons. A separate inner
 * crop engine connects UCrop to Glide for image loading.
 */
package com.minonix.iportal.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.utils.DateUtils;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.SudyFragment;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;
import top.zibin.luban.OnRenameListener;

public class ImageSelectionUtil {

	
    /**
     * Multi-select gallery for images only, from 1 to maxSelectNum items, shown in a 4-column grid
     * with a camera tile. selectedList pre-checks items that were already chosen.
     */
    public static void create(final SudyActivity sudyActivity, List<LocalMedia> selectedList, int maxSelectNum, int code) {
    	PictureSelector.create(sudyActivity)
		.openGallery(SelectMimeType.ofImage())
		.setImageEngine(GlideEngine.createGlideEngine())
		.setLanguage(0)
		.setMaxSelectNum(maxSelectNum)
		.setMinSelectNum(1)
		.setImageSpanCount(4)
		.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
		.isOriginalControl(false)
		.setSelectionMode(SelectModeConfig.MULTIPLE)
		.isDirectReturnSingle(false)
		.isPreviewImage(true)
		.isPreviewVideo(false)
		.isDisplayCamera(true)
		.isPreviewZoomEffect(true)
		.setCompressEngine(new ImageFileCompressEngine())
		.isOpenClickSound(false)
		.setSelectedData(selectedList)
        .forResult(code);
    }
    
    /**
     * Same configuration as the SudyActivity version, taking a plain Activity instead.
     */
    public static void create(final Activity sudyActivity, List<LocalMedia> selectedList, int maxSelectNum, int code) {
    	PictureSelector.create(sudyActivity)
    	.openGallery(SelectMimeType.ofImage())
    	.setImageEngine(GlideEngine.createGlideEngine())
    	.setLanguage(0)
    	.setMaxSelectNum(maxSelectNum)
    	.setMinSelectNum(1)
    	.setImageSpanCount(4)
    	.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    	.isOriginalControl(false)
    	.setSelectionMode(SelectModeConfig.MULTIPLE)
    	.isDirectReturnSingle(false)
    	.isPreviewImage(true)
    	.isPreviewVideo(false)
    	.isDisplayCamera(true)
    	.isPreviewZoomEffect(true)
    	.setCompressEngine(new ImageFileCompressEngine())
    	.isOpenClickSound(false)
    	.setSelectedData(selectedList)
    	.forResult(code);
    }
    
    
    /**
     * Unlike the activity versions, the fragment version hides the camera tile, excludes GIFs and
     * leaves isDirectReturnSingle unset. The result goes back to the fragment.
     */
    public static void create(final SudyFragment fragment, List<LocalMedia> selectedList, int maxSelectNum, int code){
        PictureSelector.create(fragment)
                .openGallery(SelectMimeType.ofImage())
                .isDisplayCamera(false)
                .setImageEngine(GlideEngine.createGlideEngine())
                .setLanguage(0)
                .setMaxSelectNum(maxSelectNum)
                .setMinSelectNum(1)
                .setImageSpanCount(4)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isOriginalControl(false)
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .isPreviewImage(true)
                .isPreviewVideo(false)
                .isPreviewZoomEffect(true)
                .setCompressEngine(new ImageFileCompressEngine())
                .isGif(false)
                .isOpenClickSound(false)
                .setSelectedData(selectedList)
                .forResult(code);
    }
    
    /**
     * Skips the gallery and opens the camera straight away; forResultActivity returns the captured
     * image through the activity's result under the given code.
     */
    public static void create(final SudyActivity sudyActivity ,int code) {
    	PictureSelector.create(sudyActivity)
		.openCamera(SelectMimeType.ofImage())
		.setCompressEngine(new ImageFileCompressEngine())
		.forResultActivity(code);
    }
    
    public static void create(final Activity sudyActivity ,int code) {
    	PictureSelector.create(sudyActivity)
    	.openCamera(SelectMimeType.ofImage())
    	.setCompressEngine(new ImageFileCompressEngine())
    	.forResultActivity(code);
    }
    
    /**
     * Single-image album: min and max are both 1, but the mode stays MULTIPLE, so the user checks
     * one image and confirms. No camera tile and no GIFs are offered.
     */
    public static void create(final SudyActivity sudyActivity, List<LocalMedia> selectedList, int code){
        PictureSelector.create(sudyActivity)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setLanguage(0)
                .setMinSelectNum(1)
                .setMaxSelectNum(1)
                .setImageSpanCount(4)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isOriginalControl(false)
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .isPreviewImage(true)
                .isPreviewVideo(false)
                .isPreviewZoomEffect(true)
                .setCompressEngine(new ImageFileCompressEngine())
                .isGif(false)
                .isOpenClickSound(false)
                .setSelectedData(selectedList)
                .isOpenClickSound(false)
                .isDisplayCamera(false)
                .forResult(code);
    }
    
    /**
     * Activity-typed twin of the SudyActivity single-image album launcher.
     */
    public static void create(final Activity sudyActivity, List<LocalMedia> selectedList, int code){
        PictureSelector.create(sudyActivity)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setLanguage(0)
                .setMinSelectNum(1)
                .setMaxSelectNum(1)
                .setImageSpanCount(4)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isOriginalControl(false)
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .isPreviewImage(true)
                .isPreviewVideo(false)
                .isPreviewZoomEffect(true)
                .setCompressEngine(new ImageFileCompressEngine())
                .isGif(false)
                .isOpenClickSound(false)
                .setSelectedData(selectedList)
                .isOpenClickSound(false)
                .isDisplayCamera(false)
                .forResult(code);
    }
    
    /**
     * Compresses the files the selector passes in and reports each result through the given
     * callback, keyed by the source string.
     */
    private static class ImageFileCompressEngine implements CompressFileEngine {

		@Override
		public void onStartCompress(Context context, ArrayList<Uri> source,
				OnKeyValueResultCallbackListener call) {
			// Luban's ignoreBy is in kilobytes, so files below about 1 MB are not compressed.
			Luban.with(context).load(source).ignoreBy(1024).setRenameListener(new OnRenameListener() {
				@Override
				public String rename(String filePath) {
					// Keeps the source's extension, or uses .png when the path has no dot. For
					// example, a .jpg source becomes a CMP_-prefixed generated name ending in
					// .jpg.
					int indexOf = filePath.lastIndexOf(".");
					String postfix = indexOf != -1 ? filePath.substring(indexOf) : ".png";
					return DateUtils.getCreateFileName("CMP_") + postfix;
				}
			}).filter(new CompressionPredicate() {
				@Override
				public boolean apply(String path) {
					// Returning false leaves a file uncompressed. A local image path always
					// passes. Any other path passes unless it looks like a GIF, so a remote .gif
					// is skipped.
					if (PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path)) {
						return true;
					}
					return !PictureMimeType.isUrlHasGif(path);
				}
			}).setCompressListener(new OnNewCompressListener() {
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(String source, File compressFile) {
					// Hands the selector the compressed file's absolute path for this source.
					if (call != null) {
						call.onCallback(source, compressFile.getAbsolutePath());
					}
				}

				@Override
				public void onError(String source, Throwable e) {
					// A null path tells the selector that this source has no compressed copy.
					if (call != null) {
						call.onCallback(source, null);
					}
				}
			}).launch();
		}
	}
    
    /**
     * A non-static inner class, so creating one needs an ImageSelectionUtil instance; buildOptions
     * comes from that enclosing instance.
     */
    private class ImageFileCropEngine implements CropFileEngine {

	    @Override
	    public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
	        UCrop.Options options = buildOptions();
	        UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
	        uCrop.withOptions(options);
	        uCrop.setImageEngine(new UCropImageEngine() {
	
	            @Override
	            public void loadImage(Context context, String url, ImageView imageView) {
	                // Drops the load when the context's activity is finishing or destroyed.
	                if (!ImageLoaderUtils.assertValidRequest(context)) {
	                    return;
	                }
	                // Previews are decoded at 180 by 180 pixels.
	                Glide.with(context).load(url).override(180, 180).into(imageView);
	            }
	
	            @Override
	            public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, UCropImageEngine.OnCallbackListener<Bitmap> call) {
	                // The bitmap is limited to maxWidth by maxHeight. onLoadCleared sends null so
	                // the caller knows the bitmap is no longer available.
	                Glide.with(context).asBitmap().load(url).override(maxWidth, maxHeight).into(new CustomTarget<Bitmap>() {
	                    @Override
	                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
	                        if (call != null) {
	                            call.onCall(resource);
	                        }
	                    }
	
	                    @Override
	                    public void onLoadCleared(@Nullable Drawable placeholder) {
	                        if (call != null) {
	                            call.onCall(null);
	                        }
	                    }
	                });
	            }
	
	        });
	        uCrop.start(fragment.requireActivity(), fragment, requestCode);
	    }
	}
    
    /**
     * Returns UCrop's default options with nothing changed.
     */
    private UCrop.Options buildOptions() {
		UCrop.Options options = new UCrop.Options();
		return options;
	}
    
    /**
     * Touching outside the sheet and pressing back are both disabled, so only the cancel button
     * closes it. The camera and album buttons launch pickers while the sheet stays open, and both
     * use the same request code.
     */
    public static void showBottomDialog(SudyActivity activity, List<LocalMedia> selectedList, int code) {
    	final BottomSheetDialog dialog = new BottomSheetDialog(activity);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.layout_dialog_bottom_sheet);
		if (!dialog.isShowing()) {
			dialog.show();
		}
		dialog.findViewById(R.id.camera).setOnClickListener(v -> {
			//照相
			create(activity, code);
		});
		// Because activity is typed SudyActivity, the SudyActivity single-image album overload is
		// chosen, not the Activity one.
		dialog.findViewById(R.id.album).setOnClickListener(v -> {
			//从相册选择
			create(activity, selectedList, code);
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
    }
}
