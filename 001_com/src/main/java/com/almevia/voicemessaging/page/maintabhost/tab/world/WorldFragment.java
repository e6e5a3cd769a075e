/*
 * Builds the World tab's list from the contact list handed to newInstance, keeping only contacts
 * whose isOutSideContact() is false, and shows it in a child ContactListFragment. setupPage
 * filters first and then creates the fragment on contactItemsArrayPlaceHolder. Later calls to
 * filterAllContactList, made directly or through the task's onPostExecute, clear and refill the
 * same list objects, so the list given to the fragment updates in place.
 */
package com.almevia.voicemessaging.page.maintabhost.tab.world;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.fragment.contactlist.ContactItem;
import com.almevia.voicemessaging.fragment.contactlist.ContactListFragment;
import com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity;
import com.almevia.voicemessaging.page.maintabhost.tab.base.BaseTabFragment;

import java.util.ArrayList;

public class WorldFragment extends BaseTabFragment {
    /**
     * The caller's contact list, read here but never changed.
     */
    private ArrayList<ContactItem> contactItemsArray;
    private ArrayList<ContactItem> worldContactItemsArray;
    /**
     * Created empty in newInstance and refilled by every filterAllContactList.
     */
    private ArrayList<ContactItem> contactItemsArrayPlaceHolder;
    private ContactListFragment contactListFragment;
    private Activity currentActivity;
    private View topView;
    private MainTabHostActivity.TabNameList tabName = MainTabHostActivity.TabNameList.WORLD;
    private static int tabID = MainTabHostActivity.TabNameList.WORLD.ordinal();

    public static WorldFragment newInstance(Activity currentActivity, View topView,
                                            ArrayList<ContactItem> contactItemsArray) {
        WorldFragment worldFragment = new WorldFragment();
        worldFragment.contactItemsArray = contactItemsArray;
        worldFragment.topView = topView;
        worldFragment.contactItemsArrayPlaceHolder = new ArrayList<>();
        worldFragment.currentActivity = currentActivity;
        return worldFragment;
    }

    @Override
    public int getResourceLayout() {
        return R.layout.tab_world;
    }

    @Override
    public void getReferencesToViews(View rootView) {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void setupPage() {
        filterAllContactList();
        createContactListFragment(contactItemsArrayPlaceHolder);

    }

    /**
     * Refills worldContactItemsArray and then the placeholder from a fresh getWorldContactList.
     * Refilling in place keeps existing references to both lists valid.
     */
    public void filterAllContactList() {
        if (worldContactItemsArray == null) {
            worldContactItemsArray = getWorldContactList();
        } else {
            if (!worldContactItemsArray.isEmpty()) {
                worldContactItemsArray.clear();
            }
            worldContactItemsArray.addAll(getWorldContactList());
        }
        if (contactItemsArrayPlaceHolder != null) {
            if (!contactItemsArrayPlaceHolder.isEmpty()) {
                contactItemsArrayPlaceHolder.clear();
            }
            contactItemsArrayPlaceHolder.addAll(worldContactItemsArray);
        }
    }

    public void filterAllContactListOnOtherThread() {
        // Creates a new task object on each call, since an AsyncTask instance can be executed only
        // once.
        new FilterAllContactListTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Keeps the original order, and null or empty input gives an empty list. Example: [A(outside),
     * B, C(outside)] gives [B].
     */
    public ArrayList<ContactItem> getWorldContactList() {
    	
    	ArrayList<ContactItem> resultList = new ArrayList<>(); 
    	if (contactItemsArray != null && !contactItemsArray.isEmpty()) {
			int contactItemsArraySize = contactItemsArray.size();
			for (int i = 0; i < contactItemsArraySize; i++) {
				if (!(contactItemsArray.get(i).isOutSideContact())) {
					resultList.add(contactItemsArray.get(i));
				}
			}
		}
        return resultList;
    }

    @Override
    public ArrayList<ContactItem> getContactItemsArray() {
        return worldContactItemsArray;
    }

    @Override
    public ArrayList<ContactItem> getContactItemsArrayPlaceHolder() {
        return contactItemsArrayPlaceHolder;
    }

    @Override
    public ContactListFragment getContactListFragment() {
        return contactListFragment;
    }

    @Override
    public void createContactListFragment(ArrayList<ContactItem> contactItemsArrayForFragment) {
        // Skips creation when the activity is missing or finishing. commitAllowingStateLoss
        // permits the replace after the activity state was saved.
        if (currentActivity != null && !currentActivity.isFinishing()) {
            contactListFragment = ContactListFragment.newInstance(topView, tabName, contactItemsArrayForFragment);
            contactListFragment.setFastScroll(true, false);
            getChildFragmentManager().beginTransaction().replace(R.id.tab_world_fragmentcontainer, contactListFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Filters and notifies the list on the main thread, as the shown grid's adapter reads the
     * lists the filter refills. A missing list fragment is ignored.
     */
    private class FilterAllContactListTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            filterAllContactList();
            try{
                getContactListFragment().notifyDataSetChange();
            }catch (Exception ex){
                //do nothing
            }

        }
    }
}
