/*
 * Shows the favorite contacts in a wobbling, draggable grid so the user can reorder or unfavorite
 * them, then hands the new order back to the caller. newInstance keeps both lists, setupPage binds
 * the favorites to a ContactItemDraggableAdapter and restores the saved scroll state, and onPause
 * saves that state again. The adapter reports delete taps through onDeleteButtonClick, which
 * updates the full contact list, the database and the favorites list. getArrangeContactItemsArray
 * copies the dragged order into the favorites list and persists it.
 */
package com.almevia.voicemessaging.fragment.arrangecontact;

import android.view.View;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseFragment;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.database.helper.DatabaseQueryHelper;
import com.almevia.voicemessaging.fragment.contactlist.ContactItem;
import com.almevia.voicemessaging.model.TabInfo;
import com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity;

import common.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

public class ArrangeContactListFragment extends BaseFragment implements ContactItemDraggableListener {
    /**
     * Scroll position and offset are read and stored under the favorite tab's ordinal.
     */
    private static int tabID = MainTabHostActivity.TabNameList.FAVORITE.ordinal();

    private ArrayList<ContactItem> contactItemsArray;
    private ArrayList<ContactItem> favoriteContactItemsArray;

    private DynamicGridView gvArrangeContactList;
    private ContactItemDraggableAdapter contactItemDraggableAdapter;
    private TabInfo tabInfo;

    public static ArrangeContactListFragment newInstance(
            ArrayList<ContactItem> contactItemsArray,
            ArrayList<ContactItem> favoriteContactItemsArray) {
        ArrangeContactListFragment fragment = new ArrangeContactListFragment();
        // Both lists are kept by reference, so deleting a favorite here changes the caller's
        // ContactItem objects and the caller's favorites list.
        fragment.contactItemsArray = contactItemsArray;
        fragment.favoriteContactItemsArray = favoriteContactItemsArray;
        return fragment;
    }

    @Override
    public int getResourceLayout() {
        return R.layout.fragment_arrangecontactlist;
    }

    @Override
    public void getReferencesToViews(View v) {
        gvArrangeContactList = (DynamicGridView) v.findViewById(R.id.fragment_contactlist_gridview_arrangecontacts);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void setupPage() {
        // Relies on gvArrangeContactList having been found already, since it is used right below;
        // edit mode is started at once so the grid opens ready for dragging.
        tabInfo = SharedPreferencesManager.getTabInfo(getActivity(), tabID);
        contactItemDraggableAdapter = new ContactItemDraggableAdapter(getActivity(), favoriteContactItemsArray, getResources().getInteger(R.integer.numColumn));
        contactItemDraggableAdapter.setContactItemDraggableListener(this);
        gvArrangeContactList.setAdapter(contactItemDraggableAdapter);
        gvArrangeContactList.setEditModeEnabled(true);
        gvArrangeContactList.setWobbleInEditMode(true);
        gvArrangeContactList.startEditMode();

        // Restores the position and Y offset that onPause saved for this tab.
        int position = tabInfo.getScrollingPosition();
        CommonUtilities.setGridViewScrollingPositionAndYOffsetForArrangePage(gvArrangeContactList, position, tabInfo.getScrollingOffset());
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferencesManager.storeTabScrollingPositionAndYOffsetForArrangePage(getActivity(), tabID, gvArrangeContactList);
    }

    public ArrayList<ContactItem> getArrangeContactItemsArray() {
        // The order is synced before storing, so the stored positions match what the user dragged
        // rather than the order the page opened with.
        updateFavoriteContactItemsArrayAfterOrder();
        SharedPreferencesManager.storeFavoriteContactItemPositionList(getActivity(), favoriteContactItemsArray);
        return favoriteContactItemsArray;
    }

    public void updateFavoriteContactItemsArrayAfterOrder() {
        if (contactItemDraggableAdapter != null
                && favoriteContactItemsArray != null) {
            List<Object> objectList = contactItemDraggableAdapter.getItems();
            int size = objectList.size();

            // Built as a separate list first, so clearing favoriteContactItemsArray below cannot
            // lose the items being copied; duplicates are skipped by equals, e.g. adapter items
            // [B, A, B] give [B, A].
            ArrayList<ContactItem> contactItems = new ArrayList<ContactItem>();
            for (int i = 0; i < size; i++) {
                ContactItem contactItem = (ContactItem) objectList.get(i);
                if (!contactItems.contains(contactItem)) {
                    contactItems.add(contactItem);
                }
            }
            // Both branches leave favoriteContactItemsArray holding exactly the adapter order,
            // e.g. [A, B, C] dragged to [C, A, B] becomes [C, A, B].
            if (favoriteContactItemsArray != null) {
                if (!favoriteContactItemsArray.isEmpty()) {
                    favoriteContactItemsArray.clear();
                    favoriteContactItemsArray.addAll(contactItems);
                } else {
                    favoriteContactItemsArray.addAll(contactItems);
                }
            }
        }
    }

    @Override
    public void onDeleteButtonClick(int position) {
        try {
            ContactItem item = (ContactItem) contactItemDraggableAdapter.getItem(position);
            // Clears the favorite flag on every contact whose id matches, not just the first.
            int contactItemsArraySize = contactItemsArray.size();
            for (int i = 0; i < contactItemsArraySize; i++) {
                if (contactItemsArray.get(i).getId() == item.getId()) {
                    contactItemsArray.get(i).setFavorite(false);
                }
            }

            contactItemDraggableAdapter.remove(contactItemDraggableAdapter.getItem(position));
            // The adapter's order may differ from favoriteContactItemsArray after dragging, so use the item itself
            DatabaseQueryHelper.updateContactFavorite(contactDao, item.getId(), false);
            favoriteContactItemsArray.remove(item);
            contactItemDraggableAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
