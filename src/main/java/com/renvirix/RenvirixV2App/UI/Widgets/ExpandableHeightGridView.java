package com.renvirix.RenvirixV2App.UI.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * GridView that, when expanded, grows to the full height of all its rows instead of scrolling,
 * so it can sit inside a ScrollView.
 */
public class ExpandableHeightGridView extends GridView {
    private boolean mExpanded = false;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    /**
     * This does not request a layout. The change takes effect at the next measure pass.
     */
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mExpanded) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The largest height a measure spec can carry, so every row is measured.
        int fullHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // Inside a ScrollView the incoming height spec is usually UNSPECIFIED, and GridView then
        // measures a single row. AT_MOST with this bound, 2^29-1, makes it measure every row.
        super.onMeasure(widthMeasureSpec, fullHeightSpec);

        ViewGroup.LayoutParams params = getLayoutParams();
        // The measured height is kept in the layout params so later layout passes keep the full
        // height. This is skipped while the view has no params.
        if (params != null)
            params.height = getMeasuredHeight();
    }
}
