/*
 * Runs the search screen: a text field that takes either search words or a pasted link, chips for
 * past queries, and a container where result, video-detail and channel fragments are swapped in. A
 * query from the keyboard action, the paste bar or the launching intent goes into search, which
 * shows a pulsing loading row and then either parses a link through DataLoader.parseRemoteUrl into
 * a DetailFragment or runs DataLoader.search into a SmallListFragment. setSearchMode switches the
 * header between input and title layouts, while showFragment, the back key and the back icon share
 * one fragment back stack. Query history lives in historyWords, loaded from SPUtils in onCreate
 * and written back, capped at ten, in onDestroy. EventBus download events refresh the download
 * badge and raise finish or failure notifications.
 */
package com.ralrilor.app.ivideo.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.NetworkUtils;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.constant.PermissionConstants;
import app.parse.core.remote.loader.DataLoader;
import app.cache.config.DownloadConfig;
import app.cache.network.listener.ActionListener;
import app.cache.network.listener.DetailListener;
import app.download.task.Analytics;
import app.data.model.VideoDetail;
import app.data.model.dto.FeedPageResponse;
import app.data.model.dto.VideoItem;
import app.cache.record.FileRecord;
import app.media.util.FloatingVideoManager;
import app.media.util.VideoRepository;
import app.ui.adapter.SearchSuggestionAdapter;
import app.dialog.DialogHelper;
import app.video.core.base.ui.listener.ClearHistoryListener;
import app.video.core.base.ui.listener.HotwordClickListener;
import app.video.core.base.ui.listener.HotwordLongClickListener;
import app.video.core.base.ui.listener.RetryClickListener;
import app.video.core.base.ui.listener.SearchTextWatcher;
import app.video.core.base.ui.listener.SuggestionSelectListener;

import com.blankj.utilcode.util.PermissionUtils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.custom.CustomEditText;
import com.ralrilor.app.ivideo.ui.custom.FlowLayout;
import com.ralrilor.app.ivideo.ui.fragment.DetailFragment;
import com.ralrilor.app.ivideo.ui.fragment.MasterFragment;
import com.ralrilor.app.ivideo.ui.fragment.SmallListFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    public RelativeLayout rootLayout;
    public TextView searchLabel;
    public ImageView clearIcon;
    public LinearLayout loadingLayout;
    public ImageView loadingIcon1;
    public ImageView loadingIcon2;
    public ImageView loadingIcon3;
    public ImageView loadingIcon4;

    public FlowLayout hotwordsLayout;

    public RecyclerView searchResultList;
    public SearchSuggestionAdapter historyAdapter;

    public TextView titleView;

    public ImageView backIcon;
    public ImageView searchIcon;
    public ImageView downloadIcon;
    public TextView downloadCount;
    public CustomEditText urlEditText;
    public ImageView deleteIcon;
    public RelativeLayout hotWordsLayout;
    public LinearLayout networkErrorLayout;
    public TextView retryButton;
    public TextView cancelButton;
    public RelativeLayout pasteLayout;
    public TextView pasteText;
    /**
     * Becomes true after the first showFragment call and is never reset in this class, so only the
     * very first fragment is added without a back-stack entry.
     */
    public boolean fragmentShown;

    /**
     * Set only in onCreate when no saved history string exists; the search icon handler reads it
     * to hide the history header and chips.
     */
    public boolean historyEmpty;
    /**
     * Each entry keeps a trailing comma, e.g. "cats,", so onDestroy can join entries by plain
     * concatenation and onCreate can split the stored string on commas; newly searched words are
     * inserted at index 0.
     */
    public List<String> historyWords = new ArrayList<>();
    /**
     * Built by the first search and left running with infinite repeats; later searches only make
     * loadingLayout visible again. Cancelled in onDestroy.
     */
    public AnimatorSet loadingAnimator;
    /**
     * True once any search, detail or channel page has been shown; the cancel button then returns
     * to title mode instead of finishing the activity.
     */
    public boolean searchStarted;
    /**
     * Holds "video", "channel", "result" or "failed" according to the last page shown; back
     * handling logs a return event only for "video" and "channel", and the search icon sends it as
     * the "from" value.
     */
    public String lastPageType;
    /**
     * Read by DownloadPermissionCallback when storage permission is granted and passed to
     * Analytics.startDownload together with secondaryFormats.
     */
    public List<VideoDetail.VideoFormat> formats;
    public List<VideoDetail.VideoFormat> secondaryFormats;

    /**
     * Filled from FileRecord.size when a download event with status 1 arrives, then sent as
     * "key_video_id" when the snackbar play view is clicked; stays 0 until such an event.
     */
    public long lastVideoId;

    /**
     * Checks run in order: no connection, empty pageUrl, then the YouTube test; a link that passes
     * the first two but fails Analytics.isYoutubeUrl gets the bad_url toast. Only the YouTube
     * branch returns without a toast.
     */
    public void handleDownloadClick(VideoInfo videoInfo) {
        Analytics.logEvent(this, "click_download");
        int messageId;
        if (!NetworkUtils.isConnected()) {
            messageId = R.string.bad_network_tip;
        } else if (TextUtils.isEmpty(videoInfo.pageUrl)) {
            messageId = R.string.download_input_not_empty;
        } else if (Analytics.isYoutubeUrl(videoInfo.pageUrl)) {
            // When NetworkUtils.isWifiConnected() is false, the user must first confirm a dialog, and only its tv_know
            // button continues to the permission request.
            boolean granted = NetworkUtils.isWifiConnected();
            if (!granted) {
                //show judge dialog
                final DialogHelper dialogHelper = new DialogHelper(this);
                dialogHelper.cancelable = true;
                dialogHelper.cancelOnTouchOutside = true;
                dialogHelper.setLayout(R.layout.copyright_youtube2);
                TextView tvDialogTitle = (TextView) dialogHelper.findView(R.id.tv_describe_dialog);
                TextView tvKnow = (TextView) dialogHelper.findView(R.id.tv_know);
                tvDialogTitle.setText(getResources().getString(R.string.judge_wifi_desc));
                tvKnow.setText(getResources().getString(R.string.ok));
                dialogHelper.create();
                dialogHelper.setOnClickListener3(R.id.tv_know, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownloadRequest(SearchActivity.this, videoInfo);
                        dialogHelper.dismiss();
                    }
                });

                dialogHelper.setOnClickListener3(R.id.tv_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogHelper.dismiss();
                    }
                });
                dialogHelper.show();
            } else {
                requestDownloadPermission(videoInfo);
            }
            return;
        } else {
            messageId = R.string.bad_url;
        }
        ToastUtils.showLong(messageId);
    }

    /**
     * The first fragment is added with no back-stack entry; each later one replaces it and pushes
     * an entry, so popping the whole stack returns to that first page. commitAllowingStateLoss
     * lets the commit run even from a network callback after state was saved, at the cost that the
     * transaction can be lost if the activity is later restored.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!fragmentShown) {
            ft.add(R.id.fl_search_data, fragment);
        } else {
            ft.addToBackStack((String) null);
            ft.replace(R.id.fl_search_data, fragment, null);
        }
        ft.show(fragment);
        ft.commitAllowingStateLoss();
        fragmentShown = true;
    }


    /**
     * The outcome arrives later in DownloadPermissionCallback, which either starts the download or
     * shows the storage-permission toast.
     */
    public final void requestDownloadPermission(VideoInfo videoInfo) {
        String[] permissions = {PermissionConstants.STORAGE};
        PermissionUtils permissionUtils = PermissionUtils.permission(permissions);
        permissionUtils.callback(new DownloadPermissionCallback(this, videoInfo));
        permissionUtils.request();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            boolean needHide = false;
            if (v != null && (v instanceof EditText)) {
                int[] l = {0, 0};
                // The field's rectangle comes from its window position plus its size; the
                // comparisons are strict, so a touch exactly on an edge counts as outside and
                // hides the keyboard.
                v.getLocationInWindow(l);
                int left = l[0],
                        top = l[1],
                        bottom = top + v.getHeight(),
                        right = left + v.getWidth();
                if (ev.getX() > left && ev.getX() < right
                        && ev.getY() > top && ev.getY() < bottom) {
                    // 点击EditText的事件，忽略它。
                } else {
                    needHide = true;
                }
            }
            // needHide can only be true when v is a non-null EditText, so v is safe to dereference
            // here; isDestroyed keeps the call off a torn-down activity.
            if (needHide && !isDestroyed()) {
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        // Resets the shared counter before any search; the search callbacks later set it to 1, 2
        // or 3 depending on the outcome.
        DownloadConfig.videoCount = 0;

        // Paired with the unregister in onDestroy; onDownloadCount receives FileRecord events only
        // while registered.
        EventBus.getDefault().register(this);
        rootLayout = findViewById(R.id.search_root);
        searchLabel = findViewById(R.id.tv_search);
        clearIcon = findViewById(R.id.iv_clear);
        loadingLayout = findViewById(R.id.fl_loading);
        loadingIcon1 = findViewById(R.id.iv1);
        loadingIcon2 = findViewById(R.id.iv2);
        loadingIcon3 = findViewById(R.id.iv3);
        loadingIcon4 = findViewById(R.id.iv4);
        FrameLayout container = findViewById(R.id.fl_search_data);
        hotwordsLayout = findViewById(R.id.fl_hotwords);

        searchResultList = findViewById(R.id.rv_search);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        searchResultList.setLayoutManager(layoutManager);
        historyAdapter = new SearchSuggestionAdapter(this);
        searchResultList.setAdapter(historyAdapter);
        // Row taps in the suggestion list go to SuggestionSelectListener, which is handed this
        // activity.
        historyAdapter.listener = new SuggestionSelectListener(this);


        backIcon = findViewById(R.id.iv_back_main);
        urlEditText = findViewById(R.id.edit_url);
        searchIcon = findViewById(R.id.iv_search);
        deleteIcon = findViewById(R.id.iv_delete);
        hotWordsLayout = findViewById(R.id.ll_hot_words);
        searchIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        SearchTextWatcher watcher = new SearchTextWatcher(this);
        urlEditText.addTextChangedListener(watcher);
        urlEditText.setOnEditorActionListener(this);

        networkErrorLayout = findViewById(R.id.ll_network_error);
        retryButton = findViewById(R.id.tv_retry);
        retryButton.setOnClickListener(new RetryClickListener(this));

        cancelButton = findViewById(R.id.tv_search_cancel);
        cancelButton.setOnClickListener(this);

        titleView = findViewById(R.id.tv_title);

        downloadIcon = findViewById(R.id.iv_white_download);
        downloadCount = findViewById(R.id.download_count);
        downloadIcon.setOnClickListener(this);

        pasteLayout = findViewById(R.id.rl_paste);
        pasteText = findViewById(R.id.tv_paste);
        pasteLayout.setOnClickListener(this);

        //setup hotwords list
        int margin = (int) getResources().getDimension(R.dimen.base12dp);
        final int paddingPx = (int) getResources().getDimension(R.dimen.base20dp);
        int verticalPading = (int) getResources().getDimension(R.dimen.base10dp);
        // The stored value is the comma-joined string written by onDestroy; empty or absent means
        // no chips and historyEmpty is set instead.
        String history = SPUtils.getInstance().getString("history_key", "");
        if (!TextUtils.isEmpty(history)) {
            clearIcon.setVisibility(View.VISIBLE);
            searchLabel.setVisibility(View.VISIBLE);
            hotwordsLayout.setVisibility(View.VISIBLE);
            clearIcon.setOnClickListener(new ClearHistoryListener(this));
            hotwordsLayout.removeAllViews();
            String words = SPUtils.getInstance().getString("history_key");
            // String.split drops trailing empty pieces, so "cats,dogs," yields two chips, "cats"
            // and "dogs".
            String[] finalSplits = words.split(",");

            for (int i = 0; i < finalSplits.length; i++) {
                final TextView hotWord = new TextView(this);
                final ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, margin, margin);
                hotWord.setMaxLines(1);
                hotWord.setTextSize(12.0f);
                hotWord.setBackground(getResources().getDrawable(R.drawable.new_hotwords_bg));
                hotWord.setTextColor(Color.BLACK);
                hotWord.setPadding(paddingPx, verticalPading, paddingPx, verticalPading);
                hotWord.setText(finalSplits[i]);
                hotWord.setLayoutParams(layoutParams);
                hotWord.setOnClickListener(new HotwordClickListener(this, hotWord));
                hotWord.setOnLongClickListener(new HotwordLongClickListener(this, hotWord));
                hotwordsLayout.addView(hotWord);

                // The comma is put back so entries match the format onDestroy writes and the
                // contains check in search.
                historyWords.add(finalSplits[i] + ",");
            }
        } else {
            //no any history
            historyEmpty = true;
        }

        // Runs last because intent handling reads urlEditText and may start a search, which needs
        // every view above to be bound.
        handleIntent(null);
    }

    /**
     * from tells Analytics.logSearch what triggered the query: 0 from the keyboard Done action, 3
     * from the paste bar, 5 from an intent of type 2.
     */
    public void search(String words, int from) {
        searchStarted = true;
        titleView.setText(words);

        hotWordsLayout.setVisibility(View.INVISIBLE);
        searchResultList.setVisibility(View.INVISIBLE);
        networkErrorLayout.setVisibility(View.INVISIBLE);
        KeyboardUtils.hideSoftInput(urlEditText);
        deleteIcon.setVisibility(View.INVISIBLE);
        setSearchMode(1);
        Analytics.logSearch(this, words, from);
        // The four dots share an 800 ms alpha pulse from 1 to 0.3 and back; start delays of 0,
        // 200, 400 and 600 ms make them fade one after another. The set is built once and repeats
        // forever, so later calls skip this block.
        if (loadingAnimator == null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(loadingIcon1, "alpha", 1f, 0.3f, 1f);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(loadingIcon2, "alpha", 1f, 0.3f, 1f);
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(loadingIcon3, "alpha", 1f, 0.3f, 1f);
            ObjectAnimator animator4 = ObjectAnimator.ofFloat(loadingIcon4, "alpha", 1f, 0.3f, 1f);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator2.setRepeatCount(ValueAnimator.INFINITE);
            animator3.setRepeatCount(ValueAnimator.INFINITE);
            animator4.setRepeatCount(ValueAnimator.INFINITE);

            animator2.setStartDelay(200);
            animator3.setStartDelay(400);
            animator4.setStartDelay(600);
            loadingAnimator = new AnimatorSet();
            loadingAnimator.setDuration(800);
            loadingAnimator.playTogether(animator, animator2, animator3, animator4);
            loadingAnimator.start();
        }
        // Shown on every search, whether or not the animator was just created.
        loadingLayout.setVisibility(View.VISIBLE);
        String targetUrl = words;
        try {
            // A link wrapped in the online-download address is unwrapped: everything after the
            // first '=' is URL-decoded, e.g. a tail of a%2Fb becomes a/b. If anything throws,
            // targetUrl keeps the last value assigned before the throw.
            if (words.contains(DownloadConfig.ONLINE_DOWNLOAD_URL) && words.length() > DownloadConfig.ONLINE_DOWNLOAD_URL.length()) {
                targetUrl = words.substring(words.indexOf("=") + 1);
                targetUrl = URLDecoder.decode(targetUrl);
            }
        } catch (Exception e) {
        }
        // Any substring made of a scheme, "://" and following non-whitespace switches to link
        // parsing using only the matched part; text with no such match is treated as search words.
        Pattern urlPattern = Pattern.compile("[a-zA-z]+://[^\\s]*");
        Matcher matcher = urlPattern.matcher(targetUrl);
        if (matcher.find()) {
            final String query = targetUrl;
            // Both callbacks check isFinishing and isDestroyed before touching views, since the
            // reply can arrive after the user has left the screen.
            DataLoader.parseRemoteUrl(matcher.group(), null, "key_parser_pre_play_remote", new ActionListener() {
                @Override
                public void onResult(VideoDetail mediaDescription) {
                    if (!SearchActivity.this.isFinishing() && !isDestroyed()) {
                        // The shared counter ends at 2 after a parsed link, 3 after any failure,
                        // and 1 after a successful words search.
                        DownloadConfig.videoCount = 2;

                        retryButton.setClickable(true);
                        loadingLayout.setVisibility(View.INVISIBLE);


                        VideoInfo videoInfo = new VideoInfo();
                        videoInfo.title = mediaDescription.title;
                        videoInfo.thumbnail = mediaDescription.thumbnail;
                        // pageUrl is the matched link itself, not the whole query, so text around
                        // a pasted link is dropped.
                        videoInfo.pageUrl = matcher.group();
                        videoInfo.duration = mediaDescription.duration;
                        videoInfo.description = mediaDescription.description;
                        videoInfo.channelId = mediaDescription.channelId;
                        videoInfo.masterId = mediaDescription.videoId;
                        videoInfo.pubDate = mediaDescription.pubDate;

                        // Only the first format's url becomes the direct URL; with a null or empty
                        // format list, url is left unset.
                        if (mediaDescription.formats != null && mediaDescription.formats.size() > 0 && mediaDescription.formats.get(0) != null) {
                            videoInfo.url = mediaDescription.formats.get(0).url;
                        }
                        videoInfo.downloadCnt = mediaDescription.viewCount;

                        DetailFragment fragment = new DetailFragment();
                        // Mode 2 is used for a page reached from a parsed link; showVideoDetail
                        // and showDetailWithoutReset pass 1.
                        fragment.setVideoInfo(videoInfo, 2);
                        fragment.setFormats(mediaDescription.formats, mediaDescription.m_formats);
                        showFragment(fragment);
                        lastPageType = "video";
                        Analytics.logResult(SearchActivity.this, query, "success", "url");
                    }
                }

                @Override
                public void onStatus(boolean complete, String status, String msg) {
                    // lastPageType and the failure log are updated even if the activity is
                    // finishing; only the view changes are guarded.
                    lastPageType = "failed";
                    if (!SearchActivity.this.isFinishing() && !isDestroyed()) {
                        DownloadConfig.videoCount = 3;

                        retryButton.setClickable(true);
                        loadingLayout.setVisibility(View.INVISIBLE);
                        networkErrorLayout.setVisibility(View.VISIBLE);

                    }
                    Analytics.logResult(SearchActivity.this, query, "failure", "url");
                }
            });
        } else {
            // Words searches are recorded in history, newest first and without duplicates; links
            // never are.
            String history = targetUrl + ",";
            if (!historyWords.contains(history)) {
                historyWords.add(0, history);
            }
            final String query = targetUrl;
            DataLoader.search("", "", targetUrl, new DetailListener() {
                @Override
                public void onError() {
                    lastPageType = "failed";
                    if (!SearchActivity.this.isFinishing() && !isDestroyed()) {
                        DownloadConfig.videoCount = 3;
                        retryButton.setClickable(true);
                        loadingLayout.setVisibility(View.INVISIBLE);
                        networkErrorLayout.setVisibility(View.VISIBLE);
                        Analytics.logResult(SearchActivity.this, query, "failure", "words");
                    }
                }

                @Override
                public void onSuccess(FeedPageResponse response) {
                    // This event is logged even after the activity is gone; the success or failure
                    // result below depends on whether the response holds at least one list item.
                    Analytics.logSearchResult(SearchActivity.this, "search_result_open", query, 1);
                    if (!SearchActivity.this.isFinishing() && !isDestroyed()) {
                        DownloadConfig.videoCount = 1;
                        retryButton.setClickable(true);
                        loadingLayout.setVisibility(View.INVISIBLE);

                        SmallListFragment fragment = new SmallListFragment();
                        fragment.setData(response.data, query);
                        showFragment(fragment);
                        lastPageType = "result";
                        if (response.data != null && response.data.list != null && response.data.list.size() > 0) {
                            Analytics.logResult(SearchActivity.this, query, "success", "words");
                        } else {
                            Analytics.logResult(SearchActivity.this, query, "failure", "words");
                        }
                    }

                }
            });
        }


    }

    /**
     * Static helper so the dialog's anonymous listener can request permission through an explicit
     * activity reference.
     */
    public static void startDownloadRequest(SearchActivity that, VideoInfo videoInfo) {
        that.requestDownloadPermission(videoInfo);
    }

    /**
     * Turns Java-style escapes into characters: a backslash, 'u' and exactly four hex digits of
     * either case become one char; backslash with t, r, n or f becomes the matching control
     * character; any other escaped character is kept as itself. A non-hex digit throws
     * IllegalArgumentException, and a trailing backslash or fewer than four digits runs past the
     * end and throws StringIndexOutOfBoundsException.
     */
    public String unescapeUnicode(String theString) {
        int len = theString.length();
        StringBuffer buffer = new StringBuffer(len);
        int i = 0;
        while (i < len) {
            char aChar = theString.charAt(i++);
            if (aChar == '\\') {
                char aChar2 = theString.charAt(i++);
                if (aChar2 == 'u') {
                    int value = 0;
                    for (int j = 0; j < 4; j++) {
                        aChar2 = theString.charAt(i++);
                        switch (aChar2) {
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
                                // Each digit shifts the total left by four bits, so digits 0, 0,
                                // 4, 1 give 0, 0, 4, then 4*16+1 = 65, which is 'A'; 48 is the
                                // code of '0'.
                                value = (value << 4) + aChar2 - 48;
                                break;
                            default:
                                switch (aChar2) {
                                    case 'A':
                                    case 'B':
                                    case 'C':
                                    case 'D':
                                    case 'E':
                                    case 'F':
                                        // 'A' is 65, so 'A' to 'F' map to 10 to 15; the lowercase
                                        // branch below does the same from 'a', 97.
                                        value = (value << 4) + 10 + (aChar2 - 65);
                                        break;
                                    default:
                                        switch (aChar2) {
                                            case 'a':
                                            case 'b':
                                            case 'c':
                                            case 'd':
                                            case 'e':
                                            case 'f':
                                                value = (value << 4) + 10 + (aChar2 - 97);
                                                break;
                                            default:
                                                throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                                        }
                                }
                        }
                    }
                    // Four hex digits fit in 16 bits, so the cast to char keeps the whole value.
                    buffer.append((char) value);
                } else {
                    if (aChar2 == 't') {
                        aChar2 = '\t';
                    } else if (aChar2 == 'r') {
                        aChar2 = '\r';
                    } else if (aChar2 == 'n') {
                        aChar2 = '\n';
                    } else if (aChar2 == 'f') {
                        aChar2 = '\f';
                    }
                    // An escaped character outside the known set, such as a quote, keeps only that
                    // character and drops the backslash.
                    buffer.append(aChar2);
                }
            } else {
                buffer.append(aChar);
            }
        }
        return buffer.toString();
    }


    /**
     * A null item changes nothing; otherwise the header switches to title mode showing the channel
     * title before the MasterFragment is shown.
     */
    public void showChannel(VideoItem videoItem) {
        if (videoItem == null)
            return;
        searchStarted = true;
        hotWordsLayout.setVisibility(View.INVISIBLE);
        setSearchMode(1);
        titleView.setText(videoItem.title);
        MasterFragment fragment = new MasterFragment();
        fragment.setMasterInfo(videoItem);
        showFragment(fragment);
        lastPageType = "channel";
    }

    /**
     * Unlike showDetailWithoutReset, this also switches the header to title mode, which refreshes
     * the download badge.
     */
    public void showVideoDetail(VideoInfo videoInfo) {
        searchStarted = true;
        hotWordsLayout.setVisibility(View.INVISIBLE);
        setSearchMode(1);
        DetailFragment fragment = new DetailFragment();
        fragment.setVideoInfo(videoInfo, 1);
        showFragment(fragment);
        lastPageType = "video";

    }

    /**
     * Does nothing while titleView is still unbound.
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    // mode 0 shows the search input, mode 1 shows the title bar with the download badge
    public void setSearchMode(int mode) {
        switch (mode) {
            case 0:
                urlEditText.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.GONE);
                searchIcon.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
                downloadCount.setVisibility(View.GONE);
                break;
            case 1:
                // Hiding the keyboard here covers every caller that switches to the title bar.
                KeyboardUtils.hideSoftInput(urlEditText);
                urlEditText.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.INVISIBLE);
                backIcon.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.VISIBLE);
                // The badge shows the download list size and is hidden for zero;
                // updateDownloadCount keeps it current afterwards.
                List<VideoInfo> videoInfoList = VideoRepository.getDownloadList();
                if (videoInfoList.size() > 0) {
                    downloadCount.setVisibility(View.VISIBLE);
                    downloadCount.setText(String.valueOf(videoInfoList.size()));
                } else {
                    downloadCount.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null argument means the launching intent, as onCreate passes; onNewIntent passes the new
     * one. type 0 opens the keyboard, 2 searches the words extra, 3 and 4 show the video or
     * channel held in DownloadConfig; 1, a missing extra (-1) or any other value does nothing.
     */
    public final void handleIntent(Intent intent) {

        if (intent == null) {
            intent = getIntent();
        }
        if (intent != null) {
            int type = intent.getIntExtra("type", -1);
            String words = intent.getStringExtra("words");
            switch (type) {
                case 0:
                    if (urlEditText != null) {
                        // The delay lets the layout attach before KeyboardUtils.showSoftInput is called on the field.
                        urlEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KeyboardUtils.showSoftInput(urlEditText);
                            }
                        }, 200);
                        Bundle bundle = new Bundle();
                        bundle.putString("from", "home");
                        Analytics.logEventWithBundle(this, "search_ui_open", bundle);
                    }
                    break;
                case 1:
                    break;
                case 2:
                    // Empty words do nothing, so an intent of type 2 without words leaves the
                    // screen as it is.
                    if (!TextUtils.isEmpty(words)) {
                        if (urlEditText != null) {
                            urlEditText.setText(words);
                            urlEditText.setSelection(words.length());
                            search(words, 5);
                        }
                    }
                    break;
                case 3:
                    showVideoDetail(DownloadConfig.currentVideo);
                    break;
                case 4:
                    showChannel(DownloadConfig.currentUser);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Leaves the header mode as it is; otherwise the same as showVideoDetail.
     */
    public void showDetailWithoutReset(VideoInfo videoInfo) {
        searchStarted = true;
        hotWordsLayout.setVisibility(View.INVISIBLE);
        DetailFragment fragment = new DetailFragment();
        fragment.setVideoInfo(videoInfo, 1);
        showFragment(fragment);
        lastPageType = "video";
    }

    @Override
    public void onClick(View v) {
        String eventName = "";
        switch (v.getId()) {
            case R.id.iv_back_main: {
                // Pops every back-stack entry at once, back to the first fragment shown, rather
                // than one page at a time; with nothing stacked the activity finishes with its
                // result.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    finishWithResult();
                }

                if ("channel".equals(lastPageType)) {
                    eventName = "channel_detail_return";
                } else if ("video".equals(lastPageType)) {
                    eventName = "video_detail_return";
                } else {
                    // This break and the one after the block both leave the switch; taking this
                    // one just means no event name was set.
                    break;
                }
            }
            break;

            case R.id.iv_delete:
                if (urlEditText != null) {
                    urlEditText.setText("");
                }
                break;
            case R.id.tv_snackbar_play: {
                Intent intent = new Intent(this, VideoPlayActivity.class);
                intent.putExtra("key_video_id", lastVideoId);
                startActivity(intent);
                eventName = "popup_download_complete_open_video";
            }
            break;
            case R.id.iv_white_download: {
                Intent intent = new Intent(this, DownloadActivity.class);
                startActivity(intent);
            }
            break;
            // Reopens the input layout; the suggestion list and delete icon come back only when
            // text is already typed, and the history header follows historyEmpty.
            case R.id.iv_search: {
                setSearchMode(0);
                if (this.urlEditText.getText() != null && this.urlEditText.getText().length() > 0) {
                    this.deleteIcon.setVisibility(View.VISIBLE);
                    this.searchResultList.setVisibility(View.VISIBLE);
                }

                this.hotWordsLayout.setVisibility(View.VISIBLE);

                if (historyEmpty) {
                    clearIcon.setVisibility(View.INVISIBLE);
                    searchLabel.setVisibility(View.INVISIBLE);
                    hotwordsLayout.setVisibility(View.INVISIBLE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                    searchLabel.setVisibility(View.VISIBLE);
                    hotwordsLayout.setVisibility(View.VISIBLE);
                }
                KeyboardUtils.showSoftInput(this.urlEditText);
                Bundle bundle = new Bundle();
                bundle.putString("from", lastPageType);
                Analytics.logEventWithBundle(this, "search_ui_open", bundle);
            }
            break;
            // Before any page has been shown, cancel leaves the screen; afterwards it closes the
            // input layout and returns to the title bar over the current page.
            case R.id.tv_search_cancel:
                if (searchStarted) {
                    deleteIcon.setVisibility(View.INVISIBLE);
                    hotWordsLayout.setVisibility(View.INVISIBLE);
                    searchResultList.setVisibility(View.GONE);
                    setSearchMode(1);
                } else {
                    finishWithResult();
                }
                break;
            // The paste bar text comes from DownloadConfig.tempPath in onResume; the bar is hidden
            // once it has been used.
            case R.id.rl_paste:
                if (pasteText != null && !TextUtils.isEmpty(pasteText.getText())) {
                    search(pasteText.getText().toString(), 3);
                    pasteLayout.setVisibility(View.GONE);
                    eventName = "click_paste_url";
                }
                break;


        }
        if (!eventName.isEmpty()) {
            Analytics.logEvent(this, eventName);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // currentVideo, which handleIntent reads for type 3, is cleared along with currentPath
        // when this screen goes away.
        DownloadConfig.currentVideo = null;
        StringBuffer sb = new StringBuffer();
        int maxSaveCount = 10;
        // Only the first ten entries are saved, which are the newest because new words go to index
        // 0; the entries' own commas form the joined string, e.g. "dogs,cats,".
        for (int i = 0; i < historyWords.size() && i < maxSaveCount; i++) {
            sb.append(historyWords.get(i));
        }

        SPUtils.getInstance().put("history_key", sb.toString());
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
        DownloadConfig.currentPath = null;

    }

    /**
     * Delivered on the main thread so views can be touched directly; ignored once the activity is
     * finishing or destroyed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadCount(final FileRecord fileRecord) {
        if (SearchActivity.this.isFinishing() || isDestroyed()) {
            return;
        }
        updateDownloadCount();
        // Only type 1 records raise a notification, and only while the search input panel is
        // hidden. Status 1 uses the str_downloaded title with the record name and a two-colour
        // gradient, status 2 uses text_download_error with the name or a network-error text and
        // one colour for both ends; other statuses leave title and content empty.
        if (fileRecord.type == 1 && this.hotWordsLayout.getVisibility() != View.VISIBLE) {
            String title = "";
            String content = "";
            if (fileRecord.status == 1) {
                title = getResources().getString(R.string.str_downloaded);
                // The record's size field is what the snackbar play view later sends as the video
                // id.
                lastVideoId = fileRecord.size;
            } else if (fileRecord.status == 2) {
                title = getResources().getString(R.string.text_download_error);
            }
            if (fileRecord.status == 1) {
                content = fileRecord.name;
            } else if (fileRecord.status == 2) {
                if (TextUtils.isEmpty(fileRecord.name)) {
                    content = getResources().getString(R.string.network_error_str);
                } else {
                    content = fileRecord.name;
                }
            }
            int start = fileRecord.status == 1 ? getResources().getColor(R.color.main_download_finish_notify_guid_start) : getResources().getColor(R.color.main_download_fail_notify_guid);
            int end = fileRecord.status == 1 ? getResources().getColor(R.color.main_download_finish_notify_guid_end) : getResources().getColor(R.color.main_download_fail_notify_guid);
            // order is 2 for status 1 and 0 otherwise, and is passed straight to
            // Analytics.showNotification.
            int order = fileRecord.status == 1 ? 2 : 0;

            Analytics.showNotification(rootLayout, this, title, content, start, end, order,1,this);
            FloatingVideoManager.getInstance().hide();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the Done action is handled; it hides the keyboard, searches non-empty text with
        // trigger code 0, and returns true even when the field is empty.
        if (i == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideSoftInput(urlEditText);
            if (!TextUtils.isEmpty(urlEditText.getText().toString())) {
                search(urlEditText.getText().toString(), 0);
            }

            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            String eventName;
            // When a page is already shown under an open search panel, back closes the panel
            // instead of navigating.
            if (getSupportFragmentManager().getFragments().size() > 0 &&
                    hotWordsLayout.getVisibility() == View.VISIBLE) {
                deleteIcon.setVisibility(View.INVISIBLE);
                hotWordsLayout.setVisibility(View.INVISIBLE);
                searchResultList.setVisibility(View.GONE);
                setSearchMode(1);
                Analytics.logEvent(this, "search_ui_return");
            } else {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    finishWithResult();
                }
            }

            if ("channel".equals(lastPageType)) {
                eventName = "channel_detail_return";
            } else if ("video".equals(lastPageType)) {
                eventName = "video_detail_return";
            } else {
                // Back is always consumed here; only detail and channel pages log a return event.
                return true;
            }
            Analytics.logEvent(this, eventName);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // DownloadConfig.tempPath is shown once in the paste bar and then cleared, so the next
        // resume hides the bar unless a new value has been set.
        if (!TextUtils.isEmpty(DownloadConfig.tempPath)) {
            pasteLayout.setVisibility(View.VISIBLE);
            pasteText.setText(DownloadConfig.tempPath);
            DownloadConfig.tempPath=null;
        } else {
            pasteLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Sets result code 1 with a "page" extra naming this screen, then finishes with the exit
     * animation turned off.
     */
    public final void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("page", "SearchActivity");
        setResult(1, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * While the input field is visible the badge's visibility is left alone, but its number is
     * still updated; a count of zero always hides it.
     */
    public void updateDownloadCount() {
        List<VideoInfo> videoInfoList = VideoRepository.getDownloadList();
        if (videoInfoList.size() > 0) {
            if (this.urlEditText != null && this.urlEditText.getVisibility() != View.VISIBLE) {
                downloadCount.setVisibility(View.VISIBLE);
            }
            downloadCount.setText(String.valueOf(videoInfoList.size()));
        } else {
            downloadCount.setVisibility(View.INVISIBLE);
        }
    }

}
