/*
 * Base for the app's fragments. createFragment maps a fragment class to a new instance, and
 * subclasses assign rootView and loadingView and implement findViews and setupViews. The host can
 * forward back presses and action-mode events to the overridable hooks.
 */
package com.fm.studio.fragment;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.wang.avi.AVLoadingIndicatorView;

public abstract class BaseFragment extends Fragment {
	protected View rootView;
	protected AVLoadingIndicatorView loadingView;

	/**
	 * Returns null for any class other than the three listed; a StorageFragment starts at the
	 * external storage root.
	 */
	public static BaseFragment createFragment(Class clazz) {
		BaseFragment fragment = null;
		if (clazz == StorageFragment.class) {
			fragment = new StorageFragment();
			((StorageFragment) fragment).setRootPath(Environment.getExternalStorageDirectory().getAbsolutePath());
		} else if (clazz == InstallAppsFragment.class) {
			fragment = new InstallAppsFragment();
		} else if (clazz == CleanFragment.class) {
			fragment = new CleanFragment();
		}
		return fragment;
	}

	protected abstract void findViews();
	protected abstract void setupViews();
	/**
	 * Defaults: onActionModeFinished and onActionModeStarted do nothing, and onBackPressed is
	 * false, until a subclass overrides them.
	 */
	public void onActionModeFinished() {}

	protected void showLoading() {
		loadingView.show();
	}

	protected void hideLoading() {
		loadingView.hide();
	}

	public boolean onBackPressed() {
		return false;
	}

	public void onActionModeStarted() {
	}
}
