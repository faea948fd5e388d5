/*
 * Feeds the profile screen's list from a list of MyItem rows, building one of four row layouts for
 * each row according to its view type: a header showing the logged-in user or a not-logged-in
 * prompt, a separator, a "suda" row, and a normal row. getView reuses recycled rows through small
 * holder objects stored as view tags, and it resets every field of a reused row so that nothing
 * from the previous item is left showing. The header and suda rows also look at the current user
 * from SeuMobileUtil, and binding the header updates MainActivity.isLogin as a side effect.
 */
package com.minonix.iportal.adapters.my;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.model.my.MyItem;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.GifMovieView;

import java.util.List;

public class MyAdapter extends BaseAdapter {
	private Context mCtx;

	/**
	 * Backing rows, held by reference, so changes made by the caller show up on the next getCount
	 * or getView.
	 */
	private List<MyItem> items;

	private LayoutInflater inflater;

	/**
	 * Static image options, shared by every instance; each time the constructor runs it replaces
	 * them with a freshly built set.
	 */
	private static DisplayImageOptions options;

	public MyAdapter(Context context, List<MyItem> favorites) {
		mCtx = context;
		inflater = LayoutInflater.from(mCtx);
		this.items = favorites;

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.nologon_my)
				.showImageOnFail(R.drawable.app_icon_bg).cacheOnDisk(true)
				.cacheInMemory(true).displayer(new SimpleBitmapDisplayer())
				.build();

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The row id comes from the item's getValue(), not from its position.
	 */
	@Override
	public long getItemId(int position) {
		return items.get(position).getValue();
	}

	/**
	 * BaseAdapter requires this value to lie in 0..getViewTypeCount()-1, so any MyItem view type
	 * must stay below 4.
	 */
	@Override
	public int getItemViewType(int position) {
		return items.get(position).getViewType();
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * Each branch either inflates a layout and fills a new holder, or takes the holder from the
	 * tag of a recycled view; the list only hands back convertViews of the same view type, which
	 * is what makes the cast of the tag safe. The holder is stored as the tag again at the end so
	 * the next reuse can find it. If a view type matches no branch, null is returned.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ItemHolder holder;
		SepHolder sepHolder;
		MyItem entity = items.get(position);
		int viewType = entity.getViewType();

		// view types: 0 head, 1 separator, 2 normal, 3 suda
		if (viewType == MyItem.Type_Head) {
			if (convertView == null) {
				holder = new ItemHolder();
				view = inflater.inflate(R.layout.item_my_head, null);
				holder.leftIconView = (ImageView) view
						.findViewById(R.id.icon_my_head);
				holder.titleView = (TextView) view
						.findViewById(R.id.my_title_head);
				holder.subTitleView = (TextView) view
						.findViewById(R.id.my_head_tip);
			} else {
				view = convertView;
				holder = (ItemHolder) view.getTag();
			}

			initHeadViewContent(holder.leftIconView, holder.titleView,
					holder.subTitleView);

			// The listener is cleared when the item has none, so a recycled header does not keep
			// the click handler of a row it showed earlier.
			if (entity.getmItemClickListener() != null) {
				view.setOnClickListener(entity.getmItemClickListener());
			} else {
				view.setOnClickListener(null);
			}

			view.setTag(holder);
		} else if (viewType == MyItem.Type_Sep) {
			if (convertView == null) {
				sepHolder = new SepHolder();
				view = inflater.inflate(R.layout.item_my_sep, null);
				sepHolder.topView = view.findViewById(R.id.my_sep_top);
				sepHolder.bottomView = view.findViewById(R.id.my_sep_bottom);

			} else {
				view = convertView;
				sepHolder = (SepHolder) view.getTag();
			}

			// A separator row can show its top line, its bottom line, both, or neither, each
			// decided by its own flag.
			sepHolder.topView.setVisibility(entity.isShowTopSep() ? View.VISIBLE : View.GONE);
			sepHolder.bottomView.setVisibility(entity.isShowBottomSep() ? View.VISIBLE : View.GONE);

			view.setTag(sepHolder);
		} else if (viewType == MyItem.Type_Suda) {

			SudaHolder sudaHolder;
			if (convertView == null) {

				sudaHolder = new SudaHolder();

				view = inflater.inflate(R.layout.item_my_suda, null);

				sudaHolder.suda_leftIcon = (ImageView) view
						.findViewById(R.id.icon_suda_left);
				sudaHolder.suda_titleView = (TextView) view
						.findViewById(R.id.my_suda_title);
				sudaHolder.suda_integral = (TextView) view
						.findViewById(R.id.my_suda_count);
				sudaHolder.suda_code = (TextView) view
						.findViewById(R.id.my_suda_code);
				sudaHolder.suda_subtitle = (TextView) view
						.findViewById(R.id.my_suda_subtitle);

				sudaHolder.suda_loading = (GifMovieView) view
						.findViewById(R.id.loading);
			} else {
				view = convertView;
				sudaHolder = (SudaHolder) view.getTag();
			}

			// A zero resource id means the row has no icon, so the view is hidden instead of being
			// left with a stale image.
			if (entity.getSudaleftIcon() != 0) {
				sudaHolder.suda_leftIcon.setVisibility(View.VISIBLE);
				sudaHolder.suda_leftIcon.setImageResource(entity
						.getSudaleftIcon());
			} else {
				sudaHolder.suda_leftIcon.setVisibility(View.GONE);
			}
			sudaHolder.suda_titleView.setText(entity.getSudatitle());

			if (entity.getSudaintegral() != null
					&& entity.getSudaintegral().length() > 0) {
				sudaHolder.suda_integral.setVisibility(View.VISIBLE);
				sudaHolder.suda_integral
						.setText(entity.getSudaintegral());
			} else {
				sudaHolder.suda_integral.setVisibility(View.GONE);
			}
			
			if (entity.getSudaCode() != null
					&& entity.getSudaCode().length() > 0) {
				sudaHolder.suda_code.setVisibility(View.VISIBLE);
				sudaHolder.suda_code
						.setText(entity.getSudaCode());
			} else {
				sudaHolder.suda_code.setVisibility(View.GONE);
			}
			
			sudaHolder.suda_subtitle.setText(entity
					.getSudasubtitle());
			if (entity.getSudasubtitle() != null
					&& entity.getSudasubtitle().length() > 0) {
				sudaHolder.suda_subtitle.setVisibility(View.VISIBLE);
			} else {
				sudaHolder.suda_subtitle.setVisibility(View.GONE);
			}
			// On suda rows the click listener goes on the subtitle only, not on the whole row.
			if (entity.getmItemClickListener() != null) {
				sudaHolder.suda_subtitle.setOnClickListener(entity
						.getmItemClickListener());
			} else {
				sudaHolder.suda_subtitle.setOnClickListener(null);
			}

			// With a user logged in, a non-zero loading resource swaps the subtitle out for the
			// animated loading view; otherwise the subtitle is forced visible, which overrides the
			// empty-text check above. With no user the loading view is hidden and the subtitle
			// keeps the visibility from the text check.
			if (SeuMobileUtil.getCurrentUser() != null) {
				if (entity.getSudaloading() != 0) {
					sudaHolder.suda_loading.setMovieResource(entity
							.getSudaloading());
					sudaHolder.suda_loading.setVisibility(View.VISIBLE);
					sudaHolder.suda_subtitle.setVisibility(View.GONE);
				} else {
					sudaHolder.suda_loading.setVisibility(View.GONE);
					sudaHolder.suda_subtitle.setVisibility(View.VISIBLE);
				}
			} else {
				sudaHolder.suda_loading.setVisibility(View.GONE);
			}

			view.setTag(sudaHolder);

		} else if (viewType == MyItem.Type_Normal) {
			if (convertView == null) {
				holder = new ItemHolder();
				view = inflater.inflate(R.layout.item_my_normal, null);

				holder.leftIconView = (ImageView) view
						.findViewById(R.id.icon_my_left);
				holder.titleView = (TextView) view
						.findViewById(R.id.my_normal_title);
				holder.subTitleView = (TextView) view
						.findViewById(R.id.my_normal_subtitle);
				holder.rightIconView = (ImageView) view
						.findViewById(R.id.icon_my_normal_right);
				holder.tipView = (TextView) view.findViewById(R.id.my_normal_tip);
				holder.arrowIconView = (ImageView) view
						.findViewById(R.id.arrow_my_normal);
				
			} else {
				view = convertView;
				holder = (ItemHolder) view.getTag();
			}
			
			if (entity.getLeftIcon() != 0) {
				holder.leftIconView.setVisibility(View.VISIBLE);
				holder.leftIconView.setImageResource(entity.getLeftIcon());
			} else {
				holder.leftIconView.setVisibility(View.GONE);
			}
			holder.titleView.setText(entity.getTitle());
			
			// For the byau client type the tip is never shown, whatever the item's flag says.
			if(Urls.TargetType == ConfigConstant.ClientType_byau){
				holder.tipView.setVisibility(View.GONE);
			}else{
				holder.tipView.setVisibility(entity.isShowTip() ? View.VISIBLE : View.GONE);
			}
			
			if (entity.getRightIcon() != 0) {
				holder.rightIconView.setVisibility(View.VISIBLE);
				holder.rightIconView.setImageResource(entity.getRightIcon());
			} else {
				holder.rightIconView.setVisibility(View.GONE);
			}

			// The null check comes before TextUtils.isEmpty, and the subtitle is hidden when empty
			// so it takes up no space in the row.
			if (entity.getSubTitle() != null
					&& !TextUtils.isEmpty(entity.getSubTitle())) {
				holder.subTitleView.setVisibility(View.VISIBLE);
				holder.subTitleView.setText(entity.getSubTitle());
			} else {
				holder.subTitleView.setVisibility(View.GONE);
			}

			if (entity.getmItemClickListener() != null) {
				view.setOnClickListener(entity.getmItemClickListener());
			} else {
				view.setOnClickListener(null);
			}
			// INVISIBLE rather than GONE keeps the arrow's space, so rows with and without an
			// arrow line up.
			holder.arrowIconView.setVisibility(entity.isShowArrow() ? View.VISIBLE : View.INVISIBLE);

			view.setTag(holder);
		}
		return view;
	}

	/**
	 * Holds the view references of header and normal rows; header rows fill in only the first
	 * three fields.
	 */
	private class ItemHolder {
		ImageView leftIconView;
		TextView titleView;
		TextView subTitleView;
		ImageView rightIconView;
		TextView tipView;
		ImageView arrowIconView;
	}

	private class SudaHolder {
		ImageView suda_leftIcon;
		TextView suda_titleView;
		TextView suda_integral;
		TextView suda_code;
		TextView suda_subtitle;
		GifMovieView suda_loading;
	}

	private class SepHolder {
		View topView;
		View bottomView;
	}

	/**
	 * Fills the header from the current user. When no user is present it shows the not-logged-in
	 * name, the default avatar and the tip, and sets MainActivity.isLogin to false. When a user is
	 * present it hides the tip, sets isLogin to true, and shows the user's avatar and name.
	 */
	private void initHeadViewContent(ImageView userHeadView,
			TextView userNameView, TextView tipView) {
		User user = SeuMobileUtil.getCurrentUser();
		if (user == null) {
			MainActivity.isLogin = false;

			userNameView.setText(mCtx.getResources().getString(
					R.string.my_nologon));
			userHeadView.setImageResource(R.drawable.nologon_my);

			tipView.setVisibility(View.VISIBLE);
		} else {
			MainActivity.isLogin = true;
			tipView.setVisibility(View.GONE);
			
			// Both ImageLoader caches are cleared every time a logged-in header is bound, so
			// ShowHeadUtil loads the avatar fresh instead of reusing a cached image.
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			
			ShowHeadUtil.getInstance(mCtx.getApplicationContext()).showContactListHead(user, userHeadView);
			userNameView.setText(user.getUserName());
		}
	}

}
