/*
 * Runs a search screen that turns typed, suggested, history, pasted or shared text into a call to
 * the presenter's parseInput. It then shows either a SmallListFragment2 result list or hands a
 * parsed video to MainActivity2. The presenter answers through the KeywordPlayerView callbacks
 * showSuggestions, showSearching, showSearchResult and showParsedVideo. Those callbacks, initView
 * and the back and cancel handlers all share searchState, searchWord, searchResult and
 * showingResult, which restoreState fills from the saved state or the arguments. Search history
 * lives in historyList: initData loads it from the SPUtils key "history_key" and onDestroyView
 * writes at most ten entries back.
 */
package com.ralrilor.app.ivideo.ui.fragment.search;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import app.cache.config.DownloadConfig;
import app.download.task.Analytics;
import app.data.model.VideoDetail;
import app.data.model.dto.FeedPageResponse;
import app.cache.record.FileRecord;
import app.ui.adapter.SearchSuggestionAdapter;
import app.ui.listener.search.SearchTextWatcher;
import app.player.presenter.impl.TextParsePresenter;
import app.player.view.KeywordPlayerView;
import app.media.util.VideoRepository;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.MainActivity2;
import com.ralrilor.app.ivideo.ui.base.BaseActivity;
import com.ralrilor.app.ivideo.ui.base.BaseFragment;
import com.ralrilor.app.ivideo.ui.base.BaseMvpFragement;
import com.ralrilor.app.ivideo.ui.custom.CustomEditText;
import com.ralrilor.app.ivideo.ui.custom.FlowLayout;
import com.ralrilor.app.ivideo.ui.fragment.download.DownloadFragment;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchFragment2 extends BaseMvpFragement<KeywordPlayerView, TextParsePresenter<KeywordPlayerView>> implements KeywordPlayerView, View.OnClickListener {

    public static final String TAG = SearchFragment2.class.getSimpleName();

    /**
     * Sent as "from" with the search_ui_open event. showResult sets it to "result" and
     * showParsedVideo sets it to "video", and the back button logs a return event only for "video"
     * or "channel".
     */
    public String fromSource;

    /**
     * Filled from the arguments in restoreState. Only the value 2, together with a non-empty
     * searchWord, makes initData start a search by itself.
     */
    public int transferType = 0;
    private static final String keyTransferType = "keyTransferType";
    private static final String keyShareWord = "keyShareWord";

    /**
     * Last successful feed response, kept so initView can rebuild the result list without a new
     * request. showSearchResult sets it to null on failure.
     */
    public FeedPageResponse searchResult;

    //当前的搜索字符串
    public String searchWord;
    //是否在展示搜索的结果
    public boolean showingResult;
    /**
     * Keys written in onSaveInstanceState and read back in restoreState; the word key holds the
     * edit box text.
     */
    private static final String keySaveSearchWord = "keySaveSearchWord";
    private static final String keySaveCurrentState = "keySaveCurrentState";
    //UI相关
    private static final String STATE_SHOW_SUGGESTION = "STATE_SHOW_SUGGESTION";
    private static final String STATE_SHOW_RESULT = "STATE_SHOW_RESULT";
    private static final String STATE_BLANK_PAGE = "STATE_BLANK_PAGE";

    /**
     * Holds one of the three STATE_ constants; restoreState starts it at STATE_BLANK_PAGE before
     * any saved value overrides it.
     */
    public String searchState;
    public RecyclerView suggestionList;
    public SearchSuggestionAdapter suggestionAdapter;
    /**
     * Created empty in restoreState; initView shows it only when it has at least one entry.
     */
    public List<String> suggestions;

    public LinearLayout lltNetworkError;
    /**
     * Each entry ends with a comma, so joining entries gives back the stored string. For example,
     * "cat," and "dog," join to "cat,dog,", and split(",") drops the trailing empty piece to give
     * cat and dog.
     */
    public List<String> historyList = new ArrayList<>();
    public TextView tvRetry;

    public RelativeLayout lltHotWords;
    public FlowLayout hotwordsFlowlayout;
    public TextView tvSearchCancel;
    public TextView tvTitle;
    public ImageView ivWhiteDownload;
    public TextView tv_download_count;
    public LinearLayout fl_loading;
    public ImageView clear;
    public TextView tv_search;
    public ImageView iv2;
    public ImageView ivBack;
    public CustomEditText searchEditText;
    public ImageView ivSearch;
    public ImageView ivDelete;


    /**
     * Builds one tappable chip per stored history word, then starts a search automatically for a
     * shared word.
     */
    @Override
    public void initData() {
        // Chip spacing, horizontal padding and vertical padding, read from dimension resources in
        // pixels.
        int hotwords_dap =  (int) getResources().getDimension(R.dimen.base12dp);
        int hotwords_padx = (int) getResources().getDimension(R.dimen.base20dp);
        int hotwords_pady = (int) getResources().getDimension(R.dimen.base10dp);
        // Without stored history the clear button, label and chip area keep their layout state and
        // no chips are built.
        if(!TextUtils.isEmpty(SPUtils.getInstance().getString("history_key", ""))){

            clear.setVisibility(View.VISIBLE);
            tv_search.setVisibility(View.VISIBLE);
            hotwordsFlowlayout.setVisibility(View.VISIBLE);
            // Clearing only empties the in-memory list and hides the block. onDestroyView then
            // writes the empty list over "history_key", so the clear becomes permanent when the
            // view is destroyed.
            clear.setOnClickListener(view -> {
                historyList.clear();
                clear.setVisibility(View.INVISIBLE);
                tv_search.setVisibility(View.INVISIBLE);
                hotwordsFlowlayout.setVisibility(View.INVISIBLE);
            });

            // Existing chips are removed first so that calling initData again does not duplicate
            // them.
            hotwordsFlowlayout.removeAllViews();
            String hotwordstr = SPUtils.getInstance().getString("history_key");
            String[] hotwords = hotwordstr.split(",");
            // The list is rebuilt from the stored string so that it matches the chips one to one.
            historyList.clear();
            for (int i = 0; i < hotwords.length; i++) {
                final TextView view = new TextView(getContext());
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                        ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0,0, hotwords_dap, hotwords_dap);
                view.setMaxLines(1);
                view.setTextSize(12);
                view.setBackground(getResources().getDrawable(R.drawable.new_hotwords_bg));
                view.setTextColor(Color.BLACK);
                view.setPadding(hotwords_padx, hotwords_pady, hotwords_padx, hotwords_pady );
                view.setText(hotwords[i]);
                view.setLayoutParams(layoutParams);
                // Tapping a chip puts the word in the box, moves the cursor to its end and
                // searches with type 2.
                view.setOnClickListener(v -> {
                    searchEditText.setText(view.getText());
                    searchEditText.setSelection(view.getText() == null ? 0 : view.getText().length());
                    search(view.getText().toString(), 2);
                    Analytics.logSearchKeyword(getContext(), "history", view.getText().toString());
                });
                // A long press only copies the word into the box without searching; returning true
                // keeps the click listener from also firing.
                view.setOnLongClickListener(v -> {
                    searchEditText.setText(view.getText());
                    searchEditText.setSelection(view.getText() == null ? 0 : view.getText().length());
                    Analytics.logEvent(getContext(), "search_ui_copy_suggestion");
                    return true;
                });
                hotwordsFlowlayout.addView(view);
                // The comma is added back so entries keep the format used by showSearching and
                // onDestroyView.
                historyList.add(hotwords[i] + ",");
            }
        }

        // A shared word (transferType 2) is searched with type 5. Nothing happens if the edit box
        // has not been bound yet.
        if (transferType == 2 && !TextUtils.isEmpty(searchWord)) {
            if (searchEditText != null) {
                searchEditText.setText(searchWord);
                searchEditText.setSelection(searchWord.length());
                search(searchWord, 5);
            }
        }
    }

//解析 joson字符串
    @Override
    public void showSuggestions(List<String> suggests, boolean isSuccess) {
        // Suggestions are applied only while the edit box has focus, so a late response after the
        // user has left the box is dropped.
        if (isSuccess && searchEditText != null && searchEditText.hasFocus()) {
            List<String> mSuggest = new ArrayList<>();
            // Empty suggestions are skipped. Each remaining one has its backslash escapes undone
            // before display.
            for (int j = 0; j < suggests.size(); j++) {
                if (!TextUtils.isEmpty(suggests.get(j))) {
                    String str = suggests.get(j);
                    int len = str.length();
                    int i = 0;
                    StringBuffer src = new StringBuffer(len);
                    try {
                    while (i < len) {
                        char c = str.charAt(i++);
                        if (c == '\\') {
                            c = str.charAt(i++);
                            if (c == 'u') {
                                c = 0;
                                for (int b = 0; b < 4; b++) {
                                    char ch = str.charAt(i++);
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
                                        case '9': {
                                            c = (char) ((c << 4) + ch - '0');
                                            break;
                                        }
                                        case 'a':
                                        case 'b':
                                        case 'c':
                                        case 'd':
                                        case 'e':
                                        case 'f': {
                                            c = (char) ((c << 4) + 10 + ch - 'a');
                                            break;
                                        }
                                        case 'A':
                                        case 'B':
                                        case 'C':
                                        case 'D':
                                        case 'E':
                                        case 'F': {
                                            c = (char) ((c << 4) + 10 + ch - 'A');
                                            break;
                                        }
                                        default: {
                                            // A non-hex digit ends the decoding of this
                                            // suggestion; the catch below then keeps the raw text.
                                            throw new IllegalArgumentException(
                                                    "Malformed   \\uxxxx   encoding.");
                                        }
                                    }
                                }
                                src.append(c);
                            } else {
                                if (c == 't') {
                                    c = '\t';
                                } else if (c == 'r') {
                                    c = '\r';
                                } else if (c == 'n') {
                                    c = '\n';
                                } else if (c == 'f') {
                                    c = '\f';
                                }
                                src.append(c);
                            }
                        } else {
                            src.append(c);
                        }
                    }
                    } catch (RuntimeException e) {
                        src = new StringBuffer(str);
                    }
                    String s = src.toString();
                    mSuggest.add(s);
                }
            }
            suggestionList.setVisibility(View.VISIBLE);
            // The current box text is passed along with the words, so the adapter gets both the
            // list and what was typed.
            suggestionAdapter.setWords(mSuggest, searchEditText.getText().toString());
            searchState = STATE_SHOW_SUGGESTION;
        }
    }


    /**
     * Always reports false, whatever the superclass call does.
     */
    @Override
    public boolean isToggled() {
        super.isToggled();
        return false;
    }

    /**
     * Binds the views and wires the listeners, then redraws whichever state restoreState left in
     * searchState.
     */
    @Override
    public void initView(View view) {
        RelativeLayout rlSearchHeader = (RelativeLayout) view.findViewById(R.id.search_root);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        clear = (ImageView) view.findViewById(R.id.iv_clear);
        fl_loading = (LinearLayout) view.findViewById(R.id.fl_loading);
        iv1 = (ImageView) view.findViewById(R.id.iv1);
        iv2 = (ImageView) view.findViewById(R.id.iv2);
        iv3 = (ImageView) view.findViewById(R.id.iv3);
        iv4 = (ImageView) view.findViewById(R.id.iv4);
        FrameLayout fl_search_data = (FrameLayout) view.findViewById(R.id.fl_search_data);
        hotwordsFlowlayout = (FlowLayout) view.findViewById(R.id.fl_hotwords);
        suggestionList = (RecyclerView) view.findViewById(R.id.rv_search);
        suggestionList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created only once, so its listener and words carry over when the view is
        // rebuilt.
        if (suggestionAdapter == null) {
            suggestionAdapter = new SearchSuggestionAdapter(getContext());
        }
        suggestionList.setAdapter(suggestionAdapter);
        ivBack = (ImageView) view.findViewById(R.id.iv_back_main);
        searchEditText = (CustomEditText) view.findViewById(R.id.edit_url);
        ivSearch = (ImageView) view.findViewById(R.id.iv_search);
        ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        lltHotWords = (RelativeLayout) view.findViewById(R.id.ll_hot_words);
        lltNetworkError = (LinearLayout) view.findViewById(R.id.ll_network_error);
        tvRetry = (TextView) view.findViewById(R.id.tv_retry);
        tvSearchCancel = (TextView) view.findViewById(R.id.tv_search_cancel);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        ivWhiteDownload = (ImageView) view.findViewById(R.id.iv_white_download);
        tv_download_count = (TextView) view.findViewById(R.id.download_count);
        rlPastUrl = (RelativeLayout) view.findViewById(R.id.rl_paste);
        tvPastUrl = (TextView) view.findViewById(R.id.tv_paste);
        setImageViews(iv1, iv2, iv3, iv4);


        ivSearch.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        tvSearchCancel.setOnClickListener(this);
        ivWhiteDownload.setOnClickListener(this);
        rlPastUrl.setOnClickListener(this);


        // The keyboard Done action hides the keyboard and searches with type 0 when the box is not
        // empty. It is consumed either way, and other actions are left to the default handling.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideSoftInput(searchEditText);
                if (searchEditText.getText() != null && !TextUtils.isEmpty(searchEditText.getText().toString())) {
                    search(searchEditText.getText().toString(), 0);
                }
                return true;
            }
            return false;
        });

        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
        // Picking a suggestion fills the box, moves the cursor to the end and searches with type
        // 1.
        suggestionAdapter.listener = (word, position) -> {
            searchEditText.setText(word);
            searchEditText.setSelection(word == null ? 0 : word.length());
            search(word, 1);
            Analytics.logSearchKeyword(getContext(), "suggestion", word);
        };

        // Retry disables itself before searching with type 4. showResult, showParsedVideo and
        // showSearchResult make it clickable again, so repeated taps cannot queue extra requests.
        tvRetry.setOnClickListener(v -> {
            Editable text = searchEditText.getText();
            if (text != null && !TextUtils.isEmpty(text.toString())) {
                tvRetry.setClickable(false);
                search(text.toString(), 4);
            }
        });

        // For results there are three ways back. An existing list fragment is re-added with the
        // cached data; a cached response with no fragment is rebuilt by showResult; a word alone
        // is searched again with the loading view shown.
        if (TextUtils.equals(searchState, STATE_SHOW_RESULT)) {
            hideResultViews();
            if (resultFragment != null && searchResult != null && !TextUtils.isEmpty(searchWord)) {
                resultFragment.setData(searchResult.data, searchWord);
                tvTitle.setText(searchWord);
                addChildFragment(R.id.fl_search_data, resultFragment, SmallListFragment2.TAG);
            } else if (resultFragment == null && searchResult != null && !TextUtils.isEmpty(searchWord)) {
                tvTitle.setText(searchWord);
                showResult(searchResult, searchWord);
            } else if (!TextUtils.isEmpty(searchWord)) {
                tvTitle.setText(searchWord);
                fl_loading.setVisibility(View.VISIBLE);
                startAnimator();
                presenter.parseInput(searchWord);
            }
        } else if (TextUtils.equals(searchState, STATE_SHOW_SUGGESTION)) {
            if (suggestions != null && suggestions.size() > 0) {
                suggestionList.setVisibility(View.VISIBLE);
                suggestionAdapter.setWords(suggestions, searchEditText.getText().toString());
            }
        } else if (TextUtils.equals(searchState, STATE_BLANK_PAGE)) {
            searchEditText.requestFocus();
           KeyboardUtils.showSoftInput(searchEditText);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // searchState and the edit box text are read back by restoreState. The saved text is what
        // was typed, not necessarily the last searched word.
        outState.putInt("keySaveFragmentAddType", addType);
        outState.putString(keySaveCurrentState, searchState);
        if (searchEditText != null && searchEditText.getText() != null) {
            outState.putString(keySaveSearchWord, searchEditText.getText().toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the keyboard when leaving the screen, but only if it is showing.
        if (getActivity() != null && KeyboardUtils.isSoftInputVisible(getActivity())) {
            KeyboardUtils.hideSoftInput(getActivity());
        }
    }

    public static SearchFragment2 newInstance(int transferType, String shareWord) {
        SearchFragment2 fragment = new SearchFragment2();
        Bundle args = new Bundle();
        // Both keys are read back in restoreState. Only transferType 2 with a non-empty word
        // triggers a search in initData.
        args.putInt(keyTransferType, transferType);
        args.putString(keyShareWord, shareWord);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Current result list child. showResult replaces it, and initView re-adds it when searchState
     * says results are showing.
     */
    public SmallListFragment2 resultFragment;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Switches the header to edit mode. The delete button and suggestions appear only when
            // the box has text, and the history block follows whether historyList is empty.
            case R.id.iv_search:
                setViewState(0);
                if (searchEditText.getText() != null && searchEditText.getText().length() > 0) {
                    ivDelete.setVisibility(View.VISIBLE);
                    suggestionList.setVisibility(View.VISIBLE);
                }
                lltHotWords.setVisibility(View.VISIBLE);
                if(historyList.size()==0){
                    clear.setVisibility(View.INVISIBLE);
                    tv_search.setVisibility(View.INVISIBLE);
                    hotwordsFlowlayout.setVisibility(View.INVISIBLE);
                }else {
                    clear.setVisibility(View.VISIBLE);
                    tv_search.setVisibility(View.VISIBLE);
                    hotwordsFlowlayout.setVisibility(View.VISIBLE);
                }
                KeyboardUtils.showSoftInput(searchEditText);
                Bundle bundle = new Bundle();
                bundle.putString("from",fromSource);
                Analytics.logEvent(Utils.getApp(),"search_ui_open",bundle);
                break;
            case R.id.iv_back_main://回退点击事件 取消点击事件
                // With results already shown, back first closes an open suggestion list and
                // returns to STATE_SHOW_RESULT. It leaves the screen only from the result or blank
                // state, or right away when no result has been shown yet.
                if (showingResult) {
                    if (TextUtils.equals(searchState, STATE_SHOW_SUGGESTION)) {
                        suggestionAdapter.clearWords();
                        suggestionList.setVisibility(View.GONE);
                        searchState = STATE_SHOW_RESULT;
                    } else if (TextUtils.equals(searchState, STATE_SHOW_RESULT) || TextUtils.equals(searchState, STATE_BLANK_PAGE)) {
                        popFragment();
                    }
                } else {
                    popFragment();
                }

                // The return event is logged after either branch, based on where the screen was
                // opened from.
                if ("video".equals(fromSource)) {
                    Analytics.logEvent(Utils.getApp(), "video_detail_return");

                } else if ("channel".equals(fromSource)) {
                    Analytics.logEvent(Utils.getApp(), "channel_detail_return");
                }
                break;
            case R.id.iv_delete:
                if (searchEditText != null) {
                    searchEditText.setText("");
                }
                break;
            // Cancel leaves the screen before any result exists; afterwards it only goes back to
            // the result header.
            case R.id.tv_search_cancel:
                if (!showingResult) {
                    popFragment();
                } else {
                    hideResultViews();
                }
                break;
            case R.id.iv_white_download:
                // Opens the downloads screen in the activity's container, but only when the host
                // is a BaseActivity.
                if (getActivity() instanceof BaseActivity){
                    addChildFragmentSlide(((BaseActivity) getActivity()).getContainerId(), DownloadFragment.newInstance(4), DownloadFragment.TAG);
                }
                break;
            case R.id.rl_paste:
                // Pasted text is searched with type 3 and the paste bar is then hidden; an empty
                // bar does nothing.
                if (tvPastUrl == null || TextUtils.isEmpty(tvPastUrl.getText())) {
                    return;
                }
                search(tvPastUrl.getText().toString(), 3);
                rlPastUrl.setVisibility(View.GONE);
                Analytics.logEvent(Utils.getApp(), "click_paste_url");
                break;
        }
    }


    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public TextParsePresenter<KeywordPlayerView> createPresenter() {
        return new TextParsePresenter<>();
    }

    public String getCurrentState() {
        return searchState;
    }




    //展示datas搜索结果
    public final void showResult(FeedPageResponse datas, String lastSearchWord) {
        cancelAnimator();
        tvRetry.setClickable(true);
        fl_loading.setVisibility(View.INVISIBLE);
        searchResult = datas;
        // Every attached SmallListFragment2 is removed first so that only one result list is
        // attached in fl_search_data.
        List<Fragment> listFragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : listFragments) {
            if (fragment instanceof SmallListFragment2) {
                removeFragment((BaseFragment) fragment);
            }
        }
        resultFragment = new SmallListFragment2();
        resultFragment.setData(datas.data, lastSearchWord);
        addChildFragment(R.id.fl_search_data, resultFragment, SmallListFragment2.TAG);

        fromSource = "result";
        searchState = STATE_SHOW_RESULT;
        showingResult = true;

        searchWord = lastSearchWord;
    }

    /**
     * Hides the delete button, history block and suggestions, then switches the header to result
     * mode through setViewState(1).
     */
    public final void hideResultViews() {
        ivDelete.setVisibility(View.INVISIBLE);
        lltHotWords.setVisibility(View.INVISIBLE);
        suggestionList.setVisibility(View.GONE);
        setViewState(1);
    }

    // restores the state and search word from the saved state, or reads the transfer type and shared word from the arguments
    @Override
    public void restoreState(Bundle savedInstanceState, Bundle arguments) {
        super.restoreState(savedInstanceState, arguments);
        suggestions = new ArrayList<>();
        // Defaults that hold when no saved state or arguments supply values.
        searchState = STATE_BLANK_PAGE;
        String word;
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(keySaveCurrentState)) {
                String state = savedInstanceState.getString(keySaveCurrentState);
                if (state != null) {
                    searchState = state;
                }
            }
            // When the saved state has no word key, searchWord keeps the value the field already
            // had.
            if (!savedInstanceState.containsKey(keySaveSearchWord)) {
                return;
            }
            word = savedInstanceState.getString(keySaveSearchWord);
        } else {
            if (arguments == null) {
                return;
            }
            // Arguments are read only when there is no saved state, so a restored fragment ignores
            // its original transfer type.
            if (arguments.containsKey(keyTransferType)) {
                transferType = arguments.getInt(keyTransferType);
            }
            if (!arguments.containsKey(keyShareWord)) {
                return;
            }
            word = arguments.getString(keyShareWord);
        }
        searchWord = word;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    /**
     * Mode 0 shows the edit box and cancel button and hides the title bar controls. Mode 1 does
     * the opposite and hides the keyboard. Any other value changes nothing.
     */
    public void setViewState(int type) {
        switch (type) {
            case 0: //显示搜索输入框
                searchEditText.setVisibility(View.VISIBLE);
                tvSearchCancel.setVisibility(View.VISIBLE);
                ivBack.setVisibility(View.GONE);
                ivSearch.setVisibility(View.GONE);
                tvTitle.setVisibility(View.GONE);
                ivWhiteDownload.setVisibility(View.GONE);
                tv_download_count.setVisibility(View.GONE);
                break;
            case 1: //显示正常结果的界面
                KeyboardUtils.hideSoftInput(searchEditText);
                searchEditText.setVisibility(View.GONE);
                tvSearchCancel.setVisibility(View.GONE);
                ivDelete.setVisibility(View.INVISIBLE);
                ivBack.setVisibility(View.VISIBLE);
                ivSearch.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                ivWhiteDownload.setVisibility(View.VISIBLE);
                // The badge shows the number of unfinished downloads; for example, three
                // unfinished videos show "3". With none it is hidden but still takes space.
                List<VideoInfo> unfinishedVideos = VideoRepository.getUnfinishedVideos();
                if (unfinishedVideos.size() > 0) {
                    tv_download_count.setVisibility(View.VISIBLE);
                    tv_download_count.setText(String.valueOf(unfinishedVideos.size()));

                } else {
                    tv_download_count.setVisibility(View.INVISIBLE);
                }

                break;
            default:
                break;
        }
    }

    //展示解析出来的视频
    @Override
    public void showParsedVideo(String searchWord, VideoInfo videoInfo, List<VideoDetail.VideoFormat> formats, List<VideoDetail.VideoFormat> formatsfiiter, boolean isSuccess) {
        cancelAnimator();
        if (isSuccess) {
            tvRetry.setClickable(true);
            fl_loading.setVisibility(View.INVISIBLE);
            fromSource = "video";
            searchState = STATE_BLANK_PAGE;
            if (getActivity() instanceof MainActivity2) {
                ((MainActivity2) getActivity()).showDetail(videoInfo);
            }
            setViewState(0);
        } else {
            tvRetry.setClickable(true);
            fl_loading.setVisibility(View.INVISIBLE);
            lltNetworkError.setVisibility(View.VISIBLE);
        }
        this.searchWord = searchWord;
    }
    //展示搜索结果
    @Override
    public void showSearchResult(FeedPageResponse datas, String searchWord, boolean isSuccess) {
        cancelAnimator();
        if (isSuccess) {
            showResult(datas, searchWord);
        } else {
            searchResult = null;
            tvRetry.setClickable(true);
            fl_loading.setVisibility(View.INVISIBLE);
            lltNetworkError.setVisibility(View.VISIBLE);
        }

    }


    /**
     * The type only goes to analytics: 0 keyboard Done, 1 suggestion, 2 history, 3 paste, 4 retry,
     * 5 shared word. The title and analytics get the raw text, and only the presenter gets the
     * unwrapped word.
     */
    public void search(String searchWord, int type) {
        tvTitle.setText(searchWord);
        lltHotWords.setVisibility(View.INVISIBLE);
        this.suggestionList.setVisibility(View.INVISIBLE);
        lltNetworkError.setVisibility(View.INVISIBLE);
        KeyboardUtils.hideSoftInput(searchEditText);
        ivDelete.setVisibility(View.INVISIBLE);
        setViewState(1);
        Analytics.logSearch(Utils.getApp(), searchWord, type);
        fl_loading.setVisibility(View.VISIBLE);
        try {
            // Text that contains DownloadConfig.onlineDownloadUrl and is longer than it is
            // replaced by the URL-decoded part after the first "=". For example, "...?v=a%2Fb"
            // becomes "a/b". With no "=", indexOf gives -1 and the whole text is decoded.
            if (searchWord.contains(DownloadConfig.onlineDownloadUrl)) {
                int index = searchWord.indexOf("=");
                if (searchWord.length() > DownloadConfig.onlineDownloadUrl.length()) {
                    searchWord = URLDecoder.decode(searchWord.substring(index + 1));
                }
            }
        } catch (Exception e) {

        }
        startAnimator();
        presenter.parseInput(searchWord);
    }




    @Override
    public void showSearching(String searchString) {
        if (!historyList.contains(searchString + ",")) {
            historyList.add(0, searchString + ",");
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the first ten entries are saved. Since new words go to the front, the oldest ones
        // drop off; for example, eleven entries keep the ten most recent.
        StringBuffer buffer=new StringBuffer();
        for (int i = 0; i < historyList.size() && i<10; i++) {
        buffer.append(historyList.get(i));
        }

        SPUtils.getInstance().put("history_key",buffer.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // DownloadConfig.tempPath is shown once in the paste bar and then set to null, so the bar
        // does not come back on the next resume.
        if(!TextUtils.isEmpty(DownloadConfig.tempPath)){
            rlPastUrl.setVisibility(View.VISIBLE);
            tvPastUrl.setText(DownloadConfig.tempPath);
            DownloadConfig.tempPath=null;
        }else {
            rlPastUrl.setVisibility(View.GONE);
        }
    }

    /**
     * Each FileRecord event reloads the unfinished list on an io thread and updates the badge on
     * the main thread. The detach and removal check runs again after the load, because the
     * fragment may have gone away in the meantime.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadCount(FileRecord info) {
        if (isDetached() || isRemoving()) return;
        Flowable.create(emitter -> {
                emitter.onNext(VideoRepository.getUnfinishedVideos());
                emitter.onComplete();
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSubscriber<Object>() {

                       @Override
                       public void onNext(Object value) {
                           List result=(List) value;
                           if (isDetached() || isRemoving()) return;
                           if (!result.isEmpty()){
                               // A non-empty count is made visible only while the edit box is
                               // hidden, which is the result header mode, but its text is always
                               // updated.
                               if (searchEditText != null && searchEditText.getVisibility() != View.VISIBLE) {
                                   tv_download_count.setVisibility(View.VISIBLE);
                               }
                               tv_download_count.setText(String.valueOf(result.size()));
                           }else {
                               tv_download_count.setVisibility(View.INVISIBLE);
                           }
                        }
                    @Override
                    public void onError(Throwable throwable) {
                    }
                    @Override
                    public void onComplete() {

                    }


        });
    }


    /**
     * Paste bar and its text, filled in onResume from DownloadConfig.tempPath and used by the
     * rl_paste click.
     */
    public RelativeLayout rlPastUrl;
    public TextView tvPastUrl;
    /**
     * Bound in initView and passed with iv2 to setImageViews.
     */
    public ImageView iv1;
    public ImageView iv3;
    public ImageView iv4;
}
