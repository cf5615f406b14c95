package com.sydanor.projectmanager.common.itemtouch;

/**
 * Optional for view holders. ItemTouchCallback checks instanceof and calls these only on holders
 * that implement this interface.
 */
public interface ItemTouchViewHolder {

    /**
     * Called when the {@link androidx.recyclerview.widget.ItemTouchHelper.Callback} first registers an item as being moved or swiped.
     * Implementations should update the item view to indicate it's active state.
     */
    void onItemSelected();


    /**
     * Called when the {@link androidx.recyclerview.widget.ItemTouchHelper.Callback} has completed the move or swipe, and the active item
     * state should be cleared.
     */
    void onItemClear();
}
