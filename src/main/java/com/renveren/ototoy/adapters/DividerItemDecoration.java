/*
 * Draws the theme's list divider between the rows of a RecyclerView laid out by a
 * LinearLayoutManager. getItemOffsets reserves a gap of the divider's size before each item (above
 * it in vertical lists, left of it in horizontal ones), and onDrawOver paints the drawable into
 * that gap, so both must skip the same positions. Orientation is read from the layout manager on
 * first use and cached; any other layout manager makes the lookup throw IllegalStateException.
 */
package com.renveren.ototoy.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    /**
     * -1 means not yet read from the layout manager; resolveOrientation replaces it once.
     */
    int orientation = -1;
    private boolean showFirstDivider = false;
    private boolean showLastDivider = false;

    public DividerItemDecoration(Context context) {
        // Reads android.R.attr.listDivider from the context's theme. If the theme has none the
        // drawable is null, and both callbacks then add no gap and draw nothing.
        TypedArray a = context.obtainStyledAttributes(null, new int[] { android.R.attr.listDivider });
        this.divider = a.getDrawable(0);
        // A TypedArray must be recycled after use, and the drawable is read before that.
        a.recycle();
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (this.divider == null) {
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION comes back for a view with no current adapter position, for example one
        // being removed; it gets no gap.
        if (position == RecyclerView.NO_POSITION)  return;

        if ((position == 0) && !this.showFirstDivider) return;

        if (this.orientation == -1) {
            this.resolveOrientation(parent);
        }
        if (this.orientation == LinearLayoutManager.VERTICAL) {
            // The gap equals the drawable's intrinsic size: a 2px divider gives a 2px top offset.
            // The last row gets the same gap below only when showLastDivider is set.
            outRect.top = this.divider.getIntrinsicHeight();
            if (this.showLastDivider && position == state.getItemCount() - 1) {
                outRect.bottom = outRect.top;
            }
        } else {
            outRect.left = this.divider.getIntrinsicWidth();
            if (this.showLastDivider && position == state.getItemCount() - 1) {
                outRect.right = outRect.left;
            }
        }
    }

    @Override
    public final void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (this.divider == null) {
            super.onDrawOver(canvas, parent, state);
            return;
        }
        // May run before getItemOffsets has resolved the orientation, so it resolves here as well.
        int currentOrientation = this.orientation == -1 ? this.resolveOrientation(parent) : this.orientation;
        int childCount = parent.getChildCount();
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        int size;
        // In a vertical list the divider spans the padded width; in a horizontal list it spans the
        // padded height.
        if (currentOrientation == LinearLayoutManager.VERTICAL) {
            size = this.divider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
        } else {
            size = this.divider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
       }
        // The index runs over attached children; as in getItemOffsets, only the row at adapter
        // position 0 goes without a divider unless showFirstDivider is set.
        for (int i = 0; i < childCount; ++i) {
            View currentChild;
            currentChild = parent.getChildAt(i);
            if (!this.showFirstDivider && parent.getChildAdapterPosition(currentChild) == 0) continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)currentChild.getLayoutParams();
            if (currentOrientation == LinearLayoutManager.VERTICAL) {
                // The divider sits just above the child's top margin: child top 100, margin 0,
                // size 2 gives bounds 98 to 100, matching the gap from getItemOffsets.
                top = currentChild.getTop() - params.topMargin - size;
                bottom = top + size;
            } else {
                left = currentChild.getLeft() - params.leftMargin - size;
                right = left + size;
            }
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(canvas);
        }
        if (this.showLastDivider && childCount > 0) {
            View currentChild;
            currentChild = parent.getChildAt(childCount - 1);
            // Drawn only when the last attached child is the adapter's final item, so a list
            // scrolled partway gets no trailing divider.
            if (parent.getChildAdapterPosition(currentChild) == state.getItemCount() - 1) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) currentChild.getLayoutParams();
                if (currentOrientation == LinearLayoutManager.VERTICAL) {
                    top = currentChild.getBottom() + params.bottomMargin;
                    bottom = top + size;
                } else {
                    left = currentChild.getRight() + params.rightMargin;
                    right = left + size;
                }
                this.divider.setBounds(left, top, right, bottom);
                this.divider.draw(canvas);
            }
        }
    }

    /**
     * Checks the layout manager once and caches its orientation; the check is skipped on later
     * calls.
     */
    private int resolveOrientation(RecyclerView parent) {
        if (this.orientation == -1) {
            if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
                throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
            }
            this.orientation = ((LinearLayoutManager)parent.getLayoutManager()).getOrientation();
        }
        return this.orientation;
    }
}
