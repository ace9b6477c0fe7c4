/*
 * Shows the viewing history in a list whose views and adapter come from
 * CollectOrHistoryBaseFragment, with an edit mode for selecting and deleting entries. The first
 * time initData runs, it reads VideoRepository.getHistoryList on an IO thread and keeps a copy in
 * cachedList; later calls redraw from that copy. The edit button toggles the adapter's
 * selectionMode and the select-all and delete bars. The delete action rebuilds the list without
 * the selected rows and updates the repository for each removed entry. It then writes the
 * remaining rows back to both the adapter and the cache.
 */
package com.ralrilor.app.ivideo.ui.fragment.history;

import android.os.Bundle;
import android.view.View;

import app.ui.adapter.CollectHistoryAdapter;
import app.ui.listener.history.HistoryFragmentListener;

import app.media.util.VideoRepository;

import app.download.task.Analytics;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.CollectOrHistoryInfo;
import com.ralrilor.app.ivideo.ui.fragment.CollectOrHistoryBaseFragment;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends CollectOrHistoryBaseFragment implements View.OnClickListener {

    public static final String TAG = HistoryFragment.class.getSimpleName();

    /**
     * Holds the loaded list, kept in step with deletions, so that a later initData call reuses it
     * without reading the repository again; null means nothing has been loaded yet.
     */
    public ArrayList<CollectOrHistoryInfo> cachedList;

    /**
     * The arguments bundle is empty; setting it still gives the fragment a non-null arguments
     * object.
     */
    public static HistoryFragment newInstance() {
        Bundle args = new Bundle();
        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        // Routes the back, edit, delete and select-all views to this fragment's onClick.
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
        // The listener is given this fragment, so adapter events can call back into it.
        adapter.listener = new HistoryFragmentListener(this);
    }

    @Override
    public void initData() {
        // Only null triggers a repository read; an empty cached list counts as loaded and is not
        // read again.
        if (cachedList == null) {
            Flowable.create(new FlowableOnSubscribe<List<CollectOrHistoryInfo>>() {
                @Override
                public void subscribe(FlowableEmitter<List<CollectOrHistoryInfo>> e) throws Exception {
                    e.onNext(VideoRepository.getHistoryList());
                    e.onComplete();
                }
            }, BackpressureStrategy.LATEST)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSubscriber<List<CollectOrHistoryInfo>>() {
                        @Override
                        public void onNext(List<CollectOrHistoryInfo> list) {
                            // The cache gets its own copy of the list given to the adapter, so
                            // later changes to one list object do not alter the other.
                            cachedList = new ArrayList<>(list);
                            // A non-empty result hides the placeholder, shows the edit button and
                            // items, and refreshes the selection count. An empty result does the
                            // reverse, hiding the edit button so edit mode cannot be entered on an
                            // empty list.
                            if (list.size() > 0) {
                                blankImage.setVisibility(View.INVISIBLE);
                                moreButton.setVisibility(View.VISIBLE);
                                adapter.setItems(list);

                                updateSelectCount();
                            } else {
                                blankImage.setVisibility(View.VISIBLE);
                                moreButton.setVisibility(View.INVISIBLE);
                                adapter.clearItems();
                            }

                        }

                        @Override
                        public void onError(Throwable t) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // Same display rule as the asynchronous branch, applied to the cached copy.
            if (cachedList.size() > 0) {
                blankImage.setVisibility(View.INVISIBLE);
                moreButton.setVisibility(View.VISIBLE);
                adapter.setItems(cachedList);
                updateSelectCount();
            } else {
                blankImage.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.INVISIBLE);
                adapter.clearItems();
            }
        }

    }

    @Override
    public CollectHistoryAdapter createAdapter() {
        // Returns the current adapter when one exists, so repeated calls keep its items and
        // selection. Otherwise it builds a new one bound to this fragment.
        if (adapter == null) {
            return new CollectHistoryAdapter(getContext(), this);
        } else {
            return adapter;
        }
    }

    @Override
    public int getRecyclerViewId() {
        return R.id.rcy_history;
    }

    @Override
    public void restoreState(Bundle savedInstanceState, Bundle arguments) {
        super.restoreState(savedInstanceState, arguments);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only addType; restoreState just defers to the base class.
        outState.putInt("keySaveFragmentAddType", addType);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back_download:
                popFragment();
                break;

            case R.id.iv_send_more:
                // Edit mode is judged by whether the select-all bar is visible. Leaving it hides
                // both bars and turns selectionMode off. Entering it clears earlier selections and
                // the select-all highlight before turning selectionMode on. notifyDataSetChanged
                // redraws every row in the new mode.
                if (selectAllView.getVisibility() == View.VISIBLE) {
                    moreButton.setText(getString(R.string.editor_str));
                    selectAllView.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.GONE);
                    if (adapter != null && adapter.selectedPositions != null) {
                        adapter.selectionMode = false;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    moreButton.setText(getString(R.string.cancel));
                    selectAllView.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.VISIBLE);
                    if (adapter != null && adapter.selectedPositions != null) {
                        adapter.selectedPositions.clear();
                        selectAllLayout.setSelected(false);
                        adapter.selectionMode = true;
                        adapter.notifyDataSetChanged();
                    }
                }
                // In both directions, the select-all toggle starts over from not selected.
                allSelected = false;
                break;

            case R.id.ll_select_all:
                if (adapter != null) {
                    // Selects or clears everything against the current allSelected flag, then
                    // recounts the selection.
                    adapter.selectAll(!allSelected);
                    updateSelectCount();
                }
                break;

            case R.id.tv_delete:
                if (adapter != null && adapter.selectedPositions != null) {
                    // With nothing selected, it shows a toast and returns early, so no analytics
                    // event is logged.
                    if (adapter.selectedPositions.size() == 0) {
                        ToastUtils.showShort(getString(R.string.select_one_str));
                        return;
                    }
                    if (adapter.items != null) {
                        List<CollectOrHistoryInfo> newHistoryList = new ArrayList<>();
                        int itemSize = adapter.items.size();
                        // Walks items by index because selectedPositions holds positions. Example:
                        // items A, B, C with position 1 selected give the new list A, C, and 1 is
                        // removed from the selection. Null items are dropped from the new list
                        // whether selected or not.
                        for (int i = 0; i < itemSize; i++) {
                            CollectOrHistoryInfo item = adapter.items.get(i);
                            if (item != null) {
                                if (!adapter.selectedPositions.contains(i)) {
                                    newHistoryList.add(item);
                                } else {
                                    // The cast passes i as a boxed value, so a List drops the
                                    // entry equal to i rather than the entry at index i.
                                    adapter.selectedPositions.remove((Integer) i);
                                    // An entry that is not also a collection is deleted outright.
                                    // A collected one only loses its history flag and is stored
                                    // again, so it stays in the collection.
                                    if (!item.isCollect) {
                                        VideoRepository.deleteCollect(item);
                                    } else {
                                        item.isHistory = false;
                                        VideoRepository.putCollect(item);
                                    }
                                }
                            }
                        }
                        adapter.setItems(newHistoryList);
                        // The cache is rebuilt from the remaining rows, so a later initData shows
                        // the list without the deleted rows.
                        cachedList = new ArrayList<>(newHistoryList);
                        // If the list is now empty, the edit button and both edit-mode bars are
                        // hidden and the placeholder is shown; otherwise the selection count is
                        // refreshed.
                        if (newHistoryList.size() == 0) {
                            moreButton.setVisibility(View.INVISIBLE);
                            selectAllView.setVisibility(View.GONE);
                            deleteLayout.setVisibility(View.GONE);
                            if (blankImage != null) {
                                blankImage.setVisibility(View.VISIBLE);
                            }
                        } else {
                            updateSelectCount();
                        }
                    }

                    // Logged whenever the selection was non-empty, even if adapter.items was null
                    // and nothing was deleted.
                    Analytics.logEvent(Utils.getApp(), "history_ui_multiple_delete");
                }

                break;

            default:
                break;

        }
    }
}
