/*
 * Shows the saved favourites in the list supplied by the shared collect/history base fragment, and
 * lets the user switch into a selection mode to delete several entries at once. initView routes
 * the inherited buttons to onClick and gives the adapter a listener. initData reads the favourites
 * from VideoRepository on an io thread, then fills the adapter on the main thread and marks each
 * not-yet-previewed entry as previewed. Deleting rebuilds the adapter from the unselected entries:
 * a pure favourite is removed from storage, while an entry that is also in history only loses its
 * favourite flag.
 */
package com.ralrilor.app.ivideo.ui.fragment.collect;

import android.os.Bundle;
import android.view.View;

import app.ui.adapter.CollectHistoryAdapter;
import app.ui.listener.collect.CollectFragmentListener;
import app.media.util.VideoRepository;
import app.download.task.Analytics;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.CollectOrHistoryInfo;
import com.ralrilor.app.ivideo.ui.fragment.CollectOrHistoryBaseFragment;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.ArrayList;
import java.util.List;

public class CollectFragment extends CollectOrHistoryBaseFragment implements View.OnClickListener {

    public static final String TAG = CollectFragment.class.getSimpleName();

    @Override
    public int getLayoutId() {
        return R.layout.activity_collect;
    }

    @Override
    public void initView(View root) {
        // The base setup runs first because the inherited views and adapter are used right after
        // it; all four click targets share onClick below, which tells them apart by view id.
        super.initView(root);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
        adapter.listener = new CollectFragmentListener(this);
    }

    /**
     * The argument Bundle is empty; nothing is read back from it.
     */
    public static CollectFragment newInstance() {
        Bundle args = new Bundle();
        CollectFragment fragment = new CollectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {
        // Emits exactly one value, the favourites list, then completes, so the LATEST backpressure
        // strategy never has to drop anything; the repository read runs on Schedulers.io and the
        // view updates on the main thread.
        Flowable.create(emitter -> {
            emitter.onNext(VideoRepository.getCollectList());
            emitter.onComplete();
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSubscriber<Object>() {

                    @Override
                    public void onComplete() {

                    }

                    // A failed read is ignored, so the list and placeholder keep whatever state
                    // they had.
                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onNext(Object value) {
                        // The emitter is untyped, so the single value arrives as Object and is
                        // cast back to the list type.
                        List<CollectOrHistoryInfo> collectHistoryInfoList = (List<CollectOrHistoryInfo>) value;
                        if (collectHistoryInfoList.size() > 0) {
                            blankImage.setVisibility(View.INVISIBLE);
                            moreButton.setVisibility(View.VISIBLE);
                            adapter.setItems(collectHistoryInfoList);
                            updateSelectCount();
                            // Entries not yet previewed are flagged and written back, so the next
                            // load skips them; with flags false, true, false, two putCollect calls
                            // are made.
                            for (int i = 0; i < collectHistoryInfoList.size(); i++) {
                                CollectOrHistoryInfo info = collectHistoryInfoList.get(i);
                                if (info != null && !info.isPreView) {
                                    info.isPreView = true;
                                    VideoRepository.putCollect(info);
                                }
                            }
                        } else {
                            // An empty list shows the placeholder image, hides the edit button and
                            // empties the adapter.
                            blankImage.setVisibility(View.VISIBLE);
                            moreButton.setVisibility(View.INVISIBLE);
                            adapter.clearItems();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back_download:
                popFragment();
                break;
            case R.id.iv_send_more:
                // A visible select-all bar means selection mode is on, so this tap leaves it;
                // otherwise the tap enters it.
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
                    // Entering selection mode drops leftover selections and unchecks select-all,
                    // so each session starts with nothing selected.
                    if (adapter != null && adapter.selectedPositions != null) {
                        adapter.selectedPositions.clear();
                        selectAllLayout.setSelected(false);
                        adapter.selectionMode = true;
                        adapter.notifyDataSetChanged();
                    }
                }
                // Both branches reset the flag, because selection mode always ends or starts with
                // no selection.
                allSelected = false;
                break;
            case R.id.ll_select_all:
                if (adapter != null) {
                    // Passing the negated inherited flag makes one tap select everything when not
                    // all rows are selected, and clear everything otherwise.
                    adapter.selectAll(!allSelected);
                    updateSelectCount();
                }
                break;
            case R.id.tv_delete:
                if (adapter == null || adapter.selectedPositions == null) {
                    return;
                }
                if (adapter.selectedPositions.size() == 0) {
                    ToastUtils.showShort(getString(R.string.select_one_str));
                    return;
                }
                // 删除所有选中的条目，剩余条目更新回去
                if (adapter.items != null) {
                    // Collects the entries to keep; null entries are neither kept nor deleted, so
                    // they simply vanish from the adapter.
                    List<CollectOrHistoryInfo> tempCollectList = new ArrayList<>();
                    for (int i = 0; i < adapter.items.size(); i++) {
                        CollectOrHistoryInfo info = adapter.items.get(i);
                        if (info == null) {
                            continue;
                        }
                        if (!adapter.selectedPositions.contains(i)) {
                            tempCollectList.add(info);
                            continue;
                        }
                        // The Integer cast selects remove(Object), which drops the value i, not
                        // the element at index i; with items A, B, C and selection {0, 2}, only B
                        // is kept and the selection ends empty.
                        adapter.selectedPositions.remove((Integer) i);
                        // An entry also in history stays stored with its favourite flag cleared;
                        // only a pure favourite is deleted.
                        if (!info.isHistory) {
                            VideoRepository.deleteCollect(info);
                        } else {
                            info.isCollect = false;
                            VideoRepository.putCollect(info);
                        }
                    }
                    // Positions shift after this, which is why each deleted position was removed
                    // from the selection above.
                    adapter.setItems(tempCollectList);
                    // With nothing left, the edit button and both selection bars are hidden and
                    // the placeholder is shown.
                    if (tempCollectList.size() == 0) {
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
                Analytics.logEvent(Utils.getApp(), "favorite_ui_multiple_delete");
                break;
        }
    }

    @Override
    public int getRecyclerViewId() {
        return R.id.rcy_collect;
    }

    @Override
    public CollectHistoryAdapter createAdapter() {
        // Reuses an existing adapter, so calling this again keeps its items and selection.
        return adapter == null ? new CollectHistoryAdapter(getContext(), this) : adapter;
    }
}
