/*
 * Shows a grid of photos on the send screen, with a select-all bar and a count of the files chosen
 * so far. Views are bound in onCreateView. Once the activity exists, an ImageLoadTask holding this
 * fragment runs on an IO thread. updateSelectState takes a checked count and refreshes both the
 * count text and the select-all highlight.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ui.adapter.PhotoGridAdapter;
import app.ui.listener.ImageLoadTask;

import com.blankj.utilcode.util.ThreadUtils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.activity.SendActivity;

public class PhotoFragment extends Fragment {
    public View rootView;
    public GridView photoGrid;
    public LinearLayout selectAllLayout;
    public TextView selectNumText;
    public int fragmentType;
    public PhotoGridAdapter adapter;
    public LinearLayout placeHolderLayout, loadingLayout;
    public boolean allSelected;

    /**
     * Refreshes the count label first. The bar is then marked all-selected only when an adapter
     * exists and the checked count equals its item count: 12 checked of 12 selects the bar, 11 of
     * 12 clears it, and a null adapter always clears it.
     */
    public static void updateSelectState(PhotoFragment photoFragment, int checkedCount) {
        photoFragment.updateSelectNum();
        photoFragment.allSelected = photoFragment.adapter != null && checkedCount == photoFragment.adapter.getCount();
        photoFragment.selectAllLayout.setSelected(photoFragment.allSelected);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Image loading starts only while the host activity is alive and isAdded() holds, so the task
        // never runs against a finishing or destroyed activity.
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing() || !isAdded())
            return;
        ThreadUtils.executeByIo(new ImageLoadTask(this));
    }


    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.item_photo_fragment, container, false);
        photoGrid = rootView.findViewById(R.id.gv_photo);
        selectNumText = rootView.findViewById(R.id.tv_select_num);
        selectAllLayout = rootView.findViewById(R.id.ll_select_all);
        placeHolderLayout = rootView.findViewById(R.id.ll_placeHolder);
        loadingLayout = rootView.findViewById(R.id.ll_loading);
        return rootView;
    }

    /**
     * These static accessors hand out views bound in onCreateView, so they return null before that
     * call has run.
     */
    public static LinearLayout getPlaceHolderLayout(PhotoFragment photoFragment) {
        return photoFragment.placeHolderLayout;
    }

    public static GridView getPhotoGrid(PhotoFragment photoFragment) {
        return photoFragment.photoGrid;
    }

    /**
     * Reads the selected-file list from the host, which must be a SendActivity or the cast throws.
     * The list size is formatted into select_num_str. Does nothing while the fragment is detached
     * or the list is null.
     */
    public void updateSelectNum() {
        if (getActivity() == null || ((SendActivity) getActivity()).selectedFiles == null)
            return;
        String selectStr = String.format(getActivity().getResources().getString(R.string.select_num_str), ((SendActivity) getActivity()).selectedFiles.size());
        selectNumText.setText(selectStr);
    }
}
