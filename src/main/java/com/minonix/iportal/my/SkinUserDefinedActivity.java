/*
 * Lets the user pick one of five preset skin colors by sliding a seek bar whose track is painted
 * with a color gradient, and previews the choice on the header and on a tinted image. onCreate
 * sets up the action bar and the seek bar listener, then setRoundColor restores the saved skin.
 * Both the listener and setRoundColor feed changeImageColor, and the listener also records the
 * matched band in colorSection. The "use" action reads colorSection to choose which skin package
 * SeuMobileUtil applies, so the last band the slider landed in decides the result.
 */
package com.minonix.iportal.my;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.ColorPickGradient;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.GifMovieView;

public class SkinUserDefinedActivity extends SudyActivity{

	private SeekBar seekBar;
	private ColorPickGradient mColorPickGradient = new ColorPickGradient();
	private LinearLayout skin_head_layout;
	private LinearLayout leftActionBar;
	private TextView centerText;
	private TextView rightTtext;
	private RelativeLayout action_common_one;
	private LinearLayout rightActionBar;
	private ImageView leftImage;
	private ImageView image_home;
	private ImageView skin_head;
	private int mColor;
	/**
	 * Canvas, paint and both bitmaps are reassigned on every changeImageColor call and are only
	 * used inside it.
	 */
	private Canvas canvas;
	private Paint paint;
	private Bitmap bitmap;
	private Bitmap updateBitmap;
	/**
	 * Band last matched on the seek bar: 1 yellow, 2 green, 3 blue, 4 violet, 5 red. It stays 0
	 * until onProgressChanged matches a band.
	 */
	private int colorSection;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin_user_defined);
		initActionBar();
		seekBar = (SeekBar)findViewById(R.id.seekBar);
		image_home = (ImageView) findViewById(R.id.home);
		skin_head = (ImageView) findViewById(R.id.skin_head);
		skin_head_layout = (LinearLayout)findViewById(R.id.skin_head_layout);
		dynamicAddSkinEnableView(skin_head_layout, "background", R.color.actionbar_bg_normal);
		// initColorBar must run before setRoundColor, so the listener is already attached when
		// setRoundColor moves the seek bar.
		initColorBar();
		setRoundColor();
	}
	private void initActionBar() {
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_one);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View view = actionBar.getCustomView();
		action_common_one = (RelativeLayout)view.findViewById(R.id.action_common_one);
		dynamicAddSkinEnableView(action_common_one, "background", R.color.actionbar_bg_normal);
		leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
		centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
		centerText.setText("自选颜色");
		rightTtext = (TextView) view.findViewById(R.id.right_actionbar_text_base);
		rightTtext.setText("使用");
		GifMovieView gifMovieView = (GifMovieView) view.findViewById(R.id.right_actionbar_icon_base);
        gifMovieView.setImageDrawable(getResources().getDrawable(R.drawable.app_bg));
		rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
		rightActionBar.setOnClickListener(rightListener);
		leftImage = (ImageView)findViewById(R.id.leftFun_actionbar_base);
		dynamicAddSkinEnableView(rightActionBar, "background", R.drawable.app_bg);
		// Init bar number 0 selects the alternate bar look: suda_bg backgrounds,
		// actionbar_bg_normal text and the red back arrow. Other values keep the layout's own
		// styling.
		if (SettingManager.getInitBarNum(activity) == 0) {
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			rightTtext.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			leftImage.setImageDrawable(getResources().getDrawable(R.drawable.red_back));
			gifMovieView.setImageDrawable(getResources().getDrawable(R.color.suda_bg));
			action_common_one.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}
	/**
	 * Runs after a skin is applied in the suda client. It replaces the colored text and red arrow
	 * set by initActionBar with white ones.
	 */
	private void initBar(){
		leftImage.setImageResource(R.drawable.nav_back_white);
		centerText.setTextColor(getResources().getColor(R.color.white_bg));
		rightTtext.setTextColor(getResources().getColor(R.color.white_bg));	
	}
	private View.OnClickListener rightListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// When colorSection is still 0 no branch matches, so no skin package is set, but the
			// suda client step below still runs.
			if (colorSection == 1) {
				SeuMobileUtil.setSkinPackage(activity, "skin_defined_yellow.skin", "defined_yellow");
			}else if (colorSection == 2) {
				SeuMobileUtil.setSkinPackage(activity, "skin_defined_green.skin", "defined_green");
			}else if (colorSection == 3) {
				SeuMobileUtil.setSkinPackage(activity, "skin_defined_blue.skin", "defined_blue");
			}else if (colorSection == 4) {
				SeuMobileUtil.setSkinPackage(activity, "skin_defined_violet.skin", "defined_violet");
			}else if (colorSection == 5) {
				SeuMobileUtil.setSkinPackage(activity, "skin_defined_red.skin", "defined_red");
			}
			// In the suda client, a theme choice is stored persistently as isDifferentTheme = 1
			// and the bar switches to white text.
			if (Urls.TargetType == ConfigConstant.ClientType_suda) {
				PreferenceUtil.getInstance(activity).savePersistSys("isDifferentTheme",1L);
				initBar();
			}
		}
	};
	private void initColorBar(){
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
			@Override
			public Shader resize(int width, int height) {
				// A new gradient is built for each size the drawable gets, so it always runs
				// diagonally across the full track bounds.
				LinearGradient mShader = new LinearGradient(0, 0, width, height,
						ColorPickGradient.PICKCOLORBAR_COLORS, ColorPickGradient.PICKCOLORBAR_POSITIONS,
						Shader.TileMode.REPEAT);
				return mShader;
			}
		};
		PaintDrawable paint = new PaintDrawable();
		paint.setShape(new RectShape());
		paint.setCornerRadius(10f);
		paint.setShaderFactory(sf);
        seekBar.setProgressDrawable(paint);

        //SeekBar滑动事件
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	// The float cast happens before the division; integer division would give 0 for
            	// every position below max.
            	float radio = (float) progress / seekBar.getMax();
                Log.e("TAD","COLOR:" + radio);
		
				// The bands are open intervals, so fractions of exactly 0, 0.25, 0.42, 0.58, 0.81
				// or 1 match nothing and leave the preview and colorSection unchanged. Example
				// with max 100: progress 30 gives 0.30, which is the green band, so colorSection
				// becomes 2.
				if (radio > 0 && radio < 0.25) { 
					int color = getResources().getColor(R.color.actionbar_bg_defined_yellow);
					skin_head_layout.setBackgroundColor(color);
					changeImageColor(color, image_home, R.drawable.skin_user_change);
					colorSection = 1;
				}else if (radio > 0.25 && radio < 0.42) { 
					int color = getResources().getColor(R.color.actionbar_bg_defined_green);
					skin_head_layout.setBackgroundColor(color);
					changeImageColor(color, image_home, R.drawable.skin_user_change);
					colorSection = 2;
				}
				else if (radio > 0.42 && radio < 0.58) { 
					int color = getResources().getColor(R.color.actionbar_bg_defined_blue);
					skin_head_layout.setBackgroundColor(color);
					changeImageColor(color, image_home, R.drawable.skin_user_change);
					colorSection = 3;
				}else if (radio > 0.58 && radio < 0.81) { 
					int color = getResources().getColor(R.color.actionbar_bg_defined_violet);
					skin_head_layout.setBackgroundColor(color);
					changeImageColor(color, image_home,  R.drawable.skin_user_change);
					colorSection = 4;
				}else if (radio > 0.81 && radio < 1) {
					int color = getResources().getColor(R.color.actionbar_bg_defined_red);
					skin_head_layout.setBackgroundColor(color);
					changeImageColor(color, image_home, R.drawable.skin_user_change);
					colorSection = 5;
				}
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
	}
	/**
	 * Tints drawable id by scaling each RGB channel of the source image in proportion to the
	 * matching channel of color, then shows the result in imageView.
	 */
	private void changeImageColor(int color,ImageView imageView,int id)
	{	
		// Example: color 0xFF3366CC gives red 0x33 = 51, green 0x66 = 102 and blue 0xCC = 204. The
		// alpha byte is ignored.
		int red = (color&0x00ff0000)>>16;
		int green = (color&0x0000ff00)>>8;
		int blue = (color&0x000000ff);
		bitmap = BitmapFactory.decodeResource(getResources(), id);
		// The target bitmap has the same size and config as the decoded resource, which is decoded
		// again on every call.
		updateBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
			
			canvas = new Canvas(updateBitmap);
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			ColorMatrix cm = new ColorMatrix();			
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
			paint.setColor(Color.BLACK);
			paint.setAntiAlias(true);
			Matrix matrix = new Matrix();
			canvas.drawBitmap(bitmap, matrix, paint);
			imageView.setImageBitmap(updateBitmap);
			// Each output channel is the input channel times channel/128, and alpha passes through
			// unchanged. A value of 128 keeps the channel, 0 removes it, and 204 scales it by
			// about 1.59, with results clamped at 255.
			cm.set(new float[] { red/128f, 0, 0, 0, 0, 
					  0, green/128f, 0, 0, 0, 
					  0, 0, blue/128f, 0, 0,
					      0, 0, 0, 1, 0 });
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
			// The second draw uses the scaling filter on the same canvas, and the view is set
			// again so it shows the tinted bitmap.
			canvas.drawBitmap(bitmap, matrix, paint);
			imageView.setImageBitmap(updateBitmap);	
	}

	/**
	 * Reads the saved skin_color name and tints the preview to match. For the defined_* skins it
	 * also moves the seek bar into the matching band.
	 */
	private void setRoundColor(){
		String str = PreferenceUtil.getInstance(activity).queryPersistSysString("skin_color");
		// The built-in skins (blue, red, green, skyblue) only tint the image and leave the seek
		// bar where it is.
		if (str.equals("blue")) {	
			changeImageColor(getResources().getColor(R.color.actionbar_bg_blue), image_home, R.drawable.skin_user_change);
		}else if (str.equals("red")) {
			changeImageColor(getResources().getColor(R.color.actionbar_bg_red), image_home, R.drawable.skin_user_change);
		}else if (str.equals("green")) {
			changeImageColor(getResources().getColor(R.color.actionbar_bg_green), image_home,R.drawable.skin_user_change);
		}else {
			if (str.equals("skyblue")) {
				changeImageColor(getResources().getColor(R.color.actionbar_bg_sky_blue), image_home,R.drawable.skin_user_change);
			}else {
			if (!str.equals("skyblue")) {
				if (str.equals("defined_yellow")) {
					// With a seek bar max of 100, each preset lands inside its band: 12 gives 0.12
					// for yellow, then 30 green, 52 blue, 80 violet and 95 red. When the value
					// changes, setProgress also triggers onProgressChanged, which sets
					// colorSection and the header color.
					seekBar.setProgress(12);
					changeImageColor(getResources().getColor(R.color.actionbar_bg_defined_yellow), image_home,R.drawable.skin_user_change);
				}
				else{
				{
					if (str.equals("defined_green")) {
						seekBar.setProgress(30);
						changeImageColor(getResources().getColor(R.color.actionbar_bg_defined_green), image_home,R.drawable.skin_user_change);
					}else if (!str.equals("defined_green")) {
						if (str.equals("defined_blue")) {
							seekBar.setProgress(52);
							changeImageColor(getResources().getColor(R.color.actionbar_bg_defined_blue), image_home,R.drawable.skin_user_change);
						}else if (str.equals("defined_violet")) {
							seekBar.setProgress(80);
							changeImageColor(getResources().getColor(R.color.actionbar_bg_defined_violet), image_home,R.drawable.skin_user_change);
						}else if (str.equals("defined_red")) {
							seekBar.setProgress(95);
							changeImageColor(getResources().getColor(R.color.actionbar_bg_defined_red), image_home,R.drawable.skin_user_change);
						}else {
							// Any other saved name falls back to the normal bar color and leaves
							// the seek bar unmoved.
							changeImageColor(getResources().getColor(R.color.actionbar_bg_normal), image_home,R.drawable.skin_user_change);
						}
					}
				}
				}
			}
			}
		}
	}
}
