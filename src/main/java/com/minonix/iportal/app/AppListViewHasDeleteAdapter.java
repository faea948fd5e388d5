/*
 * Backs an Android list in which each row is either a horizontal pager of recommended apps (when
 * the item is a List) or a single app card (when the item is an IportalApp). For app cards,
 * getView reads install state through AppOperationUtil and chooses the action button's label,
 * colours and click handler, plus whether the delete icon and test-version button appear. Clicks
 * install, open or uninstall the app through AppOperationUtil. They read MicroApp rows through the
 * lazily created DBHelper. On success they update the in-memory item and call notifyDataSetChanged
 * to redraw.
 */
package com.minonix.iportal.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.event.AppUpdateEvent;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.AppInstallListener;
import com.minonix.iportal.util.AppOpenListener;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppListViewHasDeleteAdapter extends BaseAdapter {
	private Activity mCtx;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * Replaced in the constructor by the caller's own list reference, so removals made by onDelete
	 * also change the caller's list.
	 */
	private List<Object> objs = new ArrayList<Object>();
	/**
	 * Reassigned by several click listeners before each lookup rather than set once.
	 */
	private Dao<MicroApp, Long> appDao;
	/**
	 * Rebuilt on every getView call from the persisted NEW_APPS_IDS preference, wrapped in commas
	 * for whole-id matching.
	 */
	private String appIds;
	private DBHelper dbHelper;
	private SudyFragment fragment;

	public AppListViewHasDeleteAdapter(Activity mCtx, List<Object> objs) {
		this.mCtx = mCtx;
		this.objs = objs;
		inflater = LayoutInflater.from(this.mCtx);
		
		// Builds placeholder and failure images plus memory and disk caching options for the
		// universal image loader.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.app_icon_bg)
		.showImageOnFail(R.drawable.app_icon_bg).cacheInMemory(true)
		.cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).build();
	}
	
	public void setFragment(SudyFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * Creates the DBHelper on first use and reuses it for every later DAO lookup.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(mCtx);
		}
		return dbHelper;
	}

	@Override
	public int getCount() {
		return this.objs.size();
	}

	@Override
	public Object getItem(int position) {
		return this.objs.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// Lists become pager rows (type 0) and anything else is treated as an app card (type 1);
		// getViewTypeCount must stay 2 to match.
		return this.objs.get(position) instanceof List ? 0 : 1;
	}

	@Override
	public long getItemId(int position) {
		// Pager rows have no app id, so they report -1.
		return this.objs.get(position) instanceof List ? -1 : ((IportalApp) this.objs
				.get(position)).getId();
	}

	@Override
	public int getViewTypeCount() {
		// Two types make ListView keep separate recycle pools, which is why a non-null convertView
		// can be cast to the holder built for the same layout.
		return 2;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CacheAppHolder holder;

		View view = null;
		holder = null;

		appIds = ","
				+ PreferenceUtil.getInstance(mCtx).queryPersistSysString(
						"NEW_APPS_IDS") + ",";
		if (getItemViewType(position) == 0) {
			if (convertView == null) {
				holder = new CacheAppHolder();
				view = inflater.inflate(
						R.layout.item_apps_listview_view_pager, null);
				holder.rappViewPager = (ViewPager) view
						.findViewById(R.id.app_recommend_view_pager);
			} else {
				view = convertView;
				holder = (CacheAppHolder) view.getTag();
			}
			// A fresh pager adapter is built on each call from that row's list, so a recycled
			// pager always shows the current row's apps.
			AppViewPagerAdapter appViewPagerAdapter = new AppViewPagerAdapter(
					mCtx, (List) objs.get(position));
			if (holder.rappViewPager != null) {
				holder.rappViewPager.setAdapter(appViewPagerAdapter);
			}
		}

		else if (getItemViewType(position) == 1) {
			final IportalApp app = (IportalApp) this.objs.get(position);

			if (convertView == null) {
				holder = new CacheAppHolder();

				view = inflater.inflate(R.layout.item_apps_listview_del_version, null);

				holder.appIconView = (ImageView) view.findViewById(R.id.item_app_icon_img);
				holder.appNameView = (TextView) view.findViewById(R.id.item_app_name_text);
				holder.appInstallCountView = (TextView) view.findViewById(R.id.item_app_install_count_text);
				holder.appSizeView = (TextView) view.findViewById(R.id.item_app_size_text);
				holder.appOpenInstallView = (TextView) view.findViewById(R.id.item_app_open_install);
				holder.appDescriptionView = (TextView) view.findViewById(R.id.item_app_description_text);
				holder.appOpenInstallTestView = (TextView) view.findViewById(R.id.item_app_open_install_test);
				holder.newIconView = (ImageView) view.findViewById(R.id.item_app_new);
				holder.deleteView = (ImageView) view.findViewById(R.id.item_app_delete);
			} else {
				view = convertView;
				holder = (CacheAppHolder) view.getTag();
			}
			
			// The surrounding commas stop partial matches: with stored ids "12,5", appIds is
			// ",12,5,", so id 5 finds ",5," but id 2 does not find ",2,".
			if (appIds.indexOf("," + app.getId() + ",") != -1){
				holder.newIconView.setVisibility(View.VISIBLE);
			}else{
				holder.newIconView.setVisibility(View.GONE);
			}

			String iconUrl = app.getIconUrl();

			// Empty URLs show the default icon and http or https URLs are loaded by Glide with it
			// as placeholder; any other value starts no load.
			if (holder.appIconView != null) {
				if (iconUrl == null || iconUrl.length() == 0) {
					Glide.with(mCtx).load(R.drawable.app_icon_bg).into(holder.appIconView);
				}else if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
					Glide.with(mCtx).load(iconUrl).placeholder(R.drawable.app_icon_bg).into(holder.appIconView);
				}
			}
			if(holder.appNameView != null) {
				holder.appNameView.setText(app.getName());
			}
			if(holder.appInstallCountView != null) {
				holder.appInstallCountView.setText(app.getInstallCount() + "次安装");
			}
			if(holder.appSizeView != null) {
				holder.appSizeView.setText(app.getAppSize());
			}
			if(holder.appDescriptionView != null) {
				holder.appDescriptionView.setText(app.getDescription());
			}
			// flag is the current-install state and hasInstallOldVersion marks an older installed
			// copy; together they pick the button label and the delete icon's visibility.
			boolean flag = AppOperationUtil.checkState(app.getId());
			boolean hasInstallOldVersion = AppOperationUtil.hasInstallOldVersion(app);
			
			if (flag || hasInstallOldVersion){
				holder.deleteView.setVisibility(View.VISIBLE);
				holder.deleteView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Apps marked last get no confirmation dialog, so tapping delete does
						// nothing for them.
						if(!app.isLast())
						{
							AlertDialogUtil.confirm(mCtx, new AlertDialogConfirmListener(){

								@Override
								public void onConfirm() {
									MicroApp _app = null;
									try {
										// A current install is found by its own id, while an older
										// version is found as the first state-1 row sharing the
										// same orginAppId.
										if(flag)
										{
											_app = getHelper().getMicroAppDao().queryForId(app.getId());
										}else if (hasInstallOldVersion){
											// installed (state 1) copy of the same original app
											try {
												QueryBuilder<MicroApp, Long> builder = getHelper().getMicroAppDao().queryBuilder();
												List<MicroApp> lists = builder.where().eq("state", 1)
														.and().eq("orginAppId", app.getOrginAppId()).query();
												if(lists!=null&&lists.size()>0)
												{
													_app = lists.get(0);
												}
											} catch (SQLException e) {
												e.printStackTrace();		
												SeuLogUtil.error(e);
											}
										}
										AppOperationUtil.uninstallApp(_app, mCtx);
									} catch (SQLException e) {
										e.printStackTrace();
										SeuLogUtil.error(e);
									}
						
									// Redraws even when the lookup failed, so the row reflects
									// whatever state uninstallApp left.
									notifyDataSetChanged();
							}}, new String[]{mCtx.getResources().getString(R.string.tip_app_delete_tip)});
						}
					}
				});
			} else {
				holder.deleteView.setVisibility(View.GONE);
				// The no-op listener replaces any delete handler left on a recycled view from an
				// earlier row.
				holder.deleteView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
					}
				});
			}
	
			if (app.isTest()) {
				// Test apps use only the main button; the separate test-version button is hidden
				// for them.
				holder.appOpenInstallView.setVisibility(View.VISIBLE);
				holder.appOpenInstallTestView.setVisibility(View.GONE);
				if (!flag) {
					holder.appOpenInstallView.setVisibility(View.VISIBLE);
					holder.appOpenInstallView.setText("测试版");
					holder.appOpenInstallView.setTextColor(mCtx.getResources().getColor(R.color.white_bg));
					holder.appOpenInstallView.setBackgroundResource(R.drawable.corner_view_app_install_test);
					
					holder.appOpenInstallView.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View arg0) {
							// not logged in: only app types 2, 3 and 5 may be installed
							if (SeuMobileUtil.getCurrentUserId() == 0 && app.getType() != 2 && app.getType() != 3 && app.getType() != 5) {
								// Opens login instead of installing; the install flow starts only
								// on a later tap.
								SeuMobileUtil.startLoginActivityForResult(mCtx);
								return;
							}
	
							AppOperationUtil.getInstance(mCtx, AppOperationUtil.MODE_NORMAL)
									.setInstallListener(new AppInstallListener() {
										@Override
										public void onInstallSuccess() {
											
											try {
												appDao = getHelper().getMicroAppDao();
												MicroApp _app = appDao.queryForId(app.getId());
												// Updates the list's own object so the redraw shows
												// the new count and downloaded state without
												// reloading the list.
												app.setInstallCount(app.getInstallCount() + 1);
												app.setDownload(true);
												app.setHideActionbar(_app.getHideActionbar());
												notifyDataSetChanged();
											} catch (SQLException e) {
												e.printStackTrace();
												SeuLogUtil.error(e);
											}
										}
									}).installApp(app);
						}
					});
				}else {
					holder.appOpenInstallView.setVisibility(View.VISIBLE);
					holder.appOpenInstallView.setText("打开");
					holder.appOpenInstallView.setBackgroundResource(R.drawable.corner_view_app_open_test);
					holder.appOpenInstallView.setTextColor(mCtx.getResources().getColor(R.color.app_test));
					holder.appOpenInstallView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							MicroApp _app = null;
							try {
								appDao = getHelper().getMicroAppDao();
								_app = appDao.queryForId(app.getId());
							} catch (SQLException e) {
								e.printStackTrace();
								SeuLogUtil.error(e);
							}
							if(_app != null){
								AppOperationUtil util = AppOperationUtil.getInstance(mCtx);
								util.setOpenListener(new AppOpenListener() {

									@Override
									public void onOpenFailure() {
										
									}

									@Override
									public void onDelete() {
										// Removes by the position captured when this row was
										// bound, then redraws the list.
										objs.remove(position);
										notifyDataSetChanged();
									}
									
								});
								util.openAppMethod(_app);
							}
						}
					});
				}
			} else {
				// Non-test apps that are not currently installed show 更新 when an older copy
				// exists, else 安装; installed ones show 打开.
				if (!flag) {
					if (hasInstallOldVersion)
					{
						holder.appOpenInstallView.setText("更新");
					}else{
						holder.appOpenInstallView.setText("安装");
					}				
					holder.appOpenInstallView.setVisibility(View.VISIBLE);
					holder.appOpenInstallView.setTextColor(mCtx.getResources().getColor(R.color.white_bg));
					holder.appOpenInstallView.setBackgroundResource(R.drawable.corner_view_app_install);
					
					holder.appOpenInstallView.setOnClickListener(new View.OnClickListener() {
		
						@Override
						public void onClick(View arg0) {
							
							// Runs before the install starts, whatever the install's outcome.
							MainActivity.deleteNewApp(mCtx, app.getId());
							
							AppOperationUtil.getInstance(mCtx, AppOperationUtil.MODE_NORMAL)
									.setInstallListener(new AppInstallListener() {
										@Override
										public void onInstallSuccess() {
											
											try {
												appDao = getHelper().getMicroAppDao();
												MicroApp _app = appDao.queryForId(app.getId());
												app.setInstallCount(app.getInstallCount() + 1);
												app.setDownload(true);
												// Falls back to 0 when no MicroApp row exists for
												// the id.
												app.setHideActionbar(_app != null ? _app.getHideActionbar() : 0);
												notifyDataSetChanged();
												// Only an update of an older copy posts the
												// AppUpdateEvent on the bus.
												if (hasInstallOldVersion)
												{
													BusProvider.getInstance().post(new AppUpdateEvent("y"));
												}
											} catch (SQLException e) {
												e.printStackTrace();
												SeuLogUtil.error(e);
											}
										}
									}).installApp(app);
						}
					});
				}else {
					holder.appOpenInstallView.setVisibility(View.VISIBLE);
					holder.appOpenInstallView.setText("打开");
					holder.appOpenInstallView.setBackgroundResource(R.drawable.corner_view_app_open);
					holder.appOpenInstallView.setTextColor(mCtx.getResources().getColor(R.color.app_normal));
					holder.appOpenInstallView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							MicroApp _app = null;
							try {
								appDao = getHelper().getMicroAppDao();
								_app = appDao.queryForId(app.getId());
							} catch (SQLException e) {
								e.printStackTrace();
								SeuLogUtil.error(e);
							}
							if(_app!=null){
								AppOperationUtil util = AppOperationUtil.getInstance(mCtx);
								util.setOpenListener(new AppOpenListener() {
				
									@Override
									public void onOpenFailure() {
										
									}
				
									@Override
									public void onDelete() {
										objs.remove(position);
										notifyDataSetChanged();
									}
									
								});
								util.openAppMethod(_app);
							}
						}
					});
				}
				
				
				// The test button appears only for a non-null test-version string of at least
				// three characters, which the click handler parses as JSON.
				if (app.getTestVersion() != null && app.getTestVersion().length() >= 3) {
					holder.appOpenInstallTestView.setVisibility(View.VISIBLE);
					holder.appOpenInstallTestView.setText("测试版");
					holder.appOpenInstallTestView.setTextColor(mCtx.getResources().getColor(R.color.white_bg));
					holder.appOpenInstallTestView.setBackgroundResource(R.drawable.corner_view_app_install_test);
					holder.appOpenInstallTestView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(mCtx, com.minonix.iportal.app.AppDetailActivity.class);
							// Stays 0 when the JSON lacks "id" or fails to parse; for {"id":"42"}
							// getString gives "42" and appId becomes 42.
							long appId = 0l;
							try {
								JSONObject obj = new JSONObject(app.getTestVersion());
								if (obj.has("id"))
									appId = Long.parseLong(obj.getString("id"));
							} catch (Exception e) {
								e.printStackTrace();
								SeuLogUtil.error(e);
							}
							intent.putExtra(com.minonix.iportal.app.AppDetailActivity.AppId, appId);
							intent.putExtra(com.minonix.iportal.app.AppDetailActivity.AppName, app.getName());
							
							// Goes through the adapter's helper so the result reaches the fragment
							// when one was set.
							startActivityForResult(intent, SettingManager.AppDetailActivity_ForResult);
						}
					});
				} else {
					holder.appOpenInstallTestView.setVisibility(View.GONE);
				}
			}
		}

		// Tagging after both branches lets a recycled view hand back its holder on the next
		// getView.
		view.setTag(holder);

		return view;
	}
	
	/**
	 * Sends the request through the fragment when setFragment supplied one, otherwise through the
	 * activity, so the matching onActivityResult receives the result.
	 */
	private void startActivityForResult(Intent intent, int type){
		if (fragment != null) {
			fragment.startActivityForResult(intent, type);
		}else {
			mCtx.startActivityForResult(intent, type);
		}
	}

	/**
	 * One holder type serves both layouts: pager rows set only rappViewPager, and app cards set
	 * every other field.
	 */
	class CacheAppHolder {
		ImageView appIconView;
		TextView appNameView;
		TextView appInstallCountView;
		TextView appSizeView;
		TextView appDescriptionView;
		TextView appOpenInstallView;
		TextView appOpenInstallTestView;
		ImageView newIconView;
		ViewPager rappViewPager;
		ImageView deleteView;
	}
}
