/*
 * Base for main tab pages that each host a ContactListFragment. Subclasses create and expose that
 * child. The shared methods pass refresh and setup calls on to the child and do nothing while it
 * is still null.
 */
package com.almevia.voicemessaging.page.maintabhost.tab;

import com.almevia.voicemessaging.base.BaseFragment;
import com.almevia.voicemessaging.fragment.contactlist.ContactItem;
import com.almevia.voicemessaging.fragment.contactlist.ContactListFragment;

import java.util.ArrayList;

public abstract class BaseTabFragment extends BaseFragment {

    public abstract void createContactListFragment(ArrayList<ContactItem> contactItemsArray);

    public abstract ArrayList<ContactItem> getContactItemsArray();

    public abstract ContactListFragment getContactListFragment();

    public void notifyDataSetChange(int status) {
        if (getContactListFragment() != null) {
            getContactListFragment().notifyDataSetChange(status);
        }
    }

    public void notifyDataSetChange() {
        if (getContactListFragment() != null) {
            getContactListFragment().notifyDataSetChange();
        }
    }

    public void setupContactListFragmentPage() {
        if (getContactListFragment() != null) {
            getContactListFragment().setupPage();
        }
    }

    /**
     * Unlike the methods above, this has no null check, so call it only after
     * createContactListFragment has set the child.
     */
    public boolean isAlreadyStopRecord() {
        return getContactListFragment().getIsAlreadyStopRecord();
    }

}
