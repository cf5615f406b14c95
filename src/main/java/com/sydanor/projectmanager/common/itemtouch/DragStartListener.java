package com.sydanor.projectmanager.common.itemtouch;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Hook for starting a drag from code, independent of long-press dragging.
 */
public interface DragStartListener {

    /**
     * Called when a drag has been initiated on a {@link RecyclerView.ViewHolder}
     *
     * @param viewHolder The holder of the view to drag.
     */
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
