/*
 * Shows a bitmap scaled to fit the view and draws a square crop frame over it, with a translucent
 * mask outside the frame. One finger drags the frame and two fingers move its edges. A bitmap must
 * be set before the first measure and draw, because onMeasure rescales it and onDraw draws it. The
 * first measure with a non-zero size scales the bitmap, shrinks the layout to the bitmap's size
 * and centres the frame. Touches then edit cropRect in view pixels, which cropBitmap reads after
 * scaling its input the same way.
 */
package dream.villa.flash.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import dream.villa.flash.camera.R;

public class CropView extends View implements View.OnTouchListener {

	/**
	 * Crop frame in view pixels. onMeasure sets it, the touch handlers shift its edges and
	 * cropBitmap reads it, clamping it to the view there.
	 */
	private RectF cropRect;
	private Bitmap bitmap;
	private Paint borderPaint;
	private Paint dashPaint;
	private Paint maskPaint;
	/**
	 * Zero means not yet measured. Once set, these hold the scaled bitmap's size, which is also
	 * the view's size.
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * Position at the previous single-finger event, so moveCrop can apply per-event deltas.
	 */
	private float lastTouchX;
	private float lastTouchY;
	/**
	 * Smaller and larger x and y of the two pointers at the previous event. Resizing moves left
	 * and top by the change in the smaller values, and right and bottom by the change in the
	 * larger ones.
	 */
	private float lastPointerX1;
	private float lastPointerX2;
	private float lastPointerY1;
	private float lastPointerY2;
	private RectF touchRect;
	/**
	 * Set by a down inside the frame and cleared only on ACTION_UP. In ACTION_MOVE, resizing wins
	 * over dragging.
	 */
	private boolean dragging;
	private boolean resizing;
	private float strokeWidth;

	public CropView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle);
		init();
	}

	public CropView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CropView(Context context) {
		super(context);
		init();
	}

	/**
	 * Zeroes the stored size so the next onMeasure scales again and re-centres the frame. It
	 * rebuilds the paints with a 4 dp stroke and recreates both rectangles, so calling it from
	 * setBitmap discards the previous frame.
	 */
	private void init() {
		viewWidth = 0;
		viewHeight = 0;
		this.setOnTouchListener(this);
		strokeWidth = dpToPx(4);
		borderPaint = new Paint();
		borderPaint.setColor(ContextCompat.getColor(getContext(), R.color.dark_blue));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(strokeWidth);

		dashPaint = new Paint();
		dashPaint.setColor(ContextCompat.getColor(getContext(), R.color.text));
		dashPaint.setStyle(Paint.Style.STROKE);
		// Dash and gap are each twice the stroke width, so an 8 px stroke gives 16 px dashes laid
		// over the solid border.
		dashPaint.setPathEffect(new DashPathEffect(new float[] { 2 * strokeWidth, 2 * strokeWidth }, 0));
		dashPaint.setStrokeWidth(strokeWidth);

		maskPaint = new Paint();
		maskPaint.setColor(ContextCompat.getColor(getContext(), R.color.white_transparent));
		maskPaint.setAlpha(133);
		maskPaint.setStyle(Paint.Style.FILL);

		cropRect = new RectF();
		touchRect = new RectF();
	}

	/**
	 * Takes the smaller of the two view-to-bitmap ratios so the whole bitmap fits. E.g. a
	 * 1080x1500 view and a 2000x3000 bitmap give ratios 0.54 and 0.5, so 0.5 and a 1000x1500
	 * result. Smaller bitmaps are scaled up.
	 */
	private Bitmap scaleBitmap(Bitmap source) {
		float cropScale;
		float widthScale = (float) viewWidth / (float) source.getWidth();
		float heightScale = (float) viewHeight / (float) source.getHeight();
		cropScale = Math.min(widthScale, heightScale);

		// Falls back to the unscaled bitmap when scaling runs out of memory
		Bitmap out = source;
		try {
			out = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * cropScale),
					Math.round(source.getHeight() * cropScale), false);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Sets the layout params to the scaled bitmap's size so view and bitmap pixels coincide.
	 * Requires getLayoutParams to be non-null.
	 */
	private void updateSizeFromBitmap() {
		viewWidth = bitmap.getWidth();
		viewHeight = bitmap.getHeight();
		this.getLayoutParams().height = viewHeight;
		this.getLayoutParams().width = viewWidth;
		this.invalidate();
	}

	private void rescaleBitmap() {
		bitmap = scaleBitmap(bitmap);
	}

	/**
	 * Uses the horizontal physical dpi over the 160 dpi baseline, e.g. xdpi 320 gives 4 dp = 320 /
	 * 160 * 4 = 8 px.
	 */
	public int dpToPx(int dp) {
		float px = dp * (getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
		return Math.round(px);
	}

	/**
	 * After onMeasure the bitmap already has the view's size, so the rescale in cropBitmap uses a
	 * ratio of 1 and the crop uses the pixels that were shown.
	 */
	public Bitmap getCroppedImage() {
		return cropBitmap(bitmap);
	}

	public void setBitmap(Bitmap source) {
		bitmap = source;
		init();
	}

	/**
	 * Scales source by the same fit-to-view ratio so cropRect, held in view pixels, lines up with
	 * it.
	 */
	public Bitmap cropBitmap(Bitmap source) {
		Bitmap scaled = scaleBitmap(source);

		// Left and top are clamped to the view's last pixel, right and bottom to the view, then
		// left and top are subtracted to get the size.
		int left = cropRect.left < 0 ? 0 : (int) Math.min(cropRect.left, this.getWidth() - 1);
		int top = cropRect.top < 0 ? 0 : (int) Math.min(cropRect.top, this.getHeight() - 1);
		// E.g. in a view 1000 wide, left -20 and right 400 give x 0 and width 400, while left 1200
		// and right 1500 give x 999 and width 1000 - 999 = 1.
		int width = cropRect.right > this.getWidth() ? this.getWidth() : (int) cropRect.right;
		width -= left;
		int height = cropRect.bottom > this.getHeight() ? this.getHeight() : (int) cropRect.bottom;
		height -= top;
		// Avoid width/height <= 0 (Crash will happen)
		width = width <= 0 ? 1 : width;
		height = height <= 0 ? 1 : height;
		// The region must lie inside scaled. That holds when scaled is at least the view's size,
		// as it is once onMeasure has sized the view to the bitmap.
		return Bitmap.createBitmap(scaled, left, top, width, height);
	}

	/**
	 * Returns the live rectangle itself, so a caller's changes move the frame on the next draw.
	 */
	public RectF getRect() {
		return cropRect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Drawn at the origin without scaling, because onMeasure already fitted the bitmap to the
		// view.
		canvas.drawBitmap(bitmap, 0, 0, null);
		
		// draw dark_blue rectangle
		canvas.drawRect(cropRect, borderPaint);
		
		// draw dashes on top of dark_blue rectangle
		canvas.drawRect(cropRect, dashPaint);
		
		// After the whole-view outline, four mask strips cover the areas above, left of, right of
		// and below the frame. Each strip is offset by half the stroke width so it stops at the
		// outer edge of the stroke, which is centred on cropRect's edges.
		canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), borderPaint);
		
		// draw transparent mask over the image above the rectangle
		canvas.drawRect(0, 0, this.getWidth(), cropRect.top - strokeWidth / 2, maskPaint);
		
		// draw mask left of the rectangle
		canvas.drawRect(0, cropRect.top - strokeWidth / 2, cropRect.left - strokeWidth / 2, cropRect.bottom + strokeWidth / 2, maskPaint);
		
		// draw mask right of the rectangle
		canvas.drawRect(cropRect.right + strokeWidth / 2, cropRect.top - strokeWidth / 2, this.getWidth(), cropRect.bottom + strokeWidth / 2, maskPaint);
		
		// draw mask below the rectangle
		canvas.drawRect(0, cropRect.bottom + strokeWidth / 2, this.getWidth(), this.getHeight(), maskPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Setup runs only while a stored size is zero, so later measure passes keep the frame and
		// bitmap. A zero spec size leaves a zero here, and the next pass retries.
		if (viewWidth == 0 || viewHeight == 0) {
			viewHeight = MeasureSpec.getSize(heightMeasureSpec);
			viewWidth = MeasureSpec.getSize(widthMeasureSpec);
			
			if (viewWidth > 0 && viewHeight > 0) {
				// Order matters: rescaleBitmap scales to the spec sizes, then updateSizeFromBitmap
				// replaces viewWidth and viewHeight with the bitmap's size, which the centring
				// below uses.
				rescaleBitmap();
				updateSizeFromBitmap();
				setMeasuredDimension(viewWidth, viewHeight);
				
				// Side is half the shorter dimension, using integer division. E.g. 1000x1500 gives
				// 500, so left 250, right 750, top 500 and bottom 1000.
				float cropWidth = viewWidth < viewHeight ? viewWidth / 2 : viewHeight / 2;
		
				// left edge of cropping rectangle
				cropRect.left = (viewWidth - cropWidth) / 2;

				// right edge of cropping rectangle
				cropRect.right = cropRect.left + cropWidth;

				// top edge of cropping rectangle
				cropRect.top = (viewHeight - cropWidth) / 2;

				// bottom edge of cropping rectangle
				cropRect.bottom = cropRect.top + cropWidth;
			}
		}
	}

	/**
	 * Always returns true, so this view consumes every touch event it receives.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (MotionEventCompat.getActionMasked(event)) {
		case MotionEvent.ACTION_DOWN:
			// A down outside the padded frame sets no mode, so moves do nothing until a later down
			// lands inside.
			if (containsPoint(event.getX(), event.getY())) {
				lastTouchX = event.getX();
				lastTouchY = event.getY();
				dragging = true;
			}
			Log.d("MotionEvent***", "ACTION_DOWN");
			break;
		case MotionEvent.ACTION_MOVE:
			if (resizing) {
				resizeCrop(event);
			} else if (dragging) {
				moveCrop(event);
			}
			// Redraws on every move, even when no mode is active.
			invalidate();
			Log.d("MotionEvent***", "ACTION_MOVE");
			break;
		case MotionEvent.ACTION_UP:
			// Only the final ACTION_UP ends both modes.
			resizing = false;
			dragging = false;
			Log.d("MotionEvent***", "ACTION_UP");
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() > 1) {
				// Uses the min and max of the two x values and of the two y values, so pointer
				// order does not matter. E.g. pointers at (10,100) and (50,20) test the corners
				// (10,20) and (50,100), which both must lie in the padded frame.
				float pointerX1 = event.getX(0) <= event.getX(1) ? event.getX(0) : event.getX(1);
				float pointerX2 = event.getX(1) >= event.getX(0) ? event.getX(1) : event.getX(0);
				float pointerY1 = event.getY(0) <= event.getY(1) ? event.getY(0) : event.getY(1);
				float pointerY2 = event.getY(1) >= event.getY(0) ? event.getY(1) : event.getY(0);
				if (containsPoint(pointerX1, pointerY1) && containsPoint(pointerX2, pointerY2)) {
					lastPointerX1 = pointerX1;
					lastPointerX2 = pointerX2;
					lastPointerY1 = pointerY1;
					lastPointerY2 = pointerY2;
					resizing = true;
				}
			}
			Log.d("MotionEvent***", "ACTION_POINTER_DOWN");
			break;
		// Lifting one of two fingers leaves resizing set. resizeCrop then skips while one pointer
		// remains, and dragging cannot take over because resizing is checked first.
		case MotionEvent.ACTION_POINTER_UP:
			Log.d("MotionEvent***", "ACTION_POINTER_UP");
			break;
		}
		return true;
	}

	/**
	 * The hit area is the frame grown by one full stroke width on every side, e.g. 8 px around for
	 * an 8 px stroke. touchRect is refilled on each call.
	 */
	private boolean containsPoint(float x, float y) {
		touchRect.left = cropRect.left - strokeWidth;
		touchRect.top = cropRect.top - strokeWidth;
		touchRect.right = cropRect.right + strokeWidth;
		touchRect.bottom = cropRect.bottom + strokeWidth;
		return touchRect.contains(x, y);
	}

	/**
	 * Shifts all four edges by the same delta, keeping the size. It then stores the current point
	 * so the next move is relative to it, e.g. from 100,100 to 110,95 moves the frame 10 right and
	 * 5 up.
	 */
	private void moveCrop(MotionEvent event) {
		float dx = event.getX() - lastTouchX;
		float dy = event.getY() - lastTouchY;
		cropRect.left += dx;
		cropRect.right += dx;
		cropRect.top += dy;
		cropRect.bottom += dy;
		lastTouchX = event.getX();
		lastTouchY = event.getY();
	}

	/**
	 * Each edge moves on its own, so the frame need not stay square. E.g. x values going from
	 * 100/300 to 90/320 move left by -10 and right by +20, widening the frame by 30.
	 */
	private void resizeCrop(MotionEvent event) {
		// With one pointer left, the frame and stored positions stay unchanged.
		if (event.getPointerCount() > 1) {
			float newXPos1 = event.getX(0) <= event.getX(1) ? event.getX(0) : event.getX(1);
			float newXPos2 = event.getX(1) >= event.getX(0) ? event.getX(1) : event.getX(0);
			float newYPos1 = event.getY(0) <= event.getY(1) ? event.getY(0) : event.getY(1);
			float newYPos2 = event.getY(1) >= event.getY(0) ? event.getY(1) : event.getY(0);

			float dx1 = newXPos1 - lastPointerX1;
			float dx2 = newXPos2 - lastPointerX2;
			float dy1 = newYPos1 - lastPointerY1;
			float dy2 = newYPos2 - lastPointerY2;

			cropRect.left += dx1;
			cropRect.right += dx2;
			cropRect.top += dy1;
			cropRect.bottom += dy2;

			lastPointerX1 = newXPos1;
			lastPointerX2 = newXPos2;
			lastPointerY1 = newYPos1;
			lastPointerY2 = newYPos2;
		}
	}
}
