/*
 * Shows the favourites tab as the host of one child ContactListFragment. newInstance stores the
 * lists and the layout. setupPage builds the content: it records this tab as the last one used,
 * then creates the child from the favourites list. Until that runs, getContactListFragment returns
 * null, which the base class's forwarding methods allow for.
 */
package com.almevia.voicemessaging.page.maintabhost.tab.favorite;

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

public class FavoritesFragment extends BaseTabFragment {

    /**
     * Ordinal of the FAVORITE entry, so reordering TabNameList changes the value saved as the last
     * tab.
     */
    private static int tabID = MainActivity.TabNameList.FAVORITE.ordinal();

    private ArrayList<ContactItem> contacts = new ArrayList<>(); //common list
    private ArrayList<ContactItem> favContactItemsArray = new ArrayList<>(); //split list for contacts put in separate tabs
    private ContactListFragment contactListFragment;
    private MainActivity.TabNameList tabName= MainActivity.TabNameList.FAVORITE;

	private BaseActivity.LayoutActivityList layoutActivity = BaseActivity.LayoutActivityList.SQUARE;

    /**
     * Create instance
     */
    public static FavoritesFragment newInstance(ArrayList<ContactItem> contactItemsArray, ArrayList<ContactItem> favContactItemsArray, BaseActivity.LayoutActivityList layout) {
    	FavoritesFragment favoriteFragment = new FavoritesFragment();
        // The lists are assigned as passed, not copied, so later changes by the caller show up
        // here.
        favoriteFragment.contacts = contactItemsArray;
        favoriteFragment.layoutActivity = layout;

        favoriteFragment.favContactItemsArray = favContactItemsArray;
        return favoriteFragment;
    }

    @Override
    public int getResourceLayout() {
        return R.layout.fragment_favorites;
    }

    @Override
    public void getReferencesToViews(View view) {
    }

    @Override
    public void setListener() {

    }

    @Override
    public void setupPage() {
    	// Stored before the child is built, so the tab is recorded even if building the child
    	// fails.
    	SharedPreferencesManager.storeLastTabID(getActivity(), tabID);

        // Passes the favourites list, not the common contacts list.
        createContactListFragment(favContactItemsArray);
    }

    @Override
    public ArrayList<ContactItem> getContactItemsArray() {
        // Returns the favourites list object itself, the same one handed to the child fragment.
        return favContactItemsArray;
    }

    /**
     * create instance and attach ContactListFragment programmatically
     */
    @Override
    public void createContactListFragment(ArrayList<ContactItem> contactItemsArray) {
    
        // Each call builds a new child and drops the reference to the old one.
        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state, but the change may then be lost when that state is restored.
        contactListFragment = ContactListFragment.newInstance(tabName, contactItemsArray, layoutActivity);

        // Then create the transaction using the child fragment manager
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        // Replace the container content every time; not added to the back stack
        fragmentTransaction.replace(R.id.fragment_favorites_contactlist_fragment_container, contactListFragment)
						.commitAllowingStateLoss();
    }

    @Override
    public ContactListFragment getContactListFragment() {
        // Null until setupPage or createContactListFragment has run.
        return contactListFragment;
    }

}
