/*
 * Pins a copy of the current section header over the top of a RecyclerView. On each draw it
 * inflates and binds a header through StickyHeaderAdapter for the header ID of the first visible
 * child, then measures it to the list width. It then finds the child under the header's bottom
 * edge; if that child is itself a header, the pinned copy is shifted up so the incoming header
 * pushes it out. headerHeight is set while measuring and is shared with the touch listener added
 * in the constructor, which claims touches in that top band.
 */
package com.sydanor.projectmanager.common.custom;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private StickyHeaderAdapter adapter;
    /**
     * Height in pixels of the last measured header; it stays 0 until the first draw, so no touches
     * are claimed before then.
     */
    private int headerHeight;

    public interface StickyHeaderAdapter {

        /**
         * @param headerPosition header position
         * @return layout resource of the header
         */
        int getHeaderLayout(int headerPosition);

        /**
         * @param position Position
         * @return position of header
         */
        int getHeaderId(int position);

        /**
         * @param header         header layout
         * @param headerPosition header position
         */
        void bindHeaderData(View header, int headerPosition);

        /**
         * @param itemPosition position
         * @return true, if this position needs a header
         */
        boolean isHeader(int itemPosition);
    }

    public StickyHeaderDecoration(RecyclerView recyclerView, StickyHeaderAdapter adapter) {
        this.adapter = adapter;
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Returning true routes the gesture to onTouchEvent, which does nothing, so items
                // covered by the pinned header do not receive taps.
                return e.getY() <= headerHeight;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        super.onDrawOver(canvas, recyclerView, state);
        // Index 0 is the topmost attached child, which decides which section header is pinned.
        View topChild = recyclerView.getChildAt(0);
        if (isNull(topChild)) {
            return;
        }
        int topChildPosition = recyclerView.getChildAdapterPosition(topChild);
        // A child that is being removed or animated can have no adapter position, and drawing is
        // skipped for that frame.
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // A new header view is inflated and bound on every frame.
        View currentHeader = createHeaderView(topChildPosition, recyclerView);
        fixLayoutSize(recyclerView, currentHeader);
        View childInContact = findHeaderViewUnder(recyclerView, currentHeader.getBottom());
        if (isNull(childInContact)) {
            return;
        }
        if (adapter.isHeader(recyclerView.getChildAdapterPosition(childInContact))) {
            drawHeaderWithOffset(canvas, currentHeader, childInContact);
        } else {
            drawHeader(canvas, currentHeader);
        }
    }

    private View createHeaderView(int topChildPosition, RecyclerView parent) {
        final int id = adapter.getHeaderId(topChildPosition);
        // The layout is looked up by the header ID, not by the item position, and binding also
        // receives that ID.
        int layout = adapter.getHeaderLayout(id);
        View header = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        adapter.bindHeaderData(header, id);
        return header;
    }

    private View findHeaderViewUnder(RecyclerView parent, final int bottom) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The child whose span contains the header's bottom edge; for a 48px header, a child
            // from 40 to 100 matches.
            if (child.getBottom() > bottom && child.getTop() <= bottom) {
                return child;
            }
        }
        return null;
    }

    private void drawHeader(Canvas canvas, View header) {
        canvas.save();
        canvas.translate(0, 0);
        header.draw(canvas);
        canvas.restore();
    }

    private void drawHeaderWithOffset(Canvas canvas, View currentHeader, View childInContact) {
        canvas.save();
        // Aligns the header's bottom with the incoming header's top: a child top of 30 and a
        // header height of 48 translate the header by -18.
        canvas.translate(0, childInContact.getTop() - currentHeader.getHeight());
        currentHeader.draw(canvas);
        canvas.restore();
    }

    private void fixLayoutSize(ViewGroup parent, View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // Width is fixed to the list width minus its padding, while the UNSPECIFIED height lets
        // the header take its own natural height.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidthSpec = ViewGroup.getChildMeasureSpec(
                widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(
                heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                view.getLayoutParams().height);
        view.measure(childWidthSpec, childHeightSpec);
        // Lays the header out at the origin and records its height for the touch check as a side
        // effect.
        view.layout(0, 0, view.getMeasuredWidth(), headerHeight = view.getMeasuredHeight());
    }

    private boolean isNull(Object object) {
        return object == null;
    }
}
