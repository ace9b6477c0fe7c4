/*
 * Runs a search screen with two toolbar modes: an edit mode with the text box, saved history chips
 * and a suggestion list, and a result mode with a title, back button and download badge. Text from
 * the IME or the paste row goes to search(), which either parses a URL with DataLoader.parseUrl
 * and hands the video to MainActivity, or runs DataLoader.searchVideos and shows a
 * SmallListFragment; showChannel shows a MasterFragment. Child pages live in the search-data
 * container, and stateStack mirrors them so onBackPressed can pop one page or clear all. History
 * is loaded from SPUtils in onCreateView and saved in onDestroyView, and download events arrive
 * through EventBus.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentManagerImpl;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.common.util.res.DimenUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ifun.download.video.R;
import com.media.parser.remote.client.DataLoader;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.DownloadActivity;
import com.ralrilor.app.ivideo.ui.activity.MainActivity;
import com.ralrilor.app.ivideo.ui.activity.VideoPlayActivity;
import com.ralrilor.app.ivideo.ui.custom.CustomEditText;
import com.ralrilor.app.ivideo.ui.custom.FlowLayout;
import com.ralrilor.app.ivideo.ui.videodetail.view.VideoDetailView;
import app.cache.config.DownloadConfig;
import app.cache.network.listener.ActionListener;
import app.cache.network.listener.DetailListener;
import app.data.model.VideoDetail;
import app.data.model.dto.FeedPageResponse;
import app.data.model.dto.VideoItem;
import app.download.task.Analytics;
import app.cache.record.FileRecord;
import app.media.util.VideoRepository;
import app.ui.adapter.SearchSuggestionAdapter;
import app.videodetail.player.PlayCompleteCallback;
import app.ui.listener.SearchButtonClickListener;
import app.ui.listener.SearchClearClickListener;
import app.ui.listener.SearchHistoryClickListener;
import app.ui.listener.SearchSuggestionLongClickListener;
import app.ui.listener.SearchSuggestionSelectListener;
import app.ui.listener.SearchTextWatcher;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the toolbar, paste row and snackbar button, as the editor
 * listener for the IME Done key, and as a PlayCompleteCallback that passes completion on to its
 * channel pages.
 */
public class SearchFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, PlayCompleteCallback {

    public static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * Each entry keeps a trailing comma, so joining the entries gives the comma-separated string
     * that onCreateView splits. New keywords go in at index 0, and onDestroyView saves only the
     * first ten.
     */
    public List<String> historyList = new ArrayList<>();
    public RelativeLayout searchRootLayout;
    public TextView titleText;
    public ImageView backButton;
    public ImageView searchIcon;
    public ImageView deleteButton;
    public RelativeLayout hotWordsContainer;
    public CustomEditText searchEdit;
    public ImageView downloadIcon;
    public TextView downloadCountText;
    public RecyclerView searchRecycler;
    public LinearLayout networkErrorLayout;
    public TextView retryButton;
    public TextView cancelButton;
    public FlowLayout hotWordsLayout;
    public TextView historyTitle;
    public ImageView clearHistoryButton;
    /**
     * Set only when the stored history string is empty at view creation. The search-icon click
     * reads it to decide whether to show or hide the history title, clear button and chip layout.
     */
    public boolean isHistoryEmpty;
    public LinearLayout loadingLayout;
    public ImageView loadingDot1;
    public ImageView loadingDot2;
    public ImageView loadingDot3;
    public ImageView loadingDot4;
    /**
     * Built on the first search and reused by later ones, then cancelled in onDestroyView.
     */
    public AnimatorSet loadingAnimator;
    public FrameLayout searchDataContainer;
    /**
     * True once a child page has been added since the last clearFragmentStack. showFragment uses
     * it to decide whether a new page goes on the back stack.
     */
    public boolean isFragmentShown;
    /**
     * Holds the MasterFragments added through showFragment so onComplete can reach them. It is
     * created in onCreateView, so it is null before the view exists.
     */
    public Set<PlayCompleteCallback> masterFragments;
    public SearchSuggestionAdapter hotWordsAdapter;
    /**
     * Set by setAutoSearch. When true, onCreateView enters result mode instead of focusing the
     * text box, and onBackPressed restores the detail view in MainActivity.
     */
    public boolean isLaunchedFromUrl = false;
    /**
     * A one-shot request to show DownloadConfig.currentUser as a channel. It is consumed either by
     * setAutoSearch, when the fragment is already resumed, or by the next onCreateView.
     */
    public boolean pendingUrlSearch = false;
    /**
     * Read only by onBackPressed, where it has the same effect as isLaunchedFromUrl.
     */
    public boolean isExternalEntry = false;

    public RelativeLayout pasteLayout;
    public TextView pasteText;
    /**
     * True from the start of a search, channel or video until the result is cleared or handed to
     * MainActivity. The cancel button branches on it.
     */
    public boolean isShowingResult;
    public MasterFragment masterFragment;
    /**
     * Filled from rec.size when a download finishes, and sent to VideoPlayActivity when the
     * snackbar play button is tapped.
     */
    public long downloadVideoId;
    /**
     * The state of the last page pushed by showFragment. It is one of the three STATE_ constants.
     */
    public String currentState = STATE_SHOWNOTHING;
    public String searchSource;
    /**
     * Mirrors the child pages. onCreateView places STATE_SHOWNOTHING at the bottom, showFragment
     * pushes one entry for each page, and onBackPressed pops entries.
     */
    public Stack<String> stateStack = new Stack<>();
    public static final String STATE_SHOWNOTHING = "stateShowNothing";
    public static final String STATE_SHOWMASTER = "stateShowMaster";
    public static final String STATE_SHOWSEARCHRESULT = "stateShowSearchResult";

    /**
     * Returns to the bare search screen. It hides the container, removes every child fragment in
     * one transaction, drops removed channel pages from the callback set, and pops each back-stack
     * entry. stateStack is not changed here; onBackPressed pops it before calling this method.
     */
    public void clearFragmentStack() {
        isShowingResult = false;

        searchDataContainer.setVisibility(View.GONE);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (Fragment f : getChildFragmentManager().getFragments()) {
            ft.remove(f);
            if (f instanceof MasterFragment) {
                masterFragments.remove(f);
            }
        }
        // Both commit and popBackStack queue their work on the child manager, so this removal runs
        // before the pops below, in the order it was issued.
        ft.commit();
        // Reset BackStack
        int backStackCount = getChildFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < backStackCount; i++) {
            getChildFragmentManager().popBackStack();
        }
        // Cleared so the next showFragment adds its page without a back-stack entry.
        isFragmentShown = false;
    }

    /**
     * Pops the whole back stack, then removes only channel and result-list children. Unlike
     * clearFragmentStack, it leaves masterFragments, isFragmentShown and the container's
     * visibility as they are.
     */
    public void removeResultFragments() {
        FragmentManager fragmentManager = getChildFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount();
        // Reset BackStack
        for (int i = 0; i < backStackCount; i++) {
            fragmentManager.popBackStack();
        }
        // Builds the transaction directly on the manager, which requires the child manager to be a
        // FragmentManagerImpl for the cast to succeed.
        FragmentTransaction ft = new BackStackRecord((FragmentManagerImpl) fragmentManager);
        for (Fragment f : fragmentManager.getFragments()) {
            if (f instanceof MasterFragment || f instanceof SmallListFragment) {
                ft.remove(f);
            }
        }
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_search, container, false);
        // search() callbacks later set this to 1, 2 or 3 depending on which path finished.
        DownloadConfig.videoCount = 0;
        // Every new view starts with a single STATE_SHOWNOTHING at the bottom of the stack.
        // onBackPressed relies on that entry being present.
        stateStack.clear();
        currentState = STATE_SHOWNOTHING;
        stateStack.add(currentState);

        // EventBus throws if the same subscriber registers twice, hence the check. onDestroyView
        // unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        searchRootLayout = view.findViewById(R.id.search_root);
        historyTitle = view.findViewById(R.id.tv_search);
        clearHistoryButton = view.findViewById(R.id.iv_clear);
        loadingLayout = view.findViewById(R.id.fl_loading);
        loadingDot1 = view.findViewById(R.id.iv1);
        loadingDot2 = view.findViewById(R.id.iv2);
        loadingDot3 = view.findViewById(R.id.iv3);
        loadingDot4 = view.findViewById(R.id.iv4);
        RelativeLayout toolbarContainer = view.findViewById(R.id.rl_search_toolbar_content);
        searchDataContainer = view.findViewById(R.id.fl_search_data);
        hotWordsLayout = view.findViewById(R.id.fl_hotwords);
        searchRecycler = view.findViewById(R.id.rv_search);
        searchRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        hotWordsAdapter = new SearchSuggestionAdapter(getContext());
        searchRecycler.setAdapter(hotWordsAdapter);
        // Picking a suggestion in the list reports back to this fragment through the listener.
        hotWordsAdapter.onSelectListener = new SearchSuggestionSelectListener(this);
        backButton = view.findViewById(R.id.iv_back_main);
        searchEdit = view.findViewById(R.id.edit_url);
        searchEdit.setText("");
        searchIcon = view.findViewById(R.id.iv_search);
        deleteButton = view.findViewById(R.id.iv_delete);
        // The delete button stays hidden until there is text to clear.
        deleteButton.setVisibility(View.GONE);
        hotWordsContainer = view.findViewById(R.id.ll_hot_words);

        searchIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        SearchTextWatcher textWatcher = new SearchTextWatcher(this);
        searchEdit.addTextChangedListener(textWatcher);
        searchEdit.setOnEditorActionListener(this);

        networkErrorLayout = view.findViewById(R.id.ll_network_error);
        retryButton = view.findViewById(R.id.tv_retry);
        retryButton.setOnClickListener(new SearchButtonClickListener(this));
        cancelButton = view.findViewById(R.id.tv_search_cancel);
        cancelButton.setOnClickListener(this);
        titleText = view.findViewById(R.id.tv_title);
        downloadIcon = view.findViewById(R.id.iv_white_download);
        downloadCountText = view.findViewById(R.id.download_count);
        downloadIcon.setOnClickListener(this);

        pasteLayout = view.findViewById(R.id.rl_paste);
        pasteText = view.findViewById(R.id.tv_paste);
        pasteLayout.setOnClickListener(this);
        // With a URL launch the screen opens straight in result mode, without the keyboard;
        // otherwise the text box gets focus and the keyboard.
        if (!isLaunchedFromUrl) {
            searchEdit.requestFocus();
            KeyboardUtils.showSoftInput(searchEdit);
        } else {
            setSearchMode(1);
        }

        // Chip spacing: a base12dp right and bottom margin, base20dp horizontal padding and
        // base10dp vertical padding.
        final int margin = (int) getResources().getDimension(R.dimen.base12dp);
        int divider40 = (int) getResources().getDimension(R.dimen.base20dp);
        int divider20 = (int) getResources().getDimension(R.dimen.base10dp);
        // The stored history has the form "cats,dogs,". String.split drops trailing empty strings,
        // so this gives two chips, "cats" and "dogs", and no empty third chip.
        if (!TextUtils.isEmpty(SPUtils.getInstance().getString("history_key", ""))) {
            historyList.clear();
            clearHistoryButton.setVisibility(View.VISIBLE);
            historyTitle.setVisibility(View.VISIBLE);
            hotWordsLayout.setVisibility(View.VISIBLE);
            // The clear listener is attached only when history exists. If history is empty, the
            // clear button never gets a listener during this view.
            clearHistoryButton.setOnClickListener(new SearchClearClickListener(this));
            hotWordsLayout.removeAllViews(); // 先清除
            String[] items = SPUtils.getInstance().getString("history_key").split(",");
            TextView textView;
            for (int i = 0; i < items.length; i++) {
                textView = new TextView(getContext());
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, margin, margin);
                textView.setMaxLines(1);
                textView.setTextSize(12);
                textView.setBackground(getResources().getDrawable(R.drawable.new_hotwords_bg));
                textView.setTextColor(Color.BLACK);
                textView.setPadding(divider40, divider20, divider40, divider20);
                textView.setText(items[i]);
                textView.setLayoutParams(layoutParams);
                // Tapping a chip and long-pressing a chip are handled by separate listeners, and
                // each receives the chip view itself.
                textView.setOnClickListener(new SearchHistoryClickListener(this, textView));
                textView.setOnLongClickListener(new SearchSuggestionLongClickListener(this, textView));
                hotWordsLayout.addView(textView);
                // The comma is added back so the entry matches the stored form and the contains
                // check in search().
                historyList.add(items[i] + ",");
            }
        } else {
            isHistoryEmpty = true;
        }
        // Created before the pending channel is shown below, because showChannel leads to
        // showFragment, which adds to this set.
        masterFragments = new HashSet<>();
        if (pendingUrlSearch) {
            // Cleared before showChannel so the request runs only once.
            pendingUrlSearch = false;
            showChannel(DownloadConfig.currentUser);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared current video and path so other screens do not see values left over
        // from this search.
        DownloadConfig.currentVideo = null;
        DownloadConfig.currentPath = null;
    }

    @Override
    public void onDestroyView() {
        // Clears the text box before the view is torn down, so a recreated view starts empty.
        if (null != searchEdit) searchEdit.setText("");
        super.onDestroyView();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // historyList is initialized with the field, so this block always runs. For example,
        // ["cats,", "dogs,"] is saved as "cats,dogs,", which onCreateView later splits back into
        // two chips.
        if (historyList != null) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < historyList.size(); i++) {
                // At most ten entries are saved. Because new keywords go in at the front, these
                // are the ten most recently added.
                if (i >= 10) break;
                stringBuffer.append(historyList.get(i));
            }
            SPUtils.getInstance().put("history_key", stringBuffer.toString());
            if (loadingAnimator != null) {
                loadingAnimator.cancel();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // tempPath is a one-shot value: it is shown in the paste row once and then cleared, so the
        // row disappears on the next resume.
        if (!TextUtils.isEmpty(DownloadConfig.tempPath)) {
            pasteLayout.setVisibility(View.VISIBLE);
            pasteText.setText(DownloadConfig.tempPath);
            DownloadConfig.tempPath = null;
        } else {
            pasteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a search for inputUrl. The from code is passed to analytics; the shown callers use 0
     * for the IME Done key and 3 for the paste row. The method switches to result mode, shows the
     * pulsing dots, unwraps a share link, and then either parses the first URL found or runs a
     * keyword search.
     */
    public void search(final String inputUrl, final int from) {
        isShowingResult = true;
        titleText.setText(inputUrl);
        hotWordsContainer.setVisibility(View.INVISIBLE);
        searchRecycler.setVisibility(View.INVISIBLE);
        networkErrorLayout.setVisibility(View.INVISIBLE);
        KeyboardUtils.hideSoftInput(searchEdit);
        deleteButton.setVisibility(View.INVISIBLE);
        setSearchMode(1);
        Analytics.logSearch(Utils.getApp(), inputUrl, from);
        // Each dot fades its alpha from 1 to 0.3 and back, repeating forever. The dots start 0,
        // 200, 400 and 600 ms apart, and the set's 800 ms duration applies to all four. Start
        // delays apply only before the first cycle, so the offset stays as a steady phase shift
        // between the dots.
        if (loadingAnimator == null) {
            ObjectAnimator a = ObjectAnimator.ofFloat(loadingDot1, "alpha", 1f, 0.3f, 1f);
            ObjectAnimator b = ObjectAnimator.ofFloat(loadingDot2, "alpha", 1f, 0.3f, 1f);
            ObjectAnimator c = ObjectAnimator.ofFloat(loadingDot3, "alpha", 1f, 0.3f, 1f);
            ObjectAnimator d = ObjectAnimator.ofFloat(loadingDot4, "alpha", 1f, 0.3f, 1f);
            a.setRepeatCount(ObjectAnimator.INFINITE);
            b.setRepeatCount(ObjectAnimator.INFINITE);
            c.setRepeatCount(ObjectAnimator.INFINITE);
            d.setRepeatCount(ObjectAnimator.INFINITE);
            b.setStartDelay(200);
            c.setStartDelay(400);
            d.setStartDelay(600);
            loadingAnimator = new AnimatorSet();
            loadingAnimator.setDuration(800);
            loadingAnimator.playTogether(a, b, c, d);
            loadingAnimator.start();
        }
        loadingLayout.setVisibility(View.VISIBLE);
        String inputUrlDecode = inputUrl;
        try {
            if (inputUrlDecode.contains(DownloadConfig.ONLINE_DOWNLOAD_URL)) {
                if (inputUrlDecode.length() <= DownloadConfig.ONLINE_DOWNLOAD_URL.length()) {
                    // do nothing
                } else {
                    inputUrlDecode = URLDecoder.decode(inputUrlDecode.substring(inputUrlDecode.indexOf("=") + 1));
                }
            }
        } catch (Exception e) {
        }
        // A final copy is needed so the anonymous listeners can capture it.
        final String inputUrlDecodeFinal = inputUrlDecode;
        Pattern pattern = Pattern.compile("[a-zA-z]+://[^\\s]*");
        final Matcher matcher = pattern.matcher(inputUrlDecodeFinal);
        if (matcher.find()) {
            DataLoader.parseUrl(matcher.group(), null, "key_parser_pre_play_remote", new ActionListener() {
                @Override
                public void onResult(VideoDetail result) {
                    // The result can arrive after the fragment has left, so the method stops
                    // before touching any views.
                    if (isDetached() || isRemoving()) return;
                    DownloadConfig.videoCount = 2;
                    retryButton.setClickable(true);
                    loadingLayout.setVisibility(View.INVISIBLE);
                    VideoInfo info = new VideoInfo();
                    info.title = result.title;
                    info.thumbnail = result.thumbnail;
                    info.pageUrl = matcher.group();
                    info.duration = result.duration;
                    info.description = result.description;
                    info.channelId = result.channelId;
                    info.masterId = result.videoId;
                    info.pubDate = result.pubDate;
                    final List<VideoDetail.VideoFormat> formats = result.formats;
                    // The first format's url becomes the playback URL, but only when the list is
                    // non-empty and its first element is non-null.
                    if (formats != null && formats.size() > 0 && null != result.formats.get(0)) {
                        info.url = result.formats.get(0).url;
                    }
                    info.downloadCnt = result.viewCount;
                    // The video is not shown in this fragment, so the toolbar goes back to edit
                    // mode.
                    setSearchMode(0);
                    // The video is handed over through the shared DownloadConfig.currentVideo
                    // before resetDetail runs in MainActivity. isShowingResult is reset because no
                    // child page was added.
                    if (getActivity() instanceof MainActivity) {
                        DownloadConfig.currentVideo = info;
                        ((MainActivity) getActivity()).resetDetail();
                        isShowingResult = false;
                    }
                    searchSource = "video";
                    Analytics.logEvent(getContext(), "search_url_click_video");
                }

                @Override
                public void onStatus(boolean isListEmpty, String s, String msg) {
                    // searchSource and the analytics event below are set even when the fragment
                    // has already left; only the view updates are skipped.
                    searchSource = "failed";
                    if (isDetached() || isRemoving()) {
                        // do nothing
                    } else {
                        DownloadConfig.videoCount = 3;
                        retryButton.setClickable(true);
                        loadingLayout.setVisibility(View.INVISIBLE);
                        networkErrorLayout.setVisibility(View.VISIBLE);
                    }
                    Context context = getContext();
                    if (null != context) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("from", from);
                        bundle.putInt("isSuccessful", 0);
                        // The reported URL is decoded as UTF-8 and cut to its first 95 characters
                        // when it is 100 or longer. A 120-character URL is sent as 95 characters,
                        // and a 99-character one is sent whole. If decoding fails, pageUrl is left
                        // out of the bundle.
                        String url = s;
                        try {
                            url = URLDecoder.decode(url, "utf-8");
                            if ((url.length() >= 100)) {
                                url = url.substring(0, 95);
                            }
                            bundle.putString("pageUrl", url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        FirebaseAnalytics.getInstance(context).logEvent("search_ui_search_by_url", bundle);
                    }
                }
            });
        } else {
            // Only keyword searches enter the history. A repeated keyword is not added again and
            // keeps its old position rather than moving to the front.
            if (!historyList.contains(inputUrlDecodeFinal + ",")) {
                historyList.add(0, inputUrlDecodeFinal + ",");
            }

            DataLoader.searchVideos("", "", inputUrlDecodeFinal, new DetailListener() {
                @Override
                public void onError() {
                    searchSource = "failed";
                    // Logs whatever the text box holds, or an empty string, with a result of 0.
                    // This may differ from the searched keyword, for example after a paste.
                    Analytics.logSearchResult(getContext(), "search_result_open", searchEdit.getText() == null ? "" : searchEdit.getText().toString(), 0);
                    if (isDetached() || isRemoving()) {
                        // do nothing
                    } else {
                        DownloadConfig.videoCount = 3;
                        retryButton.setClickable(true);
                        loadingLayout.setVisibility(View.INVISIBLE);
                        networkErrorLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSuccess(FeedPageResponse result) {
                    Analytics.logSearchResult(getContext(), "search_result_open", inputUrlDecodeFinal, 1);
                    if (isDetached() || isRemoving()) {
                        // do nothing
                    } else {
                        DownloadConfig.videoCount = 1;
                        retryButton.setClickable(true);
                        loadingLayout.setVisibility(View.INVISIBLE);
                        // The list gets both the results and the keyword. The container must be
                        // visible before the page is added; showFragment then pushes
                        // STATE_SHOWSEARCHRESULT.
                        SmallListFragment list = new SmallListFragment();
                        list.setData(result.data, inputUrlDecodeFinal);
                        searchDataContainer.setVisibility(View.VISIBLE);
                        showFragment(list, SmallListFragment.TAG);
                        searchSource = "result";
                    }
                }
            });
        }
    }

    /**
     * Pushes one state entry, adds the page to the search-data container, and records channel
     * pages for completion callbacks and in MainActivity's keep-detail flag.
     */
    public final void showFragment(Fragment fragment, String tag) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Only the two known page types change currentState. Any other fragment pushes the
        // previous state a second time.
        if (fragment instanceof MasterFragment) {
            currentState = STATE_SHOWMASTER;
        } else if (fragment instanceof SmallListFragment) {
            currentState = STATE_SHOWSEARCHRESULT;
        }
        stateStack.add(currentState);

        // The first page is added without a back-stack entry; later ones go on the back stack so
        // getChildFragmentManager().popBackStack() can return to the page before.
        if (!isFragmentShown) {
            ft.add(R.id.fl_search_data, fragment, tag);
        } else {
            ft.addToBackStack((String) null);
            // Later pages are added without a tag, so only the first page can be found by tag.
            ft.add(R.id.fl_search_data, fragment, null);
        }
        ft.show(fragment);
        ft.commit();
        isFragmentShown = true;
        if (fragment instanceof MasterFragment) {
            // Tracked here so onComplete can reach the page; clearFragmentStack removes it again.
            masterFragments.add((MasterFragment) fragment);
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setKeepDetailVisible(true);
            }
        }
    }

    /**
     * Tells MainActivity, through returnFromFragment, that this fragment is closing, and clears
     * the keep-detail flag that showFragment set. It does nothing without a live MainActivity.
     */
    public final void updateMainActivityStatus() {
        if (getActivity() == null || getActivity().isFinishing()) return;

        if (!(getActivity() instanceof MainActivity)) return;
        ((MainActivity) getActivity()).returnFromFragment("SearchFragment", true, this);
        ((MainActivity) getActivity()).setKeepDetailVisible(false);
    }

    /**
     * Returns true when the back press was consumed. A full-screen channel page takes it first.
     * Otherwise the top state is popped: with [NOTHING, RESULT, MASTER], the channel page is
     * popped back to the list; with [NOTHING, MASTER] or [NOTHING, RESULT], everything is cleared.
     * After that, MainActivity's detail view may be restored.
     */
    public boolean onBackPressed() {
        boolean isFullScreen = false;
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            // Only the first added, menu-visible MasterFragment decides full-screen. Other child
            // types are skipped.
            if (fragment != null && fragment.isAdded() && fragment.isMenuVisible()) {
                if (fragment instanceof MasterFragment) {
                    isFullScreen = ((MasterFragment) fragment).isFullScreen();
                    break;
                }
            }
        }
        if (isFullScreen) {
            return true;
        } else {
            boolean eat = false;
            if (!stateStack.empty()) {
                // With a single entry, nothing is popped and the bottom STATE_SHOWNOTHING stays.
                // The screen is still cleared.
                if (stateStack.size() >= 2) {
                    String tmpState = stateStack.pop();
                    String peekState = stateStack.peek();
                    if (TextUtils.equals(tmpState, STATE_SHOWMASTER)) {
                        if (TextUtils.equals(peekState, STATE_SHOWNOTHING)) {
                            clearFragmentStack();
                            updateMainActivityStatus();
                            eat = true;
                        } else if (TextUtils.equals(peekState, STATE_SHOWSEARCHRESULT)) {
                            // If the suggestion list is open over a channel page, only the list is
                            // hidden and MASTER is pushed back, so the page stays where it is.
                            if (searchRecycler.getVisibility() == View.VISIBLE) {
                                searchRecycler.setVisibility(View.GONE);
                                stateStack.add(STATE_SHOWMASTER);
                                // stateStack.peek() is always STATE_SHOWMASTER
                            } else {
                                // Undoes the back-stack entry showFragment made for the channel
                                // page, which brings back the result list underneath.
                                getChildFragmentManager().popBackStack();
                            }
                            eat = true;
                        }
                    } else if (TextUtils.equals(tmpState, STATE_SHOWSEARCHRESULT)) {
                        // Any pair not matched above, such as MASTER over MASTER, leaves the state
                        // popped with eat still false.
                        clearFragmentStack();
                        updateMainActivityStatus();
                        eat = true;
                    }
                } else {
                    clearFragmentStack();
                    updateMainActivityStatus();
                    eat = true;
                }
            }
            // This block runs whether or not the press was consumed. A closed detail view is left
            // alone. Otherwise MainActivity either reopens the detail after a started flag,
            // clearing that flag, or shows empty detail info.
            if ((isLaunchedFromUrl || isExternalEntry)) {
                if (getActivity() instanceof MainActivity) {
                    if (TextUtils.equals(((MainActivity) getActivity()).getVideoDetailView().getCurrentState(), "stateClose")) {
                        return eat;
                    }
                    if (((MainActivity) getActivity()).isStarted) {
                        ((MainActivity) getActivity()).isStarted = false;
                        ((MainActivity) getActivity()).showVideoDetail(null, true);
                        return eat;
                    }
                    ((MainActivity) getActivity()).showDetailInfo((VideoInfo) null);
                }
            } else if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).hasShown) {
                if (TextUtils.equals(((MainActivity) getActivity()).getVideoDetailView().getCurrentState(), "stateClose")) {
                    return eat;
                }
                if (((MainActivity) getActivity()).isStarted) {
                    ((MainActivity) getActivity()).isStarted = false;
                    ((MainActivity) getActivity()).showVideoDetail(null, true);
                    return eat;
                }
                ((MainActivity) getActivity()).showDetailInfo((VideoInfo) null);
            }
            return eat;
        }
    }

    /**
     * Returns the channel page most recently created by showChannel. It can be null, and it is not
     * cleared when the page is removed.
     */
    public MasterFragment getMasterFragment() {
        return masterFragment;
    }

    /**
     * Shows the number of unfinished downloads on the badge. The badge is made visible only while
     * the text box is hidden, that is in result mode, but its text is updated either way. Zero
     * hides it.
     */
    public void updateDownloadCount() {
        List<VideoInfo> infos = VideoRepository.getUnfinishedVideos();
        if (infos.size() > 0) {
            if (null != searchEdit && searchEdit.getVisibility() != View.VISIBLE) {
                downloadCountText.setVisibility(View.VISIBLE);
            }
            downloadCountText.setText(String.valueOf(infos.size()));
        } else {
            downloadCountText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns immediately on null. Otherwise it switches to result mode, titles the toolbar with
     * the item, and shows a new MasterFragment, which pushes STATE_SHOWMASTER.
     */
    public void showChannel(VideoItem videoItem) {
        if (videoItem == null) return;
        isShowingResult = true;
        hotWordsContainer.setVisibility(View.INVISIBLE);
        setSearchMode(1);
        titleText.setText(videoItem.title);
        searchRecycler.setVisibility(View.GONE);
        masterFragment = new MasterFragment();
        masterFragment.setMasterInfo(videoItem);
        showFragment(masterFragment, MasterFragment.TAG);
        searchSource = "channel";
    }

    /**
     * Adds no child page and does not change the toolbar mode. The video is published through
     * DownloadConfig.currentVideo for MainActivity.
     */
    public void showVideo(VideoInfo videoInfo) {
        isShowingResult = true;
        hotWordsContainer.setVisibility(View.INVISIBLE);
        if (getActivity() instanceof MainActivity) {
            DownloadConfig.currentVideo = videoInfo;
            ((MainActivity) getActivity()).resetDetail();
        }

        searchSource = "video";
    }

    /**
     * Each branch may set action, and a non-empty action is logged once after the switch.
     */
    @Override
    public void onClick(View v) {
        String action = "";
        switch (v.getId()) {
            case R.id.iv_back_main:
                onBackPressed();
                // searchSource is read after onBackPressed, so it still describes the page that
                // was just left.
                if ("channel".equals(searchSource)) {
                    action = "channel_detail_return";
                } else if ("video".equals(searchSource)) {
                    action = "video_detail_return";
                }
                break;
            case R.id.iv_search:
                // Switches to edit mode. The delete button and suggestion list appear only if text
                // is already present, and any playing channel video is paused.
                setSearchMode(0);
                if (searchEdit.getText() != null && searchEdit.getText().length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                    searchRecycler.setVisibility(View.VISIBLE);
                }
                hotWordsContainer.setVisibility(View.VISIBLE);
                if (isHistoryEmpty) {
                    clearHistoryButton.setVisibility(View.INVISIBLE);
                    historyTitle.setVisibility(View.INVISIBLE);
                    hotWordsLayout.setVisibility(View.INVISIBLE);
                } else {
                    clearHistoryButton.setVisibility(View.VISIBLE);
                    historyTitle.setVisibility(View.VISIBLE);
                    hotWordsLayout.setVisibility(View.VISIBLE);
                }
                KeyboardUtils.showSoftInput(searchEdit);

                Bundle bundle = new Bundle();
                bundle.putString("from", searchSource);
                Analytics.logBundleEvent(getContext(), "search_ui_open", bundle);

                if (null != masterFragment) {
                    masterFragment.pauseVideo();
                }
                break;
            case R.id.iv_delete:
                if (searchEdit != null) searchEdit.setText("");
                break;
            case R.id.rl_paste:
                if (pasteText != null && !TextUtils.isEmpty(pasteText.getText())) {
                    // The paste search uses from code 3, and the row is hidden only when it had
                    // text.
                    search(pasteText.getText().toString(), 3);
                    pasteLayout.setVisibility(View.GONE);
                    action = "click_paste_url";
                }
                break;
            case R.id.tv_search_cancel:
                // In result mode the screen goes back to result mode instead of navigating.
                if (isShowingResult) {
                    deleteButton.setVisibility(View.INVISIBLE);
                    hotWordsContainer.setVisibility(View.INVISIBLE);
                    searchRecycler.setVisibility(View.GONE);
                    setSearchMode(1);
                    // This pops the activity's platform fragment manager, not this fragment's
                    // child manager getChildFragmentManager().
                    getActivity().getFragmentManager().popBackStack();
                } else {
                    // Outside result mode, cancel acts as back after hiding the keyboard.
                    KeyboardUtils.hideSoftInput(searchEdit);
                    onBackPressed();
                }
                break;
            case R.id.iv_white_download: {
                Intent downloadIntent = new Intent(getContext(), DownloadActivity.class);
                startActivity(downloadIntent);
            }
            break;
            // This id belongs to the snackbar built in onDownloadCount, which receives this
            // fragment as its click listener argument.
            case R.id.tv_snackbar_play: {
                Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                intent.putExtra("key_video_id", downloadVideoId);
                startActivity(intent);
                action = "popup_download_complete_open_video";
            }
            break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(action)) {
            Analytics.logEvent(getContext(), action);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadCount(final FileRecord rec) {
        if (isDetached() || isRemoving()) {
            // do nothing
        } else {
            updateDownloadCount();
            if (rec.type == 0) {
                if (hotWordsContainer.getVisibility() == View.VISIBLE) {
                    return;
                }

                // status 1: download finished, 2: download failed
                if (rec.status == 1) {
                    downloadVideoId = rec.size;
                }

                // Status 1 uses the downloaded title and the file name. Status 2 uses the error
                // title and the name, or the network-error text when the name is empty. Any other
                // status leaves both empty.
                String title = "";
                if (rec.status == 1) {
                    title = getResources().getString(R.string.str_downloaded);
                } else if (rec.status == 2) {
                    title = getResources().getString(R.string.text_download_error);
                }

                String name = "";
                if (rec.status == 1) {
                    name = rec.name;
                } else if (rec.status == 2) {
                    if (TextUtils.isEmpty(rec.name)) {
                        name = getResources().getString(R.string.network_error_str);
                    } else {
                        name = rec.name;
                    }
                }

                // A finished download uses a two-colour gradient, from the finish start colour to
                // the finish end colour. Any other status uses the single fail colour for both
                // ends.
                int colorStartId = rec.status == 1 ?
                        getResources().getColor
                                (R.color.
                                                main_download_finish_notify_guid_start) :
                        getResources().getColor
                                (R.color.
                                        main_download_fail_notify_guid);

                int colorEndId = rec.status == 1 ?
                        getResources().getColor
                                (R.color.
                                        main_download_finish_notify_guid_end) :
                        getResources().getColor
                                (R.color.
                                        main_download_fail_notify_guid);

                int actionType = rec.status == 1 ? 2 : 0;

                if (getActivity() instanceof MainActivity) {
                    final VideoDetailView detailView = ((MainActivity) getActivity()).getVideoDetailView();
                    // When the snackbar is dismissed, the detail view is moved back by base112dp.
                    Analytics.showSnackbar(searchRootLayout, getContext(), title, name, colorStartId, colorEndId, actionType, 1, this, new Snackbar.Callback() {

                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {
                            super.onDismissed(transientBottomBar, event);
                            if (null != detailView) {
                                String logStr = "onDismissed: " + this;
                                detailView.onSnackbarHide((int) DimenUtils.getDimension(R.dimen.base112dp));
                            }
                        }
                    });
                    // The detail view is shifted up for the snackbar only while it is visible and
                    // not expanded.
                    if (null != detailView && !detailView.isExpanded() && detailView.getVisibility() == View.VISIBLE) {
                        String logStr = "onSnakebarShow: " + this;
                        detailView.onSnackbarShow((int) Utils.getApp().getResources().getDimension(R.dimen.base112dp));
                    }
                }
            }
        }
    }

    public String unescape(String s) {
        final int len = s.length();
        final StringBuffer out = new StringBuffer(len);
        for (int i = 0; i < len;) {
            char ch = s.charAt(i++);
            if (ch != '\\') {
                out.append(ch);
                continue;
            }
            char ch1 = s.charAt(i++);
            if (ch1 == 'u') {
                int val = 0;
                // i moves past each hex digit in the loop header, and the continue statements go
                // to the next digit, not the outer loop.
                for (int j = 0; j < 4; j++, i++) {
                    ch = s.charAt(i);
                    switch (ch) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            val = (val << 4) + ch - '0';
                            continue;
                        case 'a':
                        case 'b':
                        case 'c':
                        case 'd':
                        case 'e':
                        case 'f':
                            val = (val << 4) + 10 + ch - 'a';
                            continue;
                        case 'A':
                        case 'B':
                        case 'C':
                        case 'D':
                        case 'E':
                        case 'F':
                            val = (val << 4) + 10 + ch - 'A';
                            continue;
                        // A non-hex digit stops the whole conversion with this exception.
                        default:
                            throw new IllegalArgumentException(
                                    "Malformed   \\uxxxx   encoding.");
                    }
                }
                // Four hex digits give at most 0xFFFF, which always fits in a char.
                out.append((char) val);
            } else {
                if (ch1 == 't')
                    ch1 = '\t';
                else if (ch1 == 'r')
                    ch1 = '\r';
                else if (ch1 == 'n')
                    ch1 = '\n';
                else if (ch1 == 'f')
                    ch1 = '\f';
                out.append(ch1);
            }
        }
        return out.toString();
    }

    /**
     * Mode 0 shows the text box and cancel button and hides the result toolbar. Mode 1 does the
     * reverse and hides the keyboard. Any other value changes nothing.
     */
    public void setSearchMode(int mode) {
        switch (mode) {
            default:
                break;
            case 0: //search
                searchEdit.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                searchIcon.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
                downloadCountText.setVisibility(View.GONE);
                break;
            case 1: // result
                KeyboardUtils.hideSoftInput(searchEdit);
                searchEdit.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.VISIBLE);

                // Same count as updateDownloadCount, except that here the badge is always shown
                // when the count is positive.
                List<VideoInfo> infos = VideoRepository.getUnfinishedVideos();
                if (infos.size() > 0) {
                    downloadCountText.setVisibility(View.VISIBLE);
                    downloadCountText.setText(String.valueOf(infos.size()));
                } else {
                    downloadCountText.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Passes a playback completion on to every tracked channel page. It does nothing before
     * onCreateView has created the set.
     */
    @Override
    public void onComplete() {
        if (masterFragments == null) {
            return;
        }
        for (PlayCompleteCallback item : masterFragments) {
            item.onComplete();
        }
    }

    /**
     * Records the request and takes the URL entry path. If the fragment is already resumed and
     * visible, onCreateView will not run again, so the channel is shown now; otherwise the next
     * onCreateView shows it.
     */
    public void setAutoSearch(boolean isFormMainNotCallOnCreateView) {
        this.pendingUrlSearch = isFormMainNotCallOnCreateView;
        isLaunchedFromUrl = isFormMainNotCallOnCreateView;
        if (isResumed() && isVisible()) {
            if (pendingUrlSearch) {
                pendingUrlSearch = false;
                showChannel(DownloadConfig.currentUser);
            }
        }
    }

    /**
     * Handles only the IME Done action. An empty box starts no search but still consumes the
     * action; other actions return false so default handling applies.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideSoftInput(searchEdit);
            if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                search(searchEdit.getText().toString(), 0);
            }
            handled = true;
        }
        return handled;
    }
}
