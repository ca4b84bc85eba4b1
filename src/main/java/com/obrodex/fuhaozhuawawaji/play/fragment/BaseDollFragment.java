/*
 * Base fragment that delays loadData until two things have happened: onCreateView has built and
 * bound the view, and setUserVisibleHint has been called with true. onCreateView runs
 * createContentView, ButterKnife binding, readArguments and initView in that order. Subclasses can
 * therefore rely on bound views and read arguments when initView and loadData run.
 */
package com.obrodex.fuhaozhuawawaji.play.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import utils.LogUtils;
import widget.ListPageHelper;

public abstract class BaseDollFragment extends Fragment {
    public Context context;
    protected Activity activity;
    /**
     * Subclasses assign this in createContentView and return it as their content view.
     */
    protected ListPageHelper statusLayout;
    private Unbinder unbinder;
    /**
     * Set by setUserVisibleHint and cleared after each load.
     */
    private boolean isVisible;
    /**
     * Set at the end of onCreateView and cleared after each load.
     */
    private boolean isViewCreated;

    protected abstract View createContentView(LayoutInflater inflater);

    protected abstract void initView();

    protected abstract void loadData();

    public void readArguments() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Gives a second chance to load, in case visibility was reported before this call.
        tryLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A true call may trigger the load, while a false call only clears the flag.
        if (isVisibleToUser) {
            isVisible = true;
            tryLoadData();
        } else {
            isVisible = false;
        }
    }

    // Loads once, after the view exists and the fragment has become visible
    private void tryLoadData() {
        if (isViewCreated && isVisible) {
            loadData();
            // Clearing both flags stops repeat loads. A new load needs both a new onCreateView and
            // another true visibility call, in either order.
            isViewCreated = false;
            isVisible = false;
            LogUtils.i("start loading data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before createContentView, so subclasses can use context while building views.
        context = activity = getActivity();
        View contentView = createContentView(inflater);
        unbinder = ButterKnife.bind(this, contentView);
        // Runs after binding and before initView, so argument fields are set before the adapter is
        // built or data is requested.
        readArguments();
        initView();
        isViewCreated = true;
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            // Releases the ButterKnife bindings made in onCreateView. The null check covers the
            // case where no view was ever created.
            unbinder.unbind();
        }
    }

}
