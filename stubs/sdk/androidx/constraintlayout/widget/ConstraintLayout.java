/* Stand-in for androidx ConstraintLayout (not available here): a child constrained to both sides of the
   parent sits at its bias (left = (width - childWidth) * z, likewise top with A); otherwise at 0. */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ConstraintLayout extends ViewGroup {
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public static final int PARENT_ID = 0;
        /** Left to left, right to right, top to top, bottom to bottom; -1 when unset. */
        public int d = -1, g = -1, h = -1, k = -1;
        /** Horizontal and vertical bias. */
        public float z = 0.5f, A = 0.5f;

        public LayoutParams(int width, int height) { super(width, height); }
    }

    public ConstraintLayout(Context context) { super(context); }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) { return p instanceof LayoutParams; }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        measureChildren(widthSpec, heightSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            LayoutParams p = (LayoutParams) c.getLayoutParams();
            int w = c.getMeasuredWidth(), h = c.getMeasuredHeight();
            // Margins, constraints to siblings and constraints to one side only are ignored here,
            // unlike ConstraintLayout, which honours them.
            int x = p.d == LayoutParams.PARENT_ID && p.g == LayoutParams.PARENT_ID ? (int) ((r - l - w) * p.z) : 0;
            int y = p.h == LayoutParams.PARENT_ID && p.k == LayoutParams.PARENT_ID ? (int) ((b - t - h) * p.A) : 0;
            c.layout(x, y, x + w, y + h);
        }
    }
}
