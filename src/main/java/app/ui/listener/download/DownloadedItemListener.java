/*
 * Handles taps on downloaded items. Outside select mode a tap opens the file: items with fileType
 * 3 go to an external image viewer through a content URI, and all others go to VideoPlayActivity
 * by id. The item is then marked played and saved through VideoRepository. In select mode a tap
 * toggles the item's id in the adapter's selectedIds and refreshes the fragment's selection count.
 * The more callback opens the item's menu.
 */
package app.ui.listener.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.download.task.Analytics;
import app.media.util.VideoRepository;
import app.ui.adapter.DownloadAdapter;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.VideoPlayActivity;
import com.ralrilor.app.ivideo.ui.fragment.download.DownloadedPageFragment;

import java.io.File;

public class DownloadedItemListener implements DownloadAdapter.ItemClickListener {
    public final DownloadedPageFragment fragment;

    public DownloadedItemListener(DownloadedPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelectionClick(boolean selectMode, VideoInfo item, TextView nameText, ImageView editIcon, DownloadAdapter.ViewHolder holder) {
        // Taps are ignored once the activity is gone or closing, because the open path starts
        // activities and builds URIs from it.
        if (fragment.getActivity() == null || fragment.getActivity().isDestroyed() || fragment.getActivity().isFinishing()) {
            return;
        }
        // getResources below throws when the fragment is not added, so such taps return here.
        if (!fragment.isAdded()) {
            return;
        }
        if (!selectMode) {
            // The unplayed styling is dropped before the file check, so even an item whose file is
            // missing loses its bold name.
            nameText.setTextColor(fragment.getResources().getColor(R.color.app_version_color));
            nameText.getPaint().setFakeBoldText(false);
            String path = item.path;
            // 检查文件是否存在
            if (!FileUtils.isFileExists(path)) {
                ToastUtils.showLong(R.string.file_not_exist);
                // A missing file returns before isPlayed is updated or any activity is started.
                return;
            }
            // 检查是否是图片文件
            if (item.fileType == 3) {
                File imageFile = new File(path);
                Uri uri;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uri = Uri.fromFile(imageFile);
                } else {
                    uri = FileProvider.getUriForFile(fragment.getActivity(), fragment.getActivity().getPackageName() + ".fileprovider", imageFile);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "image/*");
                // The grant flags let the receiving viewer open the content URI without its own
                // storage permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                fragment.startActivity(intent);
            } else {
                // 视频文件
                Intent intent = new Intent(fragment.getActivity(), VideoPlayActivity.class);
                // The player gets only the item's id under key_video_id, not its path.
                intent.putExtra("key_video_id", item.id);
                fragment.startActivity(intent);
                Analytics.logEvent((Context) fragment.getActivity(), "download_ui_play_video");
            }
            // The repository write happens only on the first open, so later opens do not rewrite
            // the record.
            if (!item.isPlayed) {
                item.isPlayed = true;
                VideoRepository.putVideo(item);
            }
            holder.container.setBackgroundResource(R.color.white);
        } else {
            // 多选模式：点击选择/取消选择
            if (editIcon.isSelected()) {
                editIcon.setSelected(false);
                fragment.adapter.selectedIds.remove(Long.valueOf(item.id));
            } else {
                editIcon.setSelected(true);
                // The contains check keeps an id from being added twice if the icon and the set
                // fall out of step.
                if (!fragment.adapter.selectedIds.contains(item.id)) {
                    fragment.adapter.selectedIds.add(Long.valueOf(item.id));
                }
            }
            fragment.updateSelectCount();
        }
    }

    @Override
    public void onItemClick(VideoInfo item, View bigView, int position) {
        // The menu path checks only the activity, not isAdded, before handing off to the
        // fragment's static showItemMenu.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment.getActivity().isDestroyed()) {
            return;
        }
        DownloadedPageFragment.showItemMenu(fragment, item, bigView, position);
    }
}
