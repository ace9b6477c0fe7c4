/*
 * Shows the unfinished downloads in a list, with a placeholder image for the empty case and one
 * button that pauses or starts all of them. loadUnfinishedVideos reads
 * VideoRepository.getUnfinishedVideos on an IO thread. It hands the result to the adapter on the
 * main thread, then asks a parent DownloadFragment to refresh its downloaded page. onResume
 * registers the adapter with the default EventBus, redraws the button and reloads the list;
 * onDestroyView unregisters the adapter. A PageRefreshEvent delivered to the fragment also
 * triggers a reload.
 */
package com.ralrilor.app.ivideo.ui.fragment.download;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.DownloadingAdapter;

import app.media.util.VideoRepository;

import app.cache.event.PageRefreshEvent;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.base.BaseFragment;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadingPageFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public ImageView   blankImage;
    public TextView    pauseButton;
    public DownloadingAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_downloading;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void initView(View rootView) {
        recyclerView = (RecyclerView) findViewById(R.id.rl_list_content);
        blankImage = (ImageView) findViewById(R.id.iv_blank_place);
        pauseButton = (TextView) findViewById(R.id.tv_pause);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DownloadingAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        // Toggles away from the state that updatePauseButton draws. If the repository reports any
        // video for argument 1 or 0, the adapter is told to pause all and the button switches to
        // the start icon and text. If both counts are zero, it resumes all and switches to stop.
        // Both counts are read synchronously on the main thread at each click.
        pauseButton.setOnClickListener(clickView -> {
            // The getContext check stops clicks from running after the fragment has detached,
            // because getResources below needs an attached context.
            if (adapter != null && getContext() != null) {
                Drawable drawable;
                String text;
                long downloadingCount = VideoRepository.countVideos(1);
                long pauseCount = VideoRepository.countVideos(0);
                if (downloadingCount > 0 || pauseCount > 0) {
                    adapter.setAllPaused(true);
                    drawable = getResources().getDrawable(R.drawable.all_start);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size first; without them the icon would have zero size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    pauseButton.setCompoundDrawables(drawable, null, null, null);
                    text = getResources().getString(R.string.str_start);
                } else {
                    adapter.setAllPaused(false);
                    drawable = getResources().getDrawable(R.drawable.all_stop);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    pauseButton.setCompoundDrawables(drawable, null, null, null);
                    text = getResources().getString(R.string.str_stop);
                }
                pauseButton.setText(text);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check keeps repeated onResume calls from registering the adapter twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(adapter)) {
            EventBus.getDefault().register(adapter);
        }
        // The button is redrawn synchronously before the asynchronous list load, so it matches the
        // repository counts even while the list is still loading.
        updatePauseButton();
        loadUnfinishedVideos();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here rather than in onPause keeps the adapter receiving events while the
        // fragment is paused but its view still exists.
        if (EventBus.getDefault().isRegistered(adapter)) {
            EventBus.getDefault().unregister(adapter);
        }
    }

    public final void loadUnfinishedVideos() {
        // Emits the single repository result and completes. The read runs on Schedulers.io and the
        // result is delivered on the main thread, where views may be touched.
        Flowable.create(new FlowableOnSubscribe<List>() {
            @Override
            public void subscribe(FlowableEmitter<List> e) throws Exception {
                List unfinishedVideoInfo = VideoRepository.getUnfinishedVideos();
                e.onNext(unfinishedVideoInfo);
                e.onComplete();
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSubscriber<List>() {
                    @Override
                    public void onNext(List unfinishedVideoInfo) {
                        // A non-empty list hides the placeholder and replaces the adapter's items.
                        // An empty list clears them and shows the placeholder. With adapter null,
                        // neither branch runs.
                        if (adapter != null && unfinishedVideoInfo.size() > 0) {
                            if (blankImage != null) {
                                blankImage.setVisibility(View.INVISIBLE);
                            }
                            adapter.setItems(unfinishedVideoInfo);
                        } else if (adapter != null) {
                            adapter.clearItems();
                            blankImage.setVisibility(View.VISIBLE);
                        }
                        // Runs for both outcomes, so the parent's downloaded page is refreshed
                        // after every reload.
                        if (getParentFragment() instanceof DownloadFragment) {
                            DownloadFragment downloadFragment = (DownloadFragment) getParentFragment();
                            downloadFragment.refreshDownloaded();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }

                });

    }

    /**
     * Any video counted for argument 1 or 0 shows the stop icon and text. With both counts zero
     * the button shows start, unless there are no unfinished videos at all, in which case it is
     * hidden. The button is made visible first, so a button hidden earlier reappears.
     */
    public void updatePauseButton() {
        if (pauseButton != null) {
            Drawable drawable;
            String text;
            pauseButton.setVisibility(View.VISIBLE);
            long downloadingCount = VideoRepository.countVideos(1);
            long pauseCount = VideoRepository.countVideos(0);
            if (downloadingCount > 0 || pauseCount > 0) {
                drawable = getResources().getDrawable(R.drawable.all_stop);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                pauseButton.setCompoundDrawables(drawable, null, null, null);
                text = getResources().getString(R.string.str_stop);
            } else {
                // Example: counts 0 and 0 with three unfinished videos give the start button; with
                // none, it hides the button and returns before any text is set.
                if (VideoRepository.getUnfinishedVideos().size() <= 0) {
                    pauseButton.setVisibility(View.INVISIBLE);
                    return;
                }
                drawable = getResources().getDrawable(R.drawable.all_start);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                pauseButton.setCompoundDrawables(drawable, null, null, null);
                text = getResources().getString(R.string.str_start);
            }
            pauseButton.setText(text);
        }

    }

    /**
     * Applies the same visibility rule as the asynchronous load, but reads the repository
     * synchronously on the calling thread and leaves the adapter alone.
     */
    public void updateBlankPlaceholder() {
        if (blankImage != null) {
            if (VideoRepository.getUnfinishedVideos().size() > 0) {
                blankImage.setVisibility(View.INVISIBLE);
            } else {
                blankImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Delivered on the main thread; the reload itself still moves the repository read to the IO
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageRefresh(PageRefreshEvent pageEvent) {
        loadUnfinishedVideos();
    }
}
