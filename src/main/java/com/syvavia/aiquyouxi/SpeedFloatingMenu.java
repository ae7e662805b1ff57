/*
 * Builds a modal dialog panel for stepping a shared speed level between 1 and 20 and for toggling
 * play on and off, all through static fields and methods of AiQuYouXi. The constructor builds the
 * whole view tree, attaches the dismiss listener and shows the dialog before it returns. show()
 * only shows it again. The minus and plus buttons change AiQuYouXi.mSpeed and push the mapped
 * multiplier from getRealSpeed to AiQuYouXi.AiQuYouXis only while mIsPlaying is true. The pause
 * image runs realInit once, then flips mIsPlaying. Sizes are scaled from the shorter display side.
 */
package com.syvavia.aiquyouxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SpeedFloatingMenu {
	/**
	 * Also returned by getContext(), so the (Activity) getContext() casts below depend on this
	 * being an Activity.
	 */
	private Activity mActivity;

	/**
	 * Assigned only in the constructor, which show() relies on having finished.
	 */
	private AlertDialog mAlertDialog = null;

	private DialogInterface.OnDismissListener mDismissListener;

	public SpeedFloatingMenu(final Activity activity, DialogInterface.OnDismissListener dismissListener) {
		mActivity = activity;
		mDismissListener = dismissListener;

		// The init hooks are empty. The instance serves as the dialog's root container and as the
		// source of getPixelWith720.
		CustomLinearLayout customLinearLayout = new CustomLinearLayout(mActivity) {
			@Override
			protected void initView(Context context) {

			}

			@Override
			protected void initValue(Context context) {

			}

			@Override
			protected void initListener(Context context) {

			}
		};
		customLinearLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout linearLayoutParent = new LinearLayout(activity);
		linearLayoutParent.setOrientation(LinearLayout.VERTICAL);
		linearLayoutParent.setPadding(0, 0, 0, DensityUtils.dip2px(activity, 12));
		int radius = customLinearLayout.getPixelWith720(7);
		// The same radius goes on all four corners of the white panel background.
		linearLayoutParent.setBackgroundDrawable(BackgroundDrawableUtil.getRoundRectDrawable(Color.parseColor("#ffffff"), radius, radius, radius, radius));
		// For a shorter side of 1080 px this gives (int)(1036.8 - dip2px(3)).
		int panelWidth = getPanelWidth(activity);
		LinearLayout.LayoutParams layoutParamsParent = new LinearLayout.LayoutParams(panelWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		customLinearLayout.addView(linearLayoutParent, layoutParamsParent);

		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageDrawable(ResUtil.getImageDrawable(activity, "aiquyouxi_title.png"));
		// The title is 30% of the panel width, and its height is 0.38 of that width. For example,
		// a panel of 1000 px gives 300 x 114.
		int imgTitleWidth = (int) (panelWidth * 0.3f);
		int imgTitleHeight = (int) (panelWidth * 0.3f * 0.38f);
		
		LinearLayout.LayoutParams imageTitleParamas = new LinearLayout.LayoutParams(imgTitleWidth, imgTitleHeight);
		imageTitleParamas.topMargin = DensityUtils.dip2px(mActivity, 9);
		imageTitleParamas.gravity = Gravity.CENTER_HORIZONTAL;
		linearLayoutParent.addView(imageView, imageTitleParamas);

		LinearLayout oprateLayout = new LinearLayout(activity);
		oprateLayout.setOrientation(LinearLayout.HORIZONTAL);
		oprateLayout.setGravity(Gravity.CENTER);
		// Scaled from the shorter screen side rather than from panelWidth, with a net 36 px added
		// at the end (-4 + 40).
		int oprateHeight = (int) (((getScreenWidth(mActivity) * 0.96f * 267f / 645f - DensityUtils.dip2px(mActivity, 3))) * 0.40449435f - 4f + 40f);
		LinearLayout.LayoutParams oprateLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, oprateHeight);
		linearLayoutParent.addView(oprateLayout, oprateLayoutParams);

		final TextView textViewIndicator = new TextView(mActivity);
		// Height and width use the same per-267 unit but different bases: height takes 53 units of
		// panelWidth, and width takes 388 units of the shorter side plus 2 dp.
		int height = (int) (((panelWidth * 0.96 * 267 / 645 - DensityUtils.dip2px(activity, 3)) / 267) * 53);
		int indicatorWidth = (int) (DensityUtils.dip2px(mActivity, 2)
				+ (getScreenWidth(mActivity) * 0.96f * 267f / 645f - DensityUtils.dip2px(mActivity, 3)) / 267 * 388);
		LinearLayout.LayoutParams textViewIndicatorParams = new LinearLayout.LayoutParams(indicatorWidth, height);
		textViewIndicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		textViewIndicator.getPaint().setFakeBoldText(true);
		textViewIndicator.setTextColor(Color.parseColor("#333333"));
		// A zero level counts as unset and becomes 1, so the indicator never shows X0.
		if (AiQuYouXi.mSpeed == 0) {
			AiQuYouXi.mSpeed = 1;
		}
		textViewIndicator.setText("X" + AiQuYouXi.mSpeed);
		textViewIndicator.setGravity(Gravity.CENTER);
		textViewIndicator.setBackgroundColor(Color.parseColor("#F2F2F2"));

		TextView textViewMin = new TextView(mActivity);
		textViewMin.setText("减速");
		textViewMin.setLineSpacing(1f, 0.8f);
		textViewMin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textViewMin.setGravity(Gravity.CENTER);
		textViewMin.getPaint().setFakeBoldText(true);
		textViewMin.setTextColor(Color.parseColor("#2ACBAF"));

		// The pressed entry is added before the empty state set because StateListDrawable picks
		// the first match, and the empty set matches every state.
		StateListDrawable stateListDrawableMinus = new StateListDrawable();
		final int[] stateNULL = new int[] {};
		final int[] statePressed = new int[] { android.R.attr.state_pressed, };
		GradientDrawable gradientDrawableNormal = new GradientDrawable();
		gradientDrawableNormal.setColor(Color.parseColor("#DCFEF8"));
		gradientDrawableNormal.setStroke(DensityUtils.dip2px(getContext(), 1.5f), Color.parseColor("#B2E8DE"));
		gradientDrawableNormal.setCornerRadius(DensityUtils.dip2px(getContext(), 5));
		GradientDrawable gradientDrawablePress = new GradientDrawable();
		gradientDrawablePress.setColor(Color.parseColor("#0FE1EC"));
		gradientDrawablePress.setCornerRadius(DensityUtils.dip2px(getContext(), 5));
		// These two GradientDrawable objects are reused by the plus button's state list below.
		stateListDrawableMinus.addState(statePressed, gradientDrawablePress);
		stateListDrawableMinus.addState(stateNULL, gradientDrawableNormal);
		textViewMin.setBackgroundDrawable(stateListDrawableMinus);
		LinearLayout.LayoutParams textViewMinParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(getContext(), 56), DensityUtils.dip2px(getContext(), 45));
		oprateLayout.addView(textViewMin, textViewMinParams);
		textViewMin.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The level never drops below 1. For example, going from 3 to 2 sends a real
					// speed of 1.5 when playing.
					if (AiQuYouXi.mSpeed > 1) {
						AiQuYouXi.mSpeed--;
					}
					if (AiQuYouXi.mIsPlaying) {
						AiQuYouXi.AiQuYouXis(getRealSpeed(AiQuYouXi.mSpeed));
					}
					// mSpeed has already changed by this point, so if AiQuYouXis throws, the new
					// level stays but the text is not refreshed.
					textViewIndicator.setText("X" + AiQuYouXi.mSpeed);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Adding the indicator here, between the two button additions, gives the row order minus |
		// indicator | plus.
		oprateLayout.addView(textViewIndicator, textViewIndicatorParams);

		TextView textViewMax = new TextView(getContext());
		textViewMax.setText("加速");
		textViewMax.setLineSpacing(1f, 0.8f);
		textViewMax.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textViewMax.setGravity(Gravity.CENTER);
		textViewMax.getPaint().setFakeBoldText(true);
		textViewMax.setTextColor(Color.parseColor("#2ACBAF"));
		StateListDrawable stateListDrawableMax = new StateListDrawable();
		stateListDrawableMax.addState(statePressed, gradientDrawablePress);
		stateListDrawableMax.addState(stateNULL, gradientDrawableNormal);
		textViewMax.setBackgroundDrawable(stateListDrawableMax);
		LinearLayout.LayoutParams textViewMaxParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(getContext(), 56), DensityUtils.dip2px(getContext(), 45));
		oprateLayout.addView(textViewMax, textViewMaxParams);
		textViewMax.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Level 20 is the ceiling, which maps to a real speed of 1 + 19 * 0.5 = 10.5.
					if (AiQuYouXi.mSpeed < 20) {
						AiQuYouXi.mSpeed++;
					}
					if (AiQuYouXi.mIsPlaying) {
						AiQuYouXi.AiQuYouXis(getRealSpeed(AiQuYouXi.mSpeed));
					}
					textViewIndicator.setText("X" + AiQuYouXi.mSpeed);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		LinearLayout linearLayoutBottom = new LinearLayout(getContext());
		linearLayoutBottom.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutBottom.setGravity(Gravity.CENTER_VERTICAL);
		int heightBottom = (int) (((getScreenWidth((Activity) getContext()) * 0.96f * 267f / 645f - DensityUtils
				.dip2px(getContext(), 3)) * 106f / 267) / 2 + DensityUtils.dip2px(getContext(), 2));
		LinearLayout.LayoutParams linearLayoutBottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutBottomParams.topMargin = DensityUtils.dip2px(getContext(), 2);

		final ImageView imageViewPause = new ImageView(getContext());
		imageViewPause.setScaleType(ImageView.ScaleType.FIT_XY);
		// The int cast happens before the integer *106/267/2. For example, a cast value of 400
		// gives 42400/267 = 158, then 79, then dip2px(2) is added. The result is used as both
		// width and height.
		int widthPause = (int) (getScreenWidth((Activity) getContext()) * 0.96f * 267f / 645f - DensityUtils.dip2px(
				getContext(), 3)) * 106 / 267 / 2;
		widthPause = widthPause + DensityUtils.dip2px(activity, 2);
		final Drawable drawableNormal = ResUtil.getImageDrawable(activity, "speed_pause_normal.png");
		final Drawable drawablePress = ResUtil.getImageDrawable(activity, "speed_pause_press.png");
		// The normal image shows while playing and the pressed image shows while stopped. The
		// click handler reapplies the same mapping after each toggle.
		imageViewPause.setBackgroundDrawable(AiQuYouXi.mIsPlaying ? drawableNormal : drawablePress);
		LinearLayout.LayoutParams imageViewPauseParams = new LinearLayout.LayoutParams(widthPause,
				widthPause);
		// For a panel of 1000 px the margin is 86 px.
		imageViewPauseParams.leftMargin = (int)(panelWidth/11.5f);
		linearLayoutBottom.addView(imageViewPause, imageViewPauseParams);

		TextView textViewTips = new TextView(activity);
		textViewTips.setText("提示：本加速建议卡牌游戏使用，其他游戏可能会有违反游戏规则，请玩家自行承担后果。如开启加速闪退，重启游戏，并且不要开启加速");
		textViewTips.setGravity(Gravity.START);
		textViewTips.setTextColor(Color.parseColor("#F32B0C"));
		textViewTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
		LinearLayout.LayoutParams textViewTipsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textViewTipsParams.leftMargin = DensityUtils.dip2px(activity, 20);
		textViewTipsParams.rightMargin = DensityUtils.dip2px(activity, 20);
		linearLayoutBottom.addView(textViewTips, textViewTipsParams);

		linearLayoutParent.addView(linearLayoutBottom, linearLayoutBottomParams);

		imageViewPause.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// realInit runs outside the try block, so its errors are not caught here and
				// mIsInit stays false.
				if (!AiQuYouXi.mIsInit) {
					AiQuYouXi.realInit();
					AiQuYouXi.mIsInit = true;
				}
				try {
					// Stopping passes 1f. Starting passes the real speed of the indicator value mSpeed.
					AiQuYouXi.AiQuYouXis(AiQuYouXi.mIsPlaying ? 1f : getRealSpeed(AiQuYouXi.mSpeed));
					// This toggle comes after the call, so if AiQuYouXis throws, mIsPlaying and
					// the image keep their old state.
					AiQuYouXi.mIsPlaying = AiQuYouXi.mIsPlaying ? false : true;
					imageViewPause.setBackgroundDrawable(AiQuYouXi.mIsPlaying ? drawableNormal : drawablePress);
				} catch (UnsatisfiedLinkError | Exception e) {
					e.printStackTrace();
				}
			}
		});

		customLinearLayout.setGravity(Gravity.CENTER);

		mAlertDialog = new AlertDialog.Builder(mActivity).create();
		mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning false passes every key, including back, on to the dialog's default
				// handling.
				return false;
			}
		});
		mAlertDialog.setOnDismissListener(mDismissListener);
		// setContentView is called after show() so the custom layout replaces the content the
		// AlertDialog installs when it is first created.
		mAlertDialog.show();
		// The width matches the panel and the height wraps. The trailing zeros are the window
		// type, flags and format.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(getPanelWidth(mActivity), WindowManager.LayoutParams.WRAP_CONTENT,
				0, 0, 0);
		mAlertDialog.setContentView(customLinearLayout, params);
		mAlertDialog.getWindow().setGravity(Gravity.CENTER);
	}

	protected Context getContext() {
		return mActivity;
	}

	public void show() {
		mAlertDialog.show();
	}

	/**
	 * For a 1920x1080 landscape display this uses 1080, giving (int)(1036.8 - dip2px(3)).
	 */
	public int getPanelWidth(Activity activity) {
		Point point = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(point);
		int witdh = 0;
		if (point.x > point.y) {
			witdh = point.y;
		} else {
			witdh = point.x;
		}
		return (int) (witdh * 0.96f - DensityUtils.dip2px(activity, 3));
	}

	/**
	 * Returns the shorter side whatever the orientation. For example, 1920x1080 gives 1080.
	 */
	public int getScreenWidth(Activity activity) {
		Point point = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(point);
		int witdh = 0;
		if (point.x > point.y) {
			witdh = point.y;
		} else {
			witdh = point.x;
		}
		return witdh;
	}

	// Each indicator step above 1 adds 0.5 to the actual speed multiplier
	private float getRealSpeed(int indicatorSpeed){
		// Level 1 maps to 1, 2 to 1.5 and 20 to 10.5. Any value of 1 or less, including 0 and
		// negatives, maps to 1.
		return indicatorSpeed > 1 ? (1+(indicatorSpeed-1)*0.5f): 1;
	}
}
