package com.almevia.voicemessaging.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the watch's fragments: onCreateView inflates getResourceLayout, then calls
 * getReferencesToViews, setListener and setupPage in that order.
 */
public abstract class BaseFragment extends Fragment {

	public abstract int getResourceLayout();

	public abstract void getReferencesToViews(View v);

	public abstract void setListener();

	public abstract void setupPage();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getResourceLayout(), container, false);
		getReferencesToViews(view);
		setListener();
		setupPage();
		return view;
	}
}
