/*
 * Builds the Recent tab's contact list. The full contact list handed to newInstance is matched
 * against the recent contact IDs stored through SharedPreferencesManager, and the matches are
 * shown in a child ContactListFragment. setupPage runs filterRecentList and then creates the list
 * fragment on contactItemsArrayPlaceHolder. Later refills clear and re-add into that same list
 * object rather than assigning a new one. Contacts to add are queued by
 * addMoreContactToContactList and applied by refreshContactList, which merges them into the full
 * list, re-filters and notifies the list fragment.
 */
package com.almevia.voicemessaging.page.maintabhost.tab.recent;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.fragment.contactlist.ContactItem;
import com.almevia.voicemessaging.fragment.contactlist.ContactListFragment;
import com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity;
import com.almevia.voicemessaging.page.maintabhost.tab.base.BaseTabFragment;

import common.utils.PopupUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RecentFragment extends BaseTabFragment {

    /**
     * Full contact list from newInstance. It is the same reference the caller passed, so
     * refreshContactList's additions also land in the caller's list.
     */
    private ArrayList<ContactItem> contactItemsArray;
    /**
     * Filtered recent contacts. Stays null until the first filterRecentList, which
     * isContactItemAlreadyInContactList depends on.
     */
    private ArrayList<ContactItem> recentContactItemsArray;
    /**
     * Contacts queued by addMoreContactToContactList, then consumed and reset by
     * refreshContactList.
     */
    private ArrayList<ContactItem> newContactItemsArray;
    /**
     * Copy of the recent list handed to the list fragment. While notSort is set, it also supplies
     * the current display order.
     */
    private ArrayList<ContactItem> contactItemsArrayPlaceHolder;

    private ContactListFragment contactListFragment;
    private Activity currentActivity;
    private View topView;
    private MainTabHostActivity.TabNameList tabName = MainTabHostActivity.TabNameList.RECENT;
    private static int tabID = MainTabHostActivity.TabNameList.RECENT.ordinal();
    /**
     * While true, the next getRecentContactList keeps the order already shown and appends the
     * stored IDs after it. That call then resets the flag to false.
     */
    private boolean notSort=true;

    public static RecentFragment newInstance(Activity currentActivity, View topView, ArrayList<ContactItem> contactItemsArray) {
        RecentFragment recentFragment = new RecentFragment();
        recentFragment.contactItemsArray = contactItemsArray;
        recentFragment.topView = topView;
        recentFragment.contactItemsArrayPlaceHolder = new ArrayList<>();
        recentFragment.currentActivity = currentActivity;
        return recentFragment;
    }


    @Override
    public int getResourceLayout() {
        return R.layout.tab_recent;
    }

    @Override
    public void getReferencesToViews(View rootView) {

    }


    @Override
    public void setListener() {

    }

    @Override
    public void setupPage() {
        filterRecentList();
        // Filtering first fills the placeholder before the list fragment is built on it.
        createContactListFragment(contactItemsArrayPlaceHolder);

    }

    public void setNotSort(boolean nSort){
        notSort=nSort;
    }


    /**
     * Rebuilds recentContactItemsArray from getRecentContactList, then copies it into the
     * placeholder. Both lists are cleared and refilled in place, so any holder of these list
     * objects sees the new contents.
     */
    public void filterRecentList() {
        if (recentContactItemsArray != null) {
            if (!recentContactItemsArray.isEmpty()) {
                recentContactItemsArray.clear();

            }
            recentContactItemsArray.addAll(getRecentContactList());
        } else {
            recentContactItemsArray = getRecentContactList();
        }
        if (contactItemsArrayPlaceHolder != null) {
            if (!contactItemsArrayPlaceHolder.isEmpty()) {
                contactItemsArrayPlaceHolder.clear();
            }
            contactItemsArrayPlaceHolder.addAll(recentContactItemsArray);
        }
    }

    public void filterRecentListOnOtherThread() {
        try {
            // Any exception from starting the task is dropped, leaving the lists unchanged.
            new FilterRecentTask().execute();
        } catch (Exception ex) {
        }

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
     * Returns the contacts whose IDs appear in the stored recent ID list, in that list's order and
     * each at most once. A later contact is dropped when its default phone hash repeats an earlier
     * one. Returns an empty list when contactItemsArray is null.
     */
    public ArrayList<ContactItem> getRecentContactList() {
        ArrayList<ContactItem> listResult = new ArrayList<>();
        if (contactItemsArray != null) {
            ArrayList<ContactItem> tempContactItemArray = new ArrayList<>();
            tempContactItemArray.addAll(contactItemsArray);
            // Maps each id to its first index, so a repeated id in the full list always resolves
            // to its earliest item.
            HashMap<Long, Integer> tempContactItemHashMap = new HashMap<>();
            int tempContactItemSize = tempContactItemArray.size();
            for (int i = 0; i < tempContactItemSize; i++) {
                Long id = tempContactItemArray.get(i).getId();
                if (!tempContactItemHashMap.containsKey(id)) {
                    tempContactItemHashMap.put(id.longValue(), i);
                }
            }
            ArrayList<Long> recentContactItemIDArray = SharedPreferencesManager.getRecentContactItemIDList(currentActivity);
            // algorithm for recent or history

            if(notSort) {
                // Example: placeholder ids [5, 3] and stored ids [3, 7, 5] merge to [5, 3, 7],
                // keeping the shown order and adding 7 at the end.
                int oldRecentContactItemIDArraySize = contactItemsArrayPlaceHolder.size();
                ArrayList<Long> temp = new ArrayList();
                for (int i = 0; i < oldRecentContactItemIDArraySize; i++) {
                    if (!temp.contains(contactItemsArrayPlaceHolder.get(i).getId())) {
                        temp.add(contactItemsArrayPlaceHolder.get(i).getId());
                    }
                }
                int recentContactIDArraySize=recentContactItemIDArray.size();
                for(int j=0;j<recentContactIDArraySize;j++){
                    if(!temp.contains(recentContactItemIDArray.get(j))){
                        temp.add(recentContactItemIDArray.get(j));
                    }
                }
                // The merged order replaces the fetched ID list only once recentContactItemsArray
                // exists. On the first build, the stored order is used as fetched.
                if(recentContactItemsArray!=null) {
                    if (!recentContactItemIDArray.isEmpty()) {
                        recentContactItemIDArray.clear();
                    }
                    recentContactItemIDArray.addAll(temp);
                }
                notSort=false;
            }

            if (recentContactItemIDArray != null && recentContactItemIDArray.size() > 0 && tempContactItemArray.size() > 0) {
                int recentContactItemIDArraySize = recentContactItemIDArray.size();
                for (int i = 0; i < recentContactItemIDArraySize; i++) {
                    long contactID = recentContactItemIDArray.get(i);

                    try {
                        // An id missing from the map unboxes null and throws, and the catch skips
                        // that id.
                        int index = tempContactItemHashMap.get(contactID);
                        if(!listResult.contains(tempContactItemArray.get(index))) {
                            listResult.add(tempContactItemArray.get(index));
                        }
                    } catch (Exception ex) {
                    }
                }
            }

            // remove later entries sharing the same default phone number
            int listResultSize = listResult.size();
            // Keeps the first contact for each phone hash. Example: A(h1), B(h2), C(h1) becomes A,
            // B. Contacts without a default number are neither compared nor removed.
            for (int i = 0; i < listResultSize - 1; i++) {
                ContactItem contactItem = listResult.get(i);
                if(contactItem.getDefaultPhoneNumber() == null){
                    continue;
                }
                for (int j = i + 1; j < listResultSize; j++) {
                    ContactItem nextContactItem = listResult.get(j);
                    if(nextContactItem.getDefaultPhoneNumber() == null){
                        continue;
                    }
                    if (contactItem.getDefaultPhoneNumber().getPhoneHash().
                            equals(nextContactItem.getDefaultPhoneNumber().getPhoneHash())) {
                        listResult.remove(j);
                        // Stepping j and the size back rechecks the item that shifted into slot j.
                        j--;
                        listResultSize--;
                    }
                }
            }
        }


        return listResult;
    }

    @Override
    public ArrayList<ContactItem> getContactItemsArray() {
        return recentContactItemsArray;
    }

    @Override
    public ArrayList<ContactItem> getContactItemsArrayPlaceHolder() {
        return contactItemsArrayPlaceHolder;
    }

    @Override
    public void createContactListFragment(ArrayList<ContactItem> contactItemsArrayForFragment) {
        // No fragment is created when the activity is missing or finishing.
        // commitAllowingStateLoss lets the replace run even after the activity state was saved.
        if (currentActivity != null && !currentActivity.isFinishing()) {
            contactListFragment = ContactListFragment.newInstance(topView, tabName, contactItemsArrayForFragment);
            contactListFragment.setEnableScrollingWithLetter(false);
            getChildFragmentManager().beginTransaction().replace(R.id.tab_recent_fragmentcontainer, contactListFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Queues the contact for refreshContactList unless it already matches an item in the recent
     * list or in the queue.
     */
    public void addMoreContactToContactList(ContactItem contactItem) {
        if (newContactItemsArray == null) {
            newContactItemsArray = new ArrayList<>();
        }
        if (!isContactItemAlreadyInContactList(contactItem)) {
            // addToLastPosition
            PopupUtils.showDebugLog("justtest", "contact not exist on recent => add to last");
            newContactItemsArray.add(contactItem);
        } else {
            PopupUtils.showDebugLog("justtest", "contact already exist on recent");
        }
    }

    /**
     * A match is an id equal under == or, when both contacts have a default phone number, an equal
     * phone hash. recentContactItemsArray must be non-null, so call this only after
     * filterRecentList has run.
     */
    public boolean isContactItemAlreadyInContactList(ContactItem contactItem) {
        int recentContactItemArraySize = recentContactItemsArray.size();

        for (int i = 0; i < recentContactItemArraySize; i++) {
            ContactItem currentItem = recentContactItemsArray.get(i);
            if (currentItem.getId() == contactItem.getId()
                    || (currentItem.getDefaultPhoneNumber() != null && contactItem.getDefaultPhoneNumber() != null && currentItem
                    .getDefaultPhoneNumber().getPhoneHash().equals(contactItem.getDefaultPhoneNumber().getPhoneHash()))) {
                return true;
            }
        }
        if (newContactItemsArray != null && newContactItemsArray.size() > 0) {
            for (ContactItem item : newContactItemsArray) {
                if (item.getId() == contactItem.getId()
                        || (item.getDefaultPhoneNumber() != null && contactItem.getDefaultPhoneNumber() != null && item
                        .getDefaultPhoneNumber().getPhoneHash().equals(contactItem.getDefaultPhoneNumber().getPhoneHash()))) {
                    return true;
                }
            }
        }
        return false;
    }

    public void refreshContactList() {
        try {
            // Only queued contacts not already in the full list are added. The recent list then
            // shows them only if their IDs are in the stored recent ID list.
            if (newContactItemsArray != null && newContactItemsArray.size() > 0) {
                for (int i = 0; i < newContactItemsArray.size(); i++) {
                    if (!contactItemsArray.contains(newContactItemsArray.get(i))) {
                        contactItemsArray.add(newContactItemsArray.get(i));
                    }
                }
                // re-fetch all list
                filterRecentList();
                getContactListFragment().notifyDataSetChange();
                // The queue is reset only after a successful refresh; an exception keeps it for
                // the next call.
                newContactItemsArray = new ArrayList<>();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public ContactListFragment getContactListFragment() {
        return contactListFragment;
    }

    /**
     * Rebuilds the lists and notifies the list on the main thread in onPostExecute, as the shown
     * grid's adapter reads the lists the filter refills. A missing list fragment is ignored there.
     */
    private class FilterRecentTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            filterRecentList();
            try{
                getContactListFragment().notifyDataSetChange();
            }catch(Exception ex){
                //do nothing
            }

        }
    }
}
