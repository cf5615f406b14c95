/*
 * Callbacks through which ItemTouchCallback reports drag moves and swipe dismissals by adapter
 * position.
 */
package com.sydanor.projectmanager.common.itemtouch;

public interface ItemMoveAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
