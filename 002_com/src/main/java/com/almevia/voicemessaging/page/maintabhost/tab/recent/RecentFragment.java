/*
 * Shows the recent-contacts tab. setupPage stores this tab as the last one opened, collapses
 * duplicate entries of the recent list passed to newInstance into a fresh grouped list, and places
 * a ContactListFragment built from that grouped list in the child container. getContactItemsArray
 * and getContactListFragment hand out that grouped list and child fragment. Before setupPage runs
 * they return an empty list and null.
 */
package com.almevia.voicemessaging.page.maintabhost.tab.recent;

import android.app.FragmentTransaction;
import android.view.View;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseActivity;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.fragment.contactlist.ContactItem;
import com.almevia.voicemessaging.fragment.contactlist.ContactListFragment;
import com.almevia.voicemessaging.page.maintabhost.tab.BaseTabFragment;
import com.almevia.voicemessaging.page.maintabhost.tab.MainActivity;

import java.util.ArrayList;

public class RecentFragment extends BaseTabFragment {

	/**
	 * The RECENT position in the tab enum, saved to preferences so the host can reopen this tab.
	 */
	private static int tabID = MainActivity.TabNameList.RECENT.ordinal();
	
	private ArrayList<ContactItem> contactItemsArray = new ArrayList<ContactItem>();
	private ArrayList<ContactItem> recentContactItemsArray = new ArrayList<ContactItem>();
	private ArrayList<ContactItem> groupedRecentContactItemsArray = new ArrayList<ContactItem>();
	
	private MainActivity.TabNameList tabName = MainActivity.TabNameList.RECENT;
	private BaseActivity.LayoutActivityList layoutActivity = BaseActivity.LayoutActivityList.SQUARE;

	private ContactListFragment contactListFragment;

	
	
	/**
	 * The lists are stored as the caller's own references, so later changes by the caller show up
	 * in the next setupPage. The layout replaces the SQUARE default.
	 */
	public static RecentFragment newInstance(ArrayList<ContactItem> contactItemsArray, ArrayList<ContactItem> recentContactItemsArray, BaseActivity.LayoutActivityList layout) {
		RecentFragment recentFragment = new RecentFragment();
		recentFragment.contactItemsArray = contactItemsArray;
		recentFragment.recentContactItemsArray = recentContactItemsArray;
		recentFragment.layoutActivity = layout;
		return recentFragment;
	}



	@Override
	public int getResourceLayout() {
		return R.layout.fragment_recent;
	}

	@Override
	public void getReferencesToViews(View v) {

	}

	@Override
	public void setListener() {

	}

	@Override
	public void setupPage() {
		//store current tabID
		SharedPreferencesManager.storeLastTabID(getActivity(), tabID);

		// A new output list is made on every setup, so grouping never adds to the results of an
		// earlier setup.
		groupedRecentContactItemsArray = new ArrayList<ContactItem>();
		ContactItem.groupDuplicateContactItem(recentContactItemsArray, groupedRecentContactItemsArray);
		
		createContactListFragment(groupedRecentContactItemsArray);

	}

	
	
	@Override
	public ArrayList<ContactItem> getContactItemsArray() {
		return groupedRecentContactItemsArray;
	}
	

	@Override
	public void createContactListFragment(ArrayList<ContactItem> contactItemsArray) {
		contactListFragment = ContactListFragment.newInstance(tabName, contactItemsArray, layoutActivity);
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		// replace removes any earlier list fragment in the container. commitAllowingStateLoss lets
		// the commit run even after the activity has saved its state, but the change may be lost
		// on restore.
		fragmentTransaction.replace(R.id.fragment_recent_contactlist_fragment_container, contactListFragment).commitAllowingStateLoss();
	}
	
	



	@Override
	public ContactListFragment getContactListFragment() {
		return contactListFragment;
	}
	



}
