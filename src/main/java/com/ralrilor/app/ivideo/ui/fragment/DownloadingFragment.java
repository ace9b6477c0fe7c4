/*
 * Shows the downloads that have not finished, with one button that pauses or resumes all of them.
 * onResume reloads the list from VideoRepository, subscribes the adapter to EventBus only when
 * there are unfinished items, refreshes the button and asks a parent DownloadFragment to refresh
 * its downloaded list. onPause unsubscribes the adapter, so it receives events only while the
 * fragment is resumed. The button state comes from VideoRepository.countVideos(0) and
 * countVideos(1): if either is non-zero it offers stop, otherwise start.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.DownloadAdapter2;
import app.media.util.VideoRepository;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.fragment.download.DownloadFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class DownloadingFragment extends Fragment {

    public RecyclerView recyclerView;
    public ImageView blankImage;
    public DownloadAdapter2 adapter;
    public TextView pauseText;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() ==null ||getActivity().isFinishing() ||getActivity().isDestroyed()) return;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new DownloadAdapter2(getActivity());
        recyclerView.setAdapter(adapter);

        pauseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter == null||getContext()==null) return;
                // If either count is non-zero, every item is paused and the button switches to
                // start; otherwise every item is resumed and it switches to stop. The label is
                // flipped directly, without counting again.
                long countPendings = VideoRepository.countVideos(1);

                long countRuns =  VideoRepository.countVideos(0);
                if (countPendings>0 || countRuns>0){
                    adapter.pauseOrResumeAll(true);
                    Drawable begin = DownloadingFragment.this.getResources().getDrawable(R.drawable.all_start);
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so they
                    // are set from its minimum size.
                    begin.setBounds(0, 0, begin.getMinimumWidth(), begin.getMinimumHeight());
                    pauseText.setCompoundDrawables(begin,null,null,null);
                    pauseText.setText(DownloadingFragment.this.getResources().getString(R.string.str_start));
                }else{
                    adapter.pauseOrResumeAll(false);
                    Drawable begin = DownloadingFragment.this.getResources().getDrawable(R.drawable.all_stop);
                    begin.setBounds(0, 0, begin.getMinimumWidth(), begin.getMinimumHeight());
                    pauseText.setCompoundDrawables(begin,null,null,null);
                    pauseText.setText(DownloadingFragment.this.getResources().getString(R.string.str_stop));
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The check avoids unregistering an adapter that was never registered, which happens when
        // the last resume found no unfinished items.
        if(EventBus.getDefault().isRegistered(adapter)) {
            EventBus.getDefault().unregister(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() ==null ||getActivity().isDestroyed() || getActivity().isFinishing()) return;

        updatePauseButton();

        List<VideoInfo> runningInfos = VideoRepository.getUnfinishedVideos();
        if (runningInfos.size()>0) {
            // EventBus throws if the same subscriber is registered twice, so the adapter is
            // registered only when it is not already.
            if(!EventBus.getDefault().isRegistered(adapter)) {
                EventBus.getDefault().register(adapter);
            }
            if (blankImage != null) {
                blankImage.setVisibility(View.INVISIBLE);
            }
            adapter.setItems(runningInfos);
        }else{
            // With no unfinished items, the adapter stays unsubscribed, its rows are cleared and
            // the placeholder is shown.
            adapter.clearItems();
            blankImage.setVisibility(View.VISIBLE);
        }
        // This runs on every resume, whether or not the list changed.
        if(getParentFragment() instanceof DownloadFragment){
            ((DownloadFragment)getParentFragment()).refreshDownloaded();
        }
    }

    /**
     * There are three outcomes: stop when countVideos(1) or countVideos(0) is non-zero; start when
     * both are zero but unfinished items exist; hidden when nothing is unfinished. INVISIBLE keeps
     * the button's layout space.
     */
    public void updatePauseButton(){
        if (pauseText!=null){
            pauseText.setVisibility(View.VISIBLE);
            long countPendings = VideoRepository.countVideos(1);
            long countRuns =  VideoRepository.countVideos(0);
            if (countPendings>0 || countRuns>0){
                Drawable begin = getResources().getDrawable(R.drawable.all_stop);
                begin.setBounds(0, 0, begin.getMinimumWidth(), begin.getMinimumHeight());
                pauseText.setCompoundDrawables(begin,null,null,null);
                pauseText.setText(getResources().getString(R.string.str_stop));
            }else {
                List<VideoInfo> runningInfos = VideoRepository.getUnfinishedVideos();
                if (runningInfos.size()<=0) {
                    pauseText.setVisibility(View.INVISIBLE);
                } else {
                    Drawable begin = getResources().getDrawable(R.drawable.all_start);
                    begin.setBounds(0, 0, begin.getMinimumWidth(), begin.getMinimumHeight());
                    pauseText.setCompoundDrawables(begin, null, null, null);
                    pauseText.setText(getResources().getString(R.string.str_start));
                }
            }
        }
    }

    /**
     * Shows the placeholder only when the repository has no unfinished items; INVISIBLE keeps its
     * space in the layout.
     */
    public void updateBlankView(){
        if (blankImage!=null){
            List<VideoInfo> runningInfos = VideoRepository.getUnfinishedVideos();
            blankImage.setVisibility(runningInfos.size()>0?View.INVISIBLE:View.VISIBLE);
        }
    }

    /**
     * Binds the views that onActivityCreated, onResume and updatePauseButton use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloading, container, false);
        recyclerView = view.findViewById(R.id.rl_list_content);
        blankImage = view.findViewById(R.id.iv_blank_place);
        pauseText = view.findViewById(R.id.tv_pause);
        return view;
    }

}
