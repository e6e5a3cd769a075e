/*
 * Base for fragments: onCreateView takes the contact DAO, inflates the subclass's layout without
 * attaching it, and hands the new view to the subclass hooks before returning it.
 */
package com.almevia.voicemessaging.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.almevia.voicemessaging.database.ContactDao;
import com.almevia.voicemessaging.database.helper.DatabaseHelper;

/**
 * Builds the fragment's view in the order getResourceLayout, getReferencesToViews, setListener,
 * setupPage.
 */
public abstract class BaseFragment extends Fragment {

	protected ContactDao contactDao;

	public abstract int getResourceLayout();

	public abstract void getReferencesToViews(View v);

	public abstract void setListener();

	public abstract void setupPage();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contactDao = DatabaseHelper.getContactDao();
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(getResourceLayout(), container, false);
		getReferencesToViews(v);
		setListener();
		setupPage();
		return v;
	}
}
