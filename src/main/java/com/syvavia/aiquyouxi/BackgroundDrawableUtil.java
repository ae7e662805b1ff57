/*
 * Static factories that build background Drawables in three ways: ShapeDrawables over a
 * RoundRectShape or RectShape, GradientDrawables with a fill, corner radius and stroke, and
 * anonymous Drawable subclasses that repaint themselves from the canvas size on every draw. The
 * hand-drawn borders paint a full shape in the border colour, then paint a second shape inset by
 * the border size in the fill colour, so only the outer band keeps the border colour. Several
 * overloads delegate to getBorderDrawable. Each call returns a new object, and nothing is shared
 * between the returned drawables.
 */
package com.syvavia.aiquyouxi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.ViewGroup.LayoutParams;

public class BackgroundDrawableUtil {

	/**
	 * Passing inset and inner radii to RoundRectShape makes a ring, so the FILL paint covers only
	 * the band between the outer and inner rounded rectangles. The result is a hollow outline
	 * whose width comes from DensityUtils.dip2px(context, 1), with the same radius on every
	 * corner.
	 */
	public static Drawable getRountRecdBorderDrawable(final Context context,int radius,int color){
		
		// RoundRectShape reads eight values as x/y radius pairs per corner, clockwise from
		// top-left.
		float[] outerR = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};  //最外面圆角的半径
		
		float border = DensityUtils.dip2px(context,1);
		RectF inset = new RectF(border,border,border,border);   	//圆角间的间距  ，最里面圆角裁剪后的size
		
		float[] innerRadii = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};//内矩形的圆角半径
		RoundRectShape r = new RoundRectShape(outerR, inset, innerRadii);
		ShapeDrawable bgDrawable = new ShapeDrawable(r);
		bgDrawable.getPaint().setColor(color);
		bgDrawable.getPaint().setStyle(Paint.Style.FILL);
		return bgDrawable;
	}
	
	/**
	 * Same ring as the overload above, but the band width is the given border value taken directly
	 * in pixels.
	 */
	public static Drawable getRountRecdBorderDrawable(final Context context,int border,int radius,int color){
		
		float[] outerR = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};  //最外面圆角的半径
		
		RectF inset = new RectF(border,border,border,border);   	//圆角间的间距  ，最里面圆角裁剪后的size
		
		float[] innerRadii = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};//内矩形的圆角半径
		RoundRectShape r = new RoundRectShape(outerR, inset, innerRadii);
		ShapeDrawable bgDrawable = new ShapeDrawable(r);
		bgDrawable.getPaint().setColor(color);
		bgDrawable.getPaint().setStyle(Paint.Style.FILL);
		return bgDrawable;
	}
	
	/**
	 * Per-corner ring outline. The arrays must run top-left, top-right, bottom-right, bottom-left,
	 * so leftBottom goes in the last pair even though it is the second radius parameter.
	 */
	public static Drawable getRoundRectDrawable(final Context context,int bgColor, float leftTop, float leftBottom, float rightTop, float rightBotton){

		float[] outerR = new float[] { 
				leftTop, leftTop, 
				rightTop, rightTop, 
				rightBotton, rightBotton, 
				leftBottom, leftBottom};  //最外面圆角的半径
		float border = DensityUtils.dip2px(context,1);
		RectF inset = new RectF(border,border,border,border);   	//圆角间的间距  ，最里面圆角裁剪后的size
		
		float[] innerRadii = new float[] { 
				leftTop, leftTop, 
				rightTop, rightTop, 
				rightBotton, rightBotton, 
				leftBottom, leftBottom};			//内矩形的圆角半径
		RoundRectShape r = new RoundRectShape(outerR, inset, innerRadii);
		ShapeDrawable bgDrawable = new ShapeDrawable(r);

		bgDrawable.getPaint().setColor(bgColor);
		bgDrawable.getPaint().setStyle(Paint.Style.FILL);
		return bgDrawable;
	}

	/**
	 * With null inset and inner radii the shape is a solid rounded rectangle rather than a ring.
	 */
	public static Drawable getRoundRectDrawable( int bgColor, float leftTop, float leftBottom, float rightTop, float rightBotton){

		float[] outerR = new float[] { 
				leftTop, leftTop, 
				rightTop, rightTop, 
				rightBotton, rightBotton, 
				leftBottom, leftBottom};  //最外面圆角的半径
		RoundRectShape r = new RoundRectShape(outerR, null, null);
		ShapeDrawable bgDrawable = new ShapeDrawable(r);

		bgDrawable.getPaint().setColor(bgColor);
		bgDrawable.getPaint().setStyle(Paint.Style.FILL);
		return bgDrawable;
	}

	/**
	 * Draws a gray strip across the full canvas width, starting at the top edge, on every draw.
	 * The strip is ScreenUtil.getPixelWith720(context, 1) tall. Alpha and colour-filter calls have
	 * no effect on it.
	 */
	public static Drawable getDividerDrawable(final Context context){
		return new Drawable() {

			@Override
			public void setColorFilter(ColorFilter cf) {
			}

			@Override
			public void setAlpha(int alpha) {

			}

			@Override
			public int getOpacity() {
				return PixelFormat.UNKNOWN;
			}

			@Override
			public void draw(Canvas canvas) {
				Paint paint = new Paint();
				paint.setColor(0xFFB5B5B5);

				RectF rect=new RectF();
				rect.top = 0;
				rect.left = 0;
				rect.right = canvas.getWidth();
				rect.bottom = ScreenUtil.getPixelWith720(context, 1);
				canvas.drawRect(rect, paint);
			}
		};
	}

	/**
	 * Border size 0 and border colour 0 (fully transparent ARGB) leave only the background round
	 * rect visible.
	 */
	public static Drawable getRoundRectDrawable(int radius,int bgColor,int width,int height){
		return getBorderDrawable(0,0, bgColor, radius, width, height);
	}

	/**
	 * Paints a strip of the given pixel height along the top of the canvas, as wide as the canvas.
	 */
	public static Drawable getRectDrawable(final int height,final int color){
		return new Drawable() {

			@Override
			public void setColorFilter(ColorFilter cf) {
			}

			@Override
			public void setAlpha(int alpha) {

			}

			@Override
			public int getOpacity() {
				return PixelFormat.UNKNOWN;
			}

			@Override
			public void draw(Canvas canvas) {
				Paint paint = new Paint();
				paint.setColor(color);

				RectF rect=new RectF();
				rect.top = 0;
				rect.left = 0;
				rect.right = canvas.getWidth();
				rect.bottom = height;
				canvas.drawRect(rect, paint);
			}
		};
	}

	/**
	 * Solid rectangle filling the drawable's bounds.
	 */
	public static Drawable getRectDrawable(int bgColor){

		RectShape r = new RectShape();
		ShapeDrawable bgDrawable = new ShapeDrawable(r);

		bgDrawable.getPaint().setColor(bgColor);
		bgDrawable.getPaint().setStyle(Paint.Style.FILL);
		return bgDrawable;
	}

	public static Drawable getRoundRectBorderDrawable(int borderSize,int newRadius,int borderColor,int bgColor,int width, int height){
		return getBorderDrawable(borderSize,borderColor,bgColor,newRadius,width,height);
	}

	/**
	 * GradientDrawable paints the fill, rounds all four corners by radiu, and draws the stroke
	 * along the outline.
	 */
	public static Drawable getRoundRectBorderDrawable(int bgColor,float radiu, int strokeWidth, int strokeColor){
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(bgColor);
		gradientDrawable.setCornerRadius(radiu);
		gradientDrawable.setStroke(strokeWidth, strokeColor);
		return gradientDrawable;
	}

	public static Drawable getRoundRectBorderDrawable(int bgColor,float radiu){
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(bgColor);
		gradientDrawable.setCornerRadius(radiu);
		return gradientDrawable;
	}

	/**
	 * Radius 0 gives square corners on both the outer and inner rectangles.
	 */
	public static Drawable getRectBorderDrawable(int borderSize,int borderColor,int bgColor,int width, int height){
		return getBorderDrawable(borderSize,borderColor,bgColor,0,width,height);
	}
	/**
	 * width and height are either fixed pixel sizes or the MATCH_PARENT/WRAP_CONTENT sentinels,
	 * which mean "use the canvas size". Example: border 4 on a 200x100 size paints 0,0–200,100 in
	 * borderColor, then 4,4–196,96 in bgColor. Both shapes use the same newRadius.
	 */
	public static  Drawable getBorderDrawable(final int borderSize,final int borderColor,final int bgColor,final float newRadius,final int width, final int height) {
		return new Drawable() {

			@Override
			public void setColorFilter(ColorFilter cf) {
			}

			@Override
			public void setAlpha(int alpha) {

			}

			@Override
			public int getOpacity() {
				return PixelFormat.UNKNOWN;
			}

			private  int getWidth(Canvas canvas,int w) {
				// Only the two sentinels fall back to the canvas width; any other value, including
				// 0, is used as given.
				if(w != LayoutParams.MATCH_PARENT && w != LayoutParams.WRAP_CONTENT) {
					return w;
				}
				return canvas.getWidth();
			}

			private  int getHeight(Canvas canvas,int h) {

				if(h != LayoutParams.MATCH_PARENT && h != LayoutParams.WRAP_CONTENT) {
					return h;
				}

				return canvas.getHeight();
			}

			@Override
			public void draw(Canvas canvas) {
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setColor(borderColor);
				
				RectF rect=new RectF();
				rect.left = 0;
				rect.right = getWidth(canvas, width);
				rect.top = 0;
				rect.bottom = getHeight(canvas,height);
				canvas.drawRoundRect(rect, newRadius,newRadius,paint);

				// The inner rect is drawn second so it covers the centre of the border-coloured
				// shape.
				paint.setColor(bgColor);
				RectF bgRect=new RectF();
				bgRect.left = borderSize;
				bgRect.right = getWidth(canvas, width) - borderSize;
				bgRect.top = borderSize;
				bgRect.bottom = getHeight(canvas,height) - borderSize;

				canvas.drawRoundRect(bgRect,newRadius,newRadius,paint);
			}
		};
	}

	/**
	 * Fills the whole canvas in bgColor with rounded corners, then paints a lineColor band across
	 * the top. The band is exactly one radius tall, so the top edge of the background shows a
	 * coloured line.
	 */
	public static  Drawable getTopLineDrawable(final Context context,final int lineColor,final int bgColor) {
		return new Drawable() {
			
			// Computed once, when the drawable is created, from the 720-based scaling helper.
			private int radius = ScreenUtil.getPixelWith720(context, 3);

			@Override
			public void setColorFilter(ColorFilter cf) {
			}

			@Override
			public void setAlpha(int alpha) {

			}

			@Override
			public int getOpacity() {
				return PixelFormat.UNKNOWN;
			}

			@Override
			public void draw(Canvas canvas) {
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setColor(bgColor);
				
				RectF rect=new RectF();
				rect.left = 0;
				rect.right = canvas.getWidth();
				rect.top = 0;
				rect.bottom = canvas.getHeight();
				canvas.drawRoundRect(rect, radius,radius,paint);

				paint.setColor(lineColor);
				RectF lineRect=new RectF();
				lineRect.left = 0;
				lineRect.right = canvas.getWidth();
				lineRect.top = 0;
				lineRect.bottom = radius;
				canvas.drawRoundRect(lineRect,radius,radius,paint);
			}
		};
	}

	/**
	 * A zero border in a transparent colour leaves just the filled rounded shape.
	 */
	public static  Drawable getCircleEdgeDrawable(int color) {
		return getBorderCircleEdgeDrawable(0, 0, color);
	}
	

	/**
	 * Pill-style shape whose corner radius follows the canvas height, with an optional border band
	 * drawn as an outer shape plus an inset fill.
	 */
	public static  Drawable getBorderCircleEdgeDrawable(final int borderSize,final int borderColor,final int fillColor) {
		return new Drawable() {

			@Override
			public void setColorFilter(ColorFilter cf) {
			}

			@Override
			public void setAlpha(int alpha) {

			}

			@Override
			public int getOpacity() {
				return PixelFormat.UNKNOWN;
			}



			@Override
			public void draw(Canvas canvas) {
				int height = canvas.getHeight();
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setColor(borderColor);
				
				RectF rect=new RectF();
				rect.left = 0;
				rect.right = canvas.getWidth();
				rect.top = 0;
				rect.bottom = height;
				// height/1.8 divides by a double, so a height of 90 gives a radius of 50.0. The
				// inner shape reuses this radius, taken from the full height rather than the inset
				// height.
				canvas.drawRoundRect(rect, (float)(height/1.8),(float)(height/1.8),paint);

				paint.setColor(fillColor);
				RectF bgRect=new RectF();
				bgRect.left = borderSize;
				bgRect.right = canvas.getWidth() - borderSize;
				bgRect.top = borderSize;
				bgRect.bottom = height-borderSize;

				canvas.drawRoundRect(bgRect,(float)(height/1.8),(float)(height/1.8),paint);
			}
		};
	}
	
	
	/**
	 * Supports a different radius per corner by drawing four overlapping rounded rects, each
	 * anchored at one corner and covering two thirds of the width and height. Each rect keeps only
	 * its own corner's radius, and the overlaps cover the middle. Example: 300x150 gives a
	 * top-left rect of 0–200 by 0–100 and a top-right rect of 100–300 by 0–100. The same four are
	 * then repeated in fillColor, inset by borderSize on their outer edges.
	 */
	public static Drawable getRoundRectBorderDrawable(final int borderSize,final int borderColor,final int fillColor,final float ltRadiu,final float rtRadiu,final float lbRadiu,final float rbRadiu, final int width, final int height) {
		return new Drawable() {
			// Paint and rect are fields reused across all eight passes and across draw calls, and
			// each pass overwrites the rect.
			Paint paint = new Paint();
			RectF rect=new RectF();
			
			@Override
			public void setColorFilter(ColorFilter cf) {
			}

			@Override
			public void setAlpha(int alpha) {

			}

			@Override
			public int getOpacity() {
				return PixelFormat.UNKNOWN;
			}

			@Override
			public void draw(Canvas canvas) {
				paint.setAntiAlias(true);
				paint.setColor(borderColor);
				
				rect.left =0;
				rect.right = width/1.5f;
				rect.top = 0;
				rect.bottom = height/1.5f;
				canvas.drawRoundRect(rect, ltRadiu,ltRadiu,paint);
				
				// width/3 here is integer division, so a width of 100 starts this rect at 33,
				// while the last fill pass uses width/3f and gets 33.33.
				rect.left =width/3;
				rect.right = width;
				rect.top = 0;
				rect.bottom = height/1.5f;
				canvas.drawRoundRect(rect, rtRadiu,rtRadiu,paint);
				
				rect.left =0;
				rect.right = width/1.5f;
				rect.top = height/3f;
				rect.bottom = height;
				canvas.drawRoundRect(rect, lbRadiu,lbRadiu,paint);
				
				rect.left =width/3;
				rect.right = width;
				rect.top = height/3;
				rect.bottom = height;
				canvas.drawRoundRect(rect, rbRadiu,rbRadiu,paint);
				

				// The fill passes run after all four border passes so they cover the inner area,
				// leaving only the borderSize band in borderColor.
				paint.setColor(fillColor);
				
				rect.left =borderSize;
				rect.right = width/1.5f;
				rect.top = borderSize;
				rect.bottom = height/1.5f;
				canvas.drawRoundRect(rect, ltRadiu,ltRadiu,paint);
				
				rect.left =width/3;
				rect.right = width-borderSize;
				rect.top = borderSize;
				rect.bottom = height/1.5f;
				canvas.drawRoundRect(rect, rtRadiu,rtRadiu,paint);
				
				rect.left =borderSize;
				rect.right = width/1.5f;
				rect.top = height/3f;
				rect.bottom = height-borderSize;
				canvas.drawRoundRect(rect, lbRadiu,lbRadiu,paint);
				
				rect.left =width/3f;
				rect.right = width-borderSize;
				rect.top = height/3f;
				rect.bottom = height-borderSize;
				canvas.drawRoundRect(rect, rbRadiu,rbRadiu,paint);
			}
		};
	}
}
