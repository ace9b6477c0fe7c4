/*
 * Opens the search or master screen on the given activity only when its top fragment does not
 * already show the same content. The boolean result tells the caller whether a fragment was added.
 * Each method reads activity.getTopFragment() before deciding, and the shared instance lives in
 * NavigatorHolder.
 */
package app.media.util;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.data.model.dto.VideoItem;

import com.ralrilor.app.ivideo.ui.activity.MainActivity2;
import com.ralrilor.app.ivideo.ui.fragment.master.MasterFragment2;
import com.ralrilor.app.ivideo.ui.fragment.search.SearchFragment2;

public class FragmentNavigator {
    
    public static class NavigatorHolder {
        /**
         * Created when NavigatorHolder is first used; the field is public and not final, so
         * callers can replace it.
         */
        public static FragmentNavigator instance = new FragmentNavigator();
    }
    
    public boolean navigateToSearch(MainActivity2 activity) {
        SearchFragment2 searchFragment = new SearchFragment2();
        Fragment currentFragment = activity.getTopFragment();
        
        // Already on a search screen showing the blank page or suggestions: nothing to open
        if (currentFragment instanceof SearchFragment2) {
            String currentState = ((SearchFragment2) currentFragment).getCurrentState();
            // TextUtils.equals is null-safe, so a null state matches neither value and a new
            // search screen is added.
            if (TextUtils.equals(currentState, "STATE_BLANK_PAGE") || 
                TextUtils.equals(currentState, "STATE_SHOW_SUGGESTION")) {
                return false;
            }
        }
        
        activity.addFragment(searchFragment, SearchFragment2.TAG);
        return true;
    }
    
    public boolean navigateToMaster(MainActivity2 activity, VideoItem item) {
        MasterFragment2 masterFragment = MasterFragment2.newInstance();
        masterFragment.setItemInfo(item);
        
        Fragment currentFragment = activity.getTopFragment();
        if (currentFragment instanceof MasterFragment2) {
            VideoItem currentItem = ((MasterFragment2) currentFragment).getItemInfo();
            // A null current item skips the match and opens a new screen; item.uid is read here,
            // so item must be non-null whenever the top screen is a master screen holding an item.
            if (currentItem != null && TextUtils.equals(currentItem.uid, item.uid)) {
                return false;
            }
        }
        
        activity.addFragmentSlide(masterFragment, MasterFragment2.TAG);
        return true;
    }
}
