/*
 * Shows a title bar with left, center and right sections. The bar's nested ActionBarBuilder
 * records what each section shows, init writes those choices into the cached child views, and the
 * update methods change the right or center text later. This builder is a separate type from
 * SeuActionBarView's builder, so a builder made for one bar cannot be passed to the other. It also
 * lacks the shortcut setters that set only a listener. Several of its setters only take effect
 * once an earlier call has enabled their section.
 */
package com.minonix.iportal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minonix.iportal.R;

/**
 * Same bar as SeuActionBarView, inflated from actionbar_common_one. Every constructor inflates it
 * and looks up the view fields that init and the update methods use.
 */
@SuppressLint("NewApi")
public class SeuActionBarView1 extends RelativeLayout {

	private RelativeLayout test;

	private LinearLayout leftll;
	private LinearLayout centerll;
	private LinearLayout rightll;

	private ImageView leftImageView;
	private TextView leftTextView;
	private TextView centerTextView;
	private GifMovieView centerImageView;
	private TextView rightTextView;
	private ImageView rightImageView;

	private View view;

	/**
	 * Chains to the two-argument constructor and then the three-argument one with null attributes
	 * and style 0, so a bar created in code gets the same inflated views.
	 */
	public SeuActionBarView1(Context context) {
		this(context, null);
	}

	/**
	 * Every constructor path ends here, so this is the only place that inflates the layout and
	 * looks up the views.
	 */
	public SeuActionBarView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the returned view is this bar, so a background applied to view
		// covers the whole bar.
		view = mInflater.inflate(R.layout.actionbar_common_one, this, true);

		test = (RelativeLayout) view.findViewById(R.id.test);

		leftll = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		centerll = (LinearLayout) view.findViewById(R.id.center_actionbar_base);
		rightll = (LinearLayout) view.findViewById(R.id.right_actionbar_base);

		leftImageView = (ImageView) view
				.findViewById(R.id.leftFun_actionbar_base);
		leftTextView = (TextView) view
				.findViewById(R.id.left_actionbar_text_base);
		centerTextView = (TextView) view.findViewById(R.id.title_actionbar_base);
		centerImageView = (GifMovieView) view
				.findViewById(R.id.title_actionbar_icon_base);
		rightTextView = (TextView) view
				.findViewById(R.id.right_actionbar_text_base);
		rightImageView = (ImageView) view
				.findViewById(R.id.right_actionbar_icon_base);
	}

	public SeuActionBarView1(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * A section whose flag is false becomes INVISIBLE and keeps its space. A text or image view
	 * turned off inside a visible section becomes GONE. A zero resource id, or a null or empty
	 * string, keeps what the layout defines. Nothing here makes a hidden container, the center
	 * text or the right views visible again, so applying a second builder cannot bring back what
	 * the first one hid.
	 */
	public void init(ActionBarBuilder builder) {
		if (builder.backgroundResId != 0)
			view.setBackgroundResource(builder.backgroundResId);
		if (builder.showLeft) {
			// This switches the left slot to the image. The text check that follows can switch it
			// back, so with both set, the non-empty text is what shows.
			if (builder.leftViewResId != 0) {
				leftImageView.setImageResource(builder.leftViewResId);
				leftTextView.setVisibility(View.GONE);
				leftImageView.setVisibility(View.VISIBLE);
			}
			if (builder.leftBackGroundResId != 0) {
				leftll.setBackgroundResource(builder.leftBackGroundResId);
			}
			if (builder.leftListener != null) {
				leftll.setOnClickListener(builder.leftListener);
			}
			// a non-empty left text takes the place of the left image
			if (builder.leftText != null && !builder.leftText.equals("")) {
				leftTextView.setText(builder.leftText);
				leftTextView.setVisibility(View.VISIBLE);
				leftImageView.setVisibility(View.GONE);
			}

		} else {
			leftll.setVisibility(View.INVISIBLE);
		}
		if (builder.showCenter) {
			if (builder.centerBackGroundResId != 0) {
				centerll.setBackgroundResource(builder.centerBackGroundResId);
			}
			if (builder.centerListener != null)
				centerll.setOnClickListener(builder.centerListener);

			// This is only true when centerTextViewOptions was called after centerViewOptions or
			// createDefaultBuilder had set showCenter.
			if (builder.showCenterText) {
				if (!TextUtils.isEmpty(builder.centerText)) {
					centerTextView.setText(builder.centerText);
				}
				// A color resource id of 0 keeps the layout's color.
				if (builder.centerTextColor != 0)
					centerTextView.setTextColor(getResources().getColor(builder.centerTextColor));
			} else
				centerTextView.setVisibility(View.GONE);
			
			if (builder.showCenterImage) {
				if (builder.centerImageViewResId != 0) {
					// The center icon is a GifMovieView, so the id is passed to setMovieResource.
					centerImageView.setMovieResource(builder.centerImageViewResId);
				}
			} else
				centerImageView.setVisibility(View.GONE);
		} else {
			centerll.setVisibility(View.INVISIBLE);
		}
		// createDefaultBuilder sets showRightImage but not showRight, so its right image only
		// appears after rightViewOptions.
		if (builder.showRight) {
			if (builder.rightBackGroundResId != 0)
				rightll.setBackgroundResource(builder.rightBackGroundResId);
			if (builder.rightListener != null) {
				rightll.setOnClickListener(builder.rightListener);
			}
			if (builder.showRightText) {
				if (!TextUtils.isEmpty(builder.rightText)) {
					rightTextView.setText(builder.rightText);
				}
				if (builder.rightTextColor != 0)
					rightTextView.setTextColor(getResources().getColor(builder.rightTextColor));
			} else
				rightTextView.setVisibility(View.GONE);
			if (builder.showRightImage) {
				if (builder.rightImageViewResId != 0) {
					rightImageView.setImageResource(builder.rightImageViewResId);
				}
			} else
				rightImageView.setVisibility(View.GONE);
		} else
			rightll.setVisibility(View.INVISIBLE);
	}

	/**
	 * This is the only method that makes the right text visible again. With show false the text is
	 * kept and the view is only hidden.
	 */
	public void updateRightTextView(boolean show, String txt) {
		if (show) {
			rightTextView.setText(txt);
			rightTextView.setVisibility(VISIBLE);
		} else {
			rightTextView.setVisibility(GONE);
		}
	}
	/**
	 * Leaves visibility alone. A center text that init set to GONE stays hidden.
	 */
	public void updateCenterTextView(String txt) {
		centerTextView.setText(txt);
	}

	/**
	 * Chained setters store ids, strings and listeners for init. An int left at 0 means unset, and
	 * a flag left false means hidden.
	 */
	public static class ActionBarBuilder {

		private int backgroundResId;

		private boolean showLeft = false;
		private int leftViewResId;
		private OnClickListener leftListener;
		private int leftBackGroundResId;
		private String leftText;

		private boolean showCenter = false;
		private int centerBackGroundResId;
		private OnClickListener centerListener;

		private boolean showCenterText = false;
		private int centerTextColor;
		private String centerText;

		private boolean showCenterImage = false;
		private int centerImageViewResId;
		
		private boolean showRight = false;
		private int rightBackGroundResId;
		private OnClickListener rightListener;

		private boolean showRightText = false;
		private int rightTextColor;
		private String rightText;

		private boolean showRightImage = false;
		private int rightImageViewResId;

		private Context context;

		/**
		 * Stores the application context instead of the context passed in.
		 */
		public ActionBarBuilder(Context context) {
			this.context = context.getApplicationContext();
		}

		/**
		 * Gives 0 when no background has been set.
		 */
		public int getActionBarBackground() {
			return backgroundResId;
		}

		public ActionBarBuilder actionBarBackgroundOptions(int backgroundResId) {
			this.backgroundResId = backgroundResId;
			return this;
		}

		public ActionBarBuilder leftViewOptions(int leftViewResId,
				int leftBackGroundResId, OnClickListener leftListener) {
			this.leftViewResId = leftViewResId;
			this.leftBackGroundResId = leftBackGroundResId;
			this.leftListener = leftListener;
			this.showLeft = true;
			return this;
		}

		/**
		 * Sets the left text, listener and background. leftViewResId is kept, so if it was set
		 * earlier, init shows the image and then replaces it with this text when the text is
		 * non-empty.
		 */
		public ActionBarBuilder LeftViewOptions(String leftText,
				int leftBackGroundResId, OnClickListener leftListener) {
			this.leftText = leftText;
			this.leftListener = leftListener;
			this.leftBackGroundResId = leftBackGroundResId;
			this.showLeft = true;
			return this;
		}

		public ActionBarBuilder centerViewOptions(int centerBackGroundResId,
				OnClickListener centerListener) {
			this.centerBackGroundResId = centerBackGroundResId;
			this.centerListener = centerListener;
			this.showCenter = true;
			return this;
		}

		/**
		 * Does nothing unless showCenter is already set, so it must come after centerViewOptions
		 * or createDefaultBuilder.
		 */
		public ActionBarBuilder centerTextViewOptions(String centerText,
				int textColorResId) {
			if (this.showCenter == true) {
				this.centerText = centerText;
				this.centerTextColor = textColorResId;
				this.showCenterText = true;
			}
			return this;
		}
		/**
		 * Gated on showCenter like centerTextViewOptions; called too early, the id is dropped.
		 */
		public ActionBarBuilder centerImageViewOptions(int centerImageViewResId) {
			if (this.showCenter == true) {
				this.centerImageViewResId = centerImageViewResId;
				this.showCenterImage = true;
			}
			return this;
		}

		public ActionBarBuilder rightViewOptions(int rightBackGroundResId,
				OnClickListener rightListener) {
			this.rightBackGroundResId = rightBackGroundResId;
			this.rightListener = rightListener;
			this.showRight = true;
			return this;
		}

		/**
		 * Records the text and color only after rightViewOptions has set showRight.
		 */
		public ActionBarBuilder rightTextViewOptions(String rightText,
				int textColorResId) {
			if (this.showRight == true) {
				this.rightText = rightText;
				this.rightTextColor = textColorResId;
				this.showRightText = true;
			}
			return this;
		}

		/**
		 * Has the same ordering requirement as rightTextViewOptions.
		 */
		public ActionBarBuilder rightImageViewOptions(int rightImageViewResId) {
			if (this.showRight == true) {
				this.rightImageViewResId = rightImageViewResId;
				this.showRightImage = true;
			}
			return this;
		}

		/**
		 * Enables the left and center sections and the right image flag, but leaves showRight
		 * false. The center text and icon are hidden by init unless their option calls follow this
		 * one.
		 */
		public ActionBarBuilder createDefaultBuilder() {
			this.showLeft = true;
			this.showCenter = true;
			this.showRightImage = true;
			return this;
		}
	}

}
