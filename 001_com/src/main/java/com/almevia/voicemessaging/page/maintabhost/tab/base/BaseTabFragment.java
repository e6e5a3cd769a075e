/*
 * Base for contact tabs that filters a contact list, supplied by the subclass, by keyword into a
 * separate placeholder list and then has the ContactListFragment redraw. searchContactBy collects
 * the matches. filterSearchContactList copies those matches, or the whole list when given null,
 * into the placeholder and notifies the fragment. setFavoriteAttr, isFavoriteAttrVisible and
 * isAlreadyStopRecord call the fragment without a null check, so the subclass must have created it
 * first.
 */
package com.almevia.voicemessaging.page.maintabhost.tab.base;

import com.almevia.voicemessaging.base.BaseFragment;
import com.almevia.voicemessaging.fragment.contactlist.ContactItem;
import com.almevia.voicemessaging.fragment.contactlist.ContactListFragment;

import common.utils.StringUtils;

import java.util.ArrayList;

public abstract class BaseTabFragment extends BaseFragment {

	public void searchContactBy(String keyWord) {

		if (keyWord != null) {
			keyWord = keyWord.trim();
		}

		// With a null or empty source list nothing happens, and the placeholder keeps whatever it
		// held.
		if (getContactItemsArray() != null && getContactItemsArray().size() > 0) {

			if (!StringUtils.isStringEmpty(keyWord)) {
				// Both the keyword and the names are lowercased, so matching ignores case; for
				// example "ann" matches a contact named "Joanna".
				keyWord = keyWord.toLowerCase();
				ArrayList<ContactItem> searchContactItemsArray = new ArrayList<ContactItem>();

				int contactItemsArraySize = getContactItemsArray().size();

				for (int i = 0; i < contactItemsArraySize; i++) {
					ContactItem contactItem = getContactItemsArray().get(i);

					String name = contactItem.getName().toLowerCase();

					if (name.contains(keyWord)) {
						searchContactItemsArray.add(contactItem);
						// The continue keeps a contact from being added a second time when its
						// server name also matches.
						continue;
					}

					// The server name is checked only when it is not empty, as a second way for a
					// contact to match.
					if (!StringUtils.isStringEmpty(contactItem.getNameOnServer())
							&& contactItem.getNameOnServer().toLowerCase().contains(keyWord)) {
						searchContactItemsArray.add(contactItem);
						continue;
					}
				}
				filterSearchContactList(searchContactItemsArray);

			} else {
				// filtered search contact list by null
				filterSearchContactList(null);
			}
		}
	}

	public void setFavoriteAttr(boolean showFavoriteAttr) {
		getContactListFragment().setFavoriteAttr(showFavoriteAttr);
	}

	public void filterSearchContactList(ArrayList<ContactItem> filteredSearchContactItemsArray) {
		// The placeholder is cleared and refilled in place rather than replaced; FavoriteFragment
		// hands this same list object to ContactListFragment.newInstance, so the fragment sees the
		// new contents.
		getContactItemsArrayPlaceHolder().clear();
		if (filteredSearchContactItemsArray != null) {
			getContactItemsArrayPlaceHolder().addAll(filteredSearchContactItemsArray);
		} else {
			// A null filter means no search is active, so the full source list is shown again.
			getContactItemsArrayPlaceHolder().addAll(getContactItemsArray());
		}

		if (getContactListFragment() != null) {
			getContactListFragment().notifyDataSetChange();
		}
	}

	public boolean isFavoriteAttrVisible() {
		return getContactListFragment().isFavoriteAttrVisible();
	}

	public void notifyDataSetChange(int tabId) {

		if (getContactListFragment() != null) {
			getContactListFragment().notifyDataSetChange(tabId);
		}
	}

	public void notifyDataSetChange() {
		if (getContactListFragment() != null) {
			getContactListFragment().notifyDataSetChange();
		}
	}

	public boolean isAlreadyStopRecord() {
		return getContactListFragment().getIsAlreadyStopRecord();
	}
	
	public abstract void createContactListFragment(ArrayList<ContactItem> contactItemForFragment);

	public abstract ArrayList<ContactItem> getContactItemsArray();

	public abstract ContactListFragment getContactListFragment();

	public abstract ArrayList<ContactItem> getContactItemsArrayPlaceHolder();

}
