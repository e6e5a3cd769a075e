/*
 * Callback the draggable adapter uses to report a delete tap with its grid position.
 */
package com.almevia.voicemessaging.fragment.arrangecontact;

public interface ContactItemDraggableListener {
    public void onDeleteButtonClick(int position);
}
