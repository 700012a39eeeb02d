/*
 * Reserves room in a layout without showing anything: it forces itself invisible, draws nothing,
 * and measures to its suggested minimum size bounded by the parent's specs.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public final class Space extends View {
  public Space(Context context) {
    this(context, null);
  }
  
  public Space(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  
  public Space(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // A GONE view stays GONE; only VISIBLE becomes INVISIBLE, which keeps its space.
    if (getVisibility() == 0)
      setVisibility(4); 
  }
  
  private static int getDefaultSize2(int size, int measureSpec) {
    int mode = View.MeasureSpec.getMode(measureSpec);
    int specSize = View.MeasureSpec.getSize(measureSpec);
    // AT_MOST gives the smaller size (minimum 30, spec 20 yields 20), EXACTLY gives the spec size,
    // and UNSPECIFIED gives the minimum.
    if (mode != Integer.MIN_VALUE) {
      if (mode != 1073741824)
        return size; 
    } else {
      return Math.min(size, specSize);
    } 
    return specSize;
  }
  
  public void draw(Canvas canvas) {}
  
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(getDefaultSize2(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize2(getSuggestedMinimumHeight(), heightMeasureSpec));
  }
}
