package com.alvoro.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the main screen's tab pages. A page loads its data in lazyLoad(), which runs when the
 * page becomes visible to the user; the page itself checks that its view is ready.
 */
public abstract class MainPageChildFragment extends Fragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();

    public abstract View getRootView();
}
