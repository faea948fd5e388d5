package cn.seldato.skin.manager.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cn.seldato.skin.manager.entity.AttrFactory;
import cn.seldato.skin.manager.entity.SkinAttr;
import cn.seldato.skin.manager.listener.ILoaderListener;
import cn.seldato.skin.manager.util.L;

/**
 * Loads a skin package (an APK holding resources with the app's resource names) and answers
 * colours and drawables from it, falling back to the app's own resources for names the skin
 * lacks. Views registered with addSkinView are re-skinned whenever the skin changes.
 * The chosen skin's path is kept in preferences and loaded again by load().
 */
public class SkinManager {

	private static final String PREF_NAME = "skin_manager";
	private static final String KEY_SKIN_PATH = "skin_custom_path";

	private static SkinManager instance;

	private Context context;
	private Resources mResources;
	private String skinPackageName;
	private final List<SkinItem> mSkinItems = new ArrayList<SkinItem>();

	private static class SkinItem {
		final WeakReference<View> view;
		final SkinAttr attr;

		SkinItem(View view, SkinAttr attr) {
			this.view = new WeakReference<View>(view);
			this.attr = attr;
		}
	}

	private SkinManager() {
	}

	public static synchronized SkinManager getInstance() {
		if (instance == null) {
			instance = new SkinManager();
		}
		return instance;
	}

	public void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** True while a skin package (not the app's own resources) is in use. */
	public boolean isExternalSkin() {
		return mResources != null;
	}

	/** Loads the skin chosen last time, if any. */
	public void load() {
		String path = prefs().getString(KEY_SKIN_PATH, null);
		if (path != null) {
			load(path, null);
		}
	}

	public void load(String skinPackagePath, ILoaderListener callback) {
		if (callback != null) {
			callback.onStart();
		}
		try {
			if (!new File(skinPackagePath).exists()) {
				throw new IllegalArgumentException("no skin package at " + skinPackagePath);
			}
			PackageInfo info = context.getPackageManager().getPackageArchiveInfo(skinPackagePath, PackageManager.GET_ACTIVITIES);
			AssetManager assetManager = AssetManager.class.newInstance();
			Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
			addAssetPath.invoke(assetManager, skinPackagePath);
			Resources appResources = context.getResources();
			mResources = new Resources(assetManager, appResources.getDisplayMetrics(), appResources.getConfiguration());
			skinPackageName = info.packageName;
			prefs().edit().putString(KEY_SKIN_PATH, skinPackagePath).apply();
		} catch (Exception e) {
			L.e("SkinManager", "load failed: " + e);
			if (callback != null) {
				callback.onFailed();
			}
			return;
		}
		notifySkinUpdate();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** Goes back to the app's own resources and forgets the chosen skin. */
	public void restoreDefaultTheme() {
		prefs().edit().remove(KEY_SKIN_PATH).apply();
		mResources = null;
		skinPackageName = null;
		notifySkinUpdate();
	}

	/** Registers a view attribute (see AttrFactory) to re-skin; it is skinned at once if a skin is in use. */
	public void addSkinView(View view, String attrName, int attrValueRefId) {
		Resources res = view.getResources();
		SkinAttr attr = AttrFactory.get(attrName, attrValueRefId, res.getResourceEntryName(attrValueRefId),
				res.getResourceTypeName(attrValueRefId));
		if (attr == null) {
			return;
		}
		mSkinItems.add(new SkinItem(view, attr));
		if (isExternalSkin()) {
			attr.apply(view);
		}
	}

	private void notifySkinUpdate() {
		for (Iterator<SkinItem> it = mSkinItems.iterator(); it.hasNext(); ) {
			SkinItem item = it.next();
			View view = item.view.get();
			if (view == null) {
				it.remove();
			} else {
				item.attr.apply(view);
			}
		}
	}

	/** Id of the skin's resource named like the app's resource resId, or 0. */
	private int skinId(int resId, String type) {
		if (mResources == null) {
			return 0;
		}
		try {
			return mResources.getIdentifier(context.getResources().getResourceEntryName(resId), type, skinPackageName);
		} catch (Resources.NotFoundException e) {
			return 0;
		}
	}

	@SuppressWarnings("deprecation")
	public int getColor(int resId) {
		int id = skinId(resId, "color");
		return id == 0 ? context.getResources().getColor(resId) : mResources.getColor(id);
	}

	@SuppressWarnings("deprecation")
	public Drawable getDrawable(int resId) {
		int id = skinId(resId, context.getResources().getResourceTypeName(resId));
		return id == 0 ? context.getResources().getDrawable(resId) : mResources.getDrawable(id);
	}

	@SuppressWarnings("deprecation")
	public ColorStateList convertToColorStateList(int attrValueRefId) {
		int id = skinId(attrValueRefId, "color");
		return id == 0 ? context.getResources().getColorStateList(attrValueRefId) : mResources.getColorStateList(id);
	}
}
