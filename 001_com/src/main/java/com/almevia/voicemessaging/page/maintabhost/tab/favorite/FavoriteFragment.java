/*
 * Favorite tab that lists only contacts marked favorite, in an order kept by
 * SharedPreferencesManager, and can swap in an arrange page in place of that list.
 * filterFavoriteList builds favoriteContactItemArray and copies it into the placeholder that the
 * ContactListFragment is created with. createContactListFragment and setupAndShowArrangePage swap
 * the child fragments and toggle the two containers. When the tab is hidden, the current favorite
 * order is stored and the list page comes back; onStop drops the arrange fragment. Instances come
 * from newInstance, which sets the lists, top view and activity.
 */
package com.almevia.voicemessaging.page.maintabhost.tab.favorite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.fragment.arrangecontact.ArrangeContactListFragment;
import com.almevia.voicemessaging.fragment.contactlist.ContactItem;
import com.almevia.voicemessaging.fragment.contactlist.ContactListFragment;
import com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity;
import com.almevia.voicemessaging.page.maintabhost.tab.base.BaseTabFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteFragment extends BaseTabFragment {

	private static int tabID = MainTabHostActivity.TabNameList.FAVORITE.ordinal();
	private View fragmentArrangeContactListContainer;
	private View fragmentShowContactListContainer;
	private View topView;
	private Activity currentActivity;
	private MainTabHostActivity.TabNameList tabName = MainTabHostActivity.TabNameList.FAVORITE;
	private ArrangeContactListFragment arrangeContactListFragment;
	private ContactListFragment contactListFragment;
	/**
	 * Set by setArrangePageVisible and cleared in onStop.
	 */
	private boolean isArrangePageVisible = false;
	/**
	 * The ordered favorites currently shown. getContactItemsArray returns this list, so the
	 * base-class search runs only over favorites.
	 */
	private ArrayList<ContactItem> favoriteContactItemArray;
	private ArrayList<ContactItem> contactItemsArray;
	/**
	 * The list handed to the ContactListFragment. It is refilled in place so the fragment keeps
	 * the same reference.
	 */
	private ArrayList<ContactItem> contactItemsArrayPlaceHolder;

	public static FavoriteFragment newInstance(Activity activity, View topView, ArrayList<ContactItem> contactItemsArray) {
		FavoriteFragment fragment = new FavoriteFragment();
		fragment.contactItemsArray = contactItemsArray;
		fragment.topView = topView;
		// The placeholder starts empty; setupPage fills it through filterFavoriteList before the
		// list fragment is created.
		fragment.contactItemsArrayPlaceHolder = new ArrayList<ContactItem>();
		fragment.currentActivity = activity;
		return fragment;
	}

	@Override
	public int getResourceLayout() {
		return R.layout.tab_favorite;
	}

	@Override
	public void getReferencesToViews(View v) {
		fragmentArrangeContactListContainer = v.findViewById(R.id.tab_favorite_arrangefragmentcontainer);
		fragmentShowContactListContainer = v.findViewById(R.id.tab_favorite_contactlistfragmentcontainer);
	}

	@Override
	public void setListener() {

	}

	@Override
	public void setupPage() {
		setupAndShowFavoriteContactList();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	public void setupAndShowFavoriteContactList() {
		// Filtering runs before the fragment is created so that it receives a filled placeholder.
		filterFavoriteList();
		createContactListFragment(contactItemsArrayPlaceHolder);
	}

	public void filterFavoriteList() {
		Log.e("filter favorite again", "az");

		// While an arrange fragment exists, its list, possibly reordered by the user, becomes the
		// favorite source. This lets the new order survive leaving the arrange page.
		if (arrangeContactListFragment != null) {
			// use favorite list from arrange page
			favoriteContactItemArray = arrangeContactListFragment.getArrangeContactItemsArray();

		} else {
			// filter favorite list from contactItemsArray

			if (favoriteContactItemArray == null) {

				favoriteContactItemArray = getFavoriteContactList();

			} else {

				if (!favoriteContactItemArray.isEmpty()) {
					favoriteContactItemArray.clear();
				}
				// The existing list object is reused, so anything already holding
				// favoriteContactItemArray sees the refreshed contents.
				favoriteContactItemArray.addAll(getFavoriteContactList());
			}
		}

		if (contactItemsArrayPlaceHolder != null) {

			if (!contactItemsArrayPlaceHolder.isEmpty()) {
				contactItemsArrayPlaceHolder.clear();
			}

			// The placeholder gets a copy of the favorites, so a search can clear and refill it
			// without losing them.
			contactItemsArrayPlaceHolder.addAll(favoriteContactItemArray);
		}

	}

	public void filterFavoriteListOnOtherThread() {
		try {
			new FilterFavoriteAsyncTask().execute();
		} catch (Exception e) {

		}
	}

	private class FilterFavoriteAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			// Filtered here, on the main thread, as the shown grid's adapter reads the lists it
			// refills.
			filterFavoriteList();
			try {
				// Before the list page is first created getContactListFragment() returns null; the
				// catch then skips the redraw.
				getContactListFragment().notifyDataSetChange();
			} catch (Exception e) {

			}

		}

	}

	/**
	 * Keeps only favorite contacts, splits them into those with a stored position and those
	 * without, and orders them with arrangeFavoriteContactList.
	 */
	public ArrayList<ContactItem> getFavoriteContactList() {

		ArrayList<ContactItem> listResult = new ArrayList<ContactItem>();

		if (contactItemsArray != null) {

			// list contain only favorite contact that does not in favourite
			// position list
			ArrayList<ContactItem> lastFavoriteList = new ArrayList<ContactItem>();

			// get the current list of favorite contact position list

			ArrayList<Long> positionList = SharedPreferencesManager.getFavoriteContactItemPositionList(currentActivity);

			// marks the contact ids contained in the position list
			HashMap<Long, Integer> positionListMap = new HashMap<Long, Integer>();

			// The map works as a set of positioned ids; the value 1 only marks presence.
			for (long contactId : positionList) {
				positionListMap.put(contactId, 1);
			}

			if (contactItemsArray != null && !contactItemsArray.isEmpty()) {

				// check favorite and add to list
				for (ContactItem contactItem : contactItemsArray) {
					if (contactItem.isFavorite()) {
						// then check position
						int checkId = 0;
						try {
							// For an id not in the map, get returns null and unboxing it into int
							// throws. The catch leaves checkId at 0, so the contact goes to
							// lastFavoriteList.
							checkId = positionListMap.get(contactItem.getId());
						} catch (Exception e) {

						}

						if (checkId == 1) {
							// is added in position list
							listResult.add(contactItem);
						} else {
							// just add to last favorite list
							lastFavoriteList.add(contactItem);
						}
					}
				}
			}

			// arrange favorite list according to position list
			listResult = arrangeFavoriteContactList(listResult, lastFavoriteList, positionList);
		}

		return listResult;
	}

	/**
	 * Example: positions [7, 3, 9], positioned favorites [3, 7], unpositioned [5]. The map is
	 * {3:0, 7:1}, and the loop yields 7 then 3. For 9 the lookup is null and throws, so it is
	 * skipped. Then 5 is appended, giving [7, 3, 5].
	 */
	private ArrayList<ContactItem> arrangeFavoriteContactList(ArrayList<ContactItem> contactList,
			ArrayList<ContactItem> lastFavoriteList, ArrayList<Long> positionList) {

		ArrayList<ContactItem> tempContactList = new ArrayList<ContactItem>();

		if (contactList != null) {

			tempContactList.addAll(contactList);

			// mapper ContactItem and its position in the list
			HashMap<Long, Integer> tempContactHashMap = new HashMap<Long, Integer>();

			int tempContactListSize = tempContactList.size();
			for (int j = 0; j < tempContactListSize; j++) {

				long id = tempContactList.get(j).getId();
				// If an id occurs twice, only its first index is kept.
				if (!tempContactHashMap.containsKey(id)) {
					tempContactHashMap.put(id, j);
				}
			}

			ArrayList<ContactItem> resultList = new ArrayList<ContactItem>();

			// re-arrange the list with position list and last Favorite List
			int positionListSize = positionList.size();

			for (int i = 0; i < positionListSize; i++) {
				long contactID = positionList.get(i);

				try {
					int index = tempContactHashMap.get(contactID);
					ContactItem item = tempContactList.get(index);
					resultList.add(item);

				} catch (Exception e) {

				}
			}

			// add contact items that are not re-arrage to the end of the list

			if (lastFavoriteList != null && lastFavoriteList.size() > 0) {
				for (ContactItem lastFavoriteContactItem : lastFavoriteList) {
					// The contains check, based on equals, stops an item already placed from being
					// added twice.
					if (!resultList.contains(lastFavoriteContactItem)) {
						resultList.add(lastFavoriteContactItem);
					}
				}
			}

			tempContactList = resultList;
		}

		return tempContactList;
	}

	public void setArrangePageVisible(boolean isVisible) {
		if (isVisible) {
			setupAndShowArrangePage();
		} else {
			// The list page is rebuilt while arrangeContactListFragment is still set, so
			// filterFavoriteList picks up the arranged order. createContactListFragment clears
			// that reference afterwards.
			setupAndShowFavoriteContactList();
		}
		this.isArrangePageVisible = isVisible;
	}

	public void setupAndShowArrangePage() {

		// The arrange page gets the full contact list together with the current favorites.
		arrangeContactListFragment = ArrangeContactListFragment.newInstance(contactItemsArray, favoriteContactItemArray);

		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

		if (contactListFragment != null) {
			fragmentTransaction.remove(contactListFragment);
		}

		// Commits only while the activity exists and is not finishing; commitAllowingStateLoss
		// lets the transaction go through even after state has been saved.
		if (currentActivity != null && !currentActivity.isFinishing()) {
			fragmentTransaction.replace(R.id.tab_favorite_arrangefragmentcontainer, arrangeContactListFragment).commitAllowingStateLoss();
			showArrangeContactListContainer();
		}
	}

	public void showContactListContainer() {

		if (fragmentShowContactListContainer.getVisibility() != View.VISIBLE) {
			fragmentShowContactListContainer.setVisibility(View.VISIBLE);
		}

		if (fragmentArrangeContactListContainer.getVisibility() != View.GONE) {
			fragmentArrangeContactListContainer.setVisibility(View.GONE);
		}

	}

	public void showArrangeContactListContainer() {

		if (fragmentShowContactListContainer.getVisibility() != View.GONE) {
			fragmentShowContactListContainer.setVisibility(View.GONE);
		}

		if (fragmentArrangeContactListContainer.getVisibility() != View.VISIBLE) {
			fragmentArrangeContactListContainer.setVisibility(View.VISIBLE);
		}

	}

	public boolean isArrangePageShowed() {

		return isArrangePageVisible;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// set the new result of Favorite contact position List
		if (!isVisibleToUser && contactListFragment != null && favoriteContactItemArray != null) {

			SharedPreferencesManager.storeFavoriteContactItemPositionList(currentActivity, favoriteContactItemArray);

			if (isArrangePageShowed()) {
				setArrangePageVisible(false);
			}

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// With the reference gone, the next filterFavoriteList rebuilds favorites from
		// contactItemsArray and the stored positions.
		arrangeContactListFragment = null;
		this.isArrangePageVisible = false;
	}

	@Override
	public ArrayList<ContactItem> getContactItemsArray() {
		return favoriteContactItemArray;
	}

	@Override
	public ArrayList<ContactItem> getContactItemsArrayPlaceHolder() {
		return this.contactItemsArrayPlaceHolder;
	}

	@Override
	public void createContactListFragment(ArrayList<ContactItem> contactItemsArrayForFragment) {
		contactListFragment = ContactListFragment.newInstance(topView, tabName, contactItemsArrayForFragment);
		contactListFragment.setEnableScrollingWithLetter(false);
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

		if (arrangeContactListFragment != null) {
			fragmentTransaction.remove(arrangeContactListFragment);
		}

		// The new list fragment replaces whatever occupied its container and removes the arrange
		// fragment in the same transaction. The arrange reference is cleared only when this commit
		// runs.
		if (currentActivity != null && !currentActivity.isFinishing()) {
			fragmentTransaction.replace(R.id.tab_favorite_contactlistfragmentcontainer, contactListFragment).commitAllowingStateLoss();
			arrangeContactListFragment = null;
			showContactListContainer();
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void searchContactBy(String keyWord) {
		// The search first leaves the arrange page, which re-filters and recreates the list
		// fragment over the placeholder. Only then does the base class filter into that same
		// placeholder.
		setArrangePageVisible(false);
		super.searchContactBy(keyWord);
	}

	@Override
	public ContactListFragment getContactListFragment() {
		return contactListFragment;
	}

}
