/*
 * Builds a title bar with left, center and right sections from the actionbar_base layout. A caller
 * fills an ActionBarBuilder with chained option calls and passes it to init, which copies each
 * choice into the child views that the two-argument constructor looked up. updateRightTextView and
 * updateCenterTextView change text afterwards. The order of builder calls matters: the text and
 * image setters for the center and right sections only record anything once an earlier call has
 * turned that section on.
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

@SuppressLint("NewApi")
public class SeuActionBarView extends RelativeLayout {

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

	/**
	 * inflate with a root and attachToRoot true returns the root, so this is the bar itself and a
	 * background set on it covers the whole bar.
	 */
	private View view;

	/**
	 * Unlike the two-argument constructor, this one inflates nothing and leaves every view field
	 * null.
	 */
	public SeuActionBarView(Context context) {
		super(context);
	}

	/**
	 * Like the one-argument constructor, this does no inflation or lookup.
	 */
	public SeuActionBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * This is the constructor the framework calls for a bar declared in an XML layout. It inflates
	 * actionbar_base into this view and caches the three containers and their child views for init
	 * and the update methods.
	 */
	public SeuActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = mInflater.inflate(R.layout.actionbar_base, this, true);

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

	/**
	 * A false section flag hides the whole container with INVISIBLE, which keeps its space in the
	 * layout. A false text or image flag inside a shown section removes that view with GONE. A
	 * zero id, or a null or empty string, leaves the layout's default. The method only hides or
	 * fills views and never makes a container, centerTextView or the right views visible again, so
	 * a second call cannot undo what an earlier one hid.
	 */
	public void init(ActionBarBuilder builder) {
		if (builder.backgroundResId != 0)
			view.setBackgroundResource(builder.backgroundResId);
		if (builder.showLeft) {
			// A nonzero image id switches the left slot to the image. The text check below runs
			// after this, so when both an image id and a non-empty text are set, the text ends up
			// shown.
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

			// This is true only if centerTextViewOptions ran after showCenter was already set, so
			// the order of builder calls decides which branch runs.
			if (builder.showCenterText) {
				if (!TextUtils.isEmpty(builder.centerText)) {
					centerTextView.setText(builder.centerText);
				}
				// A color resource id of 0 leaves the color from the layout.
				if (builder.centerTextColor != 0)
					centerTextView.setTextColor(getResources().getColor(builder.centerTextColor));
			} else
				centerTextView.setVisibility(View.GONE);
			
			if (builder.showCenterImage) {
				if (builder.centerImageViewResId != 0) {
					// The center icon is a GifMovieView, so the id goes to setMovieResource rather
					// than setImageResource.
					centerImageView.setMovieResource(builder.centerImageViewResId);
				}
			} else
				centerImageView.setVisibility(View.GONE);
		} else {
			centerll.setVisibility(View.INVISIBLE);
		}
		// The showRightImage flag that createDefaultBuilder sets has no effect here unless
		// rightViewOptions or rightViewOptions1 also set showRight.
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
	 * Unlike init, this can show the right text again. When show is false, the old text is kept
	 * and the view is only hidden.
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
	 * Only the text changes. If init removed the center text with GONE, it stays hidden.
	 */
	public void updateCenterTextView(String txt) {
		centerTextView.setText(txt);
	}

	/**
	 * Records options for init through chained setters. The int ids default to 0 and the flags to
	 * false, and init reads these as unset and hidden.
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
		 * Keeps the application context of the one passed in, not the context itself.
		 */
		public ActionBarBuilder(Context context) {
			this.context = context.getApplicationContext();
		}

		/**
		 * Returns 0 if actionBarBackgroundOptions was never called.
		 */
		public int getActionBarBackground() {
			return backgroundResId;
		}

		public ActionBarBuilder actionBarBackgroundOptions(int backgroundResId) {
			this.backgroundResId = backgroundResId;
			return this;
		}

		/**
		 * Same as leftViewOptions, except that any left background id set earlier is left in
		 * place.
		 */
		public ActionBarBuilder leftViewOptions1(int leftViewResId,
				OnClickListener leftListener) {
			this.leftViewResId = leftViewResId;
			this.leftListener = leftListener;
			this.showLeft = true;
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
		 * Sets the text form of the left slot. Any earlier leftViewResId is kept, so init shows
		 * that image first and then replaces it with this text when the text is non-empty.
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
		 * Unlike centerViewOptions, this leaves the center background id unchanged.
		 */
		public ActionBarBuilder centerViewOptions1(
				OnClickListener centerListener) {
			this.centerListener = centerListener;
			this.showCenter = true;
			return this;
		}

		/**
		 * Ignored unless showCenter is already true. Call it after centerViewOptions,
		 * centerViewOptions1 or createDefaultBuilder; called before them, the text and color are
		 * dropped.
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
		 * Gated on showCenter in the same way as centerTextViewOptions.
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
		 * Sets the listener and shows the section, without touching the right background id.
		 */
		public ActionBarBuilder rightViewOptions1(OnClickListener rightListener) {
			this.rightListener = rightListener;
			this.showRight = true;
			return this;
		}

		/**
		 * Records nothing unless rightViewOptions or rightViewOptions1 has already set showRight.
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
		 * Follows the same ordering rule as rightTextViewOptions.
		 */
		public ActionBarBuilder rightImageViewOptions(int rightImageViewResId) {
			if (this.showRight == true) {
				this.rightImageViewResId = rightImageViewResId;
				this.showRightImage = true;
			}
			return this;
		}

	/**
	 * Turns on the left and center sections and the right image flag, but not showRight, so the
	 * right section stays hidden unless a right options call follows. No center text or image flag
	 * is set, so init hides both unless their option calls come after this one.
	 */
	public ActionBarBuilder createDefaultBuilder() {
			this.showLeft = true;
			this.showCenter = true;
			this.showRightImage = true;
			return this;
		}
	}

}
