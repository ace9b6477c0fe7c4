/*
 * Shows one filtered page of the files that DisCleanupActivity has scanned, and lets the user open
 * a file or select files for cleanup. newInstance stores the page type in the arguments, onCreate
 * reads it back, onAttach keeps the host activity, and onActivityCreated finds the views and wires
 * the list, adapter and select-all button once. refreshView is the entry point for updates: it
 * filters activity.fileItems through refreshItems, switches between the empty and content states,
 * and syncs the select-all row and the selected-count label. Selection is shared with the host
 * through each FileItem's selected flag and the activity's selectedFiles list.
 */
package com.ralrilor.app.ivideo.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.filemanager.FileItem;
import app.cache.filemanager.FileItemClickListener;
import app.cache.filemanager.FilePathAdapter;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.activity.DisCleanupActivity;
import com.ralrilor.app.ivideo.ui.activity.VideoPlayActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment implements View.OnClickListener {
	public View rootView;
	public RecyclerView recyclerView;
	public FilePathAdapter adapter;
	public List<FileItem> items;
	public LinearLayout contentLayout;
	public LinearLayout selectAllButton;
	public View selectAllLayout;
	/**
	 * True when every item on this page is selected. refreshItems and the select-all click
	 * recompute it, and the next select-all click applies its inverse to every item.
	 */
	public boolean allSelected;
	public TextView selectNumView;
	public ProgressBar progressBar;
	public ImageView blankImage;
	public DisCleanupActivity activity;
	/**
	 * Set by refreshItems; refreshView shows the select-all row only when this is true.
	 */
	public boolean hasItems;
	/**
	 * Page filter read from the "arg_type" argument. Without arguments it stays -1, and the
	 * default branch of refreshItems then lists only items whose type is -1.
	 */
	public int type = -1;
	/**
	 * Guards the one-time view lookup in onActivityCreated, and makes refreshView return early
	 * until that lookup has run.
	 */
	public boolean viewsInitialized;

	/**
	 * @param inflater 布局加载器
	 * @param container 父组件
	 * @param savedInstanceState 保存实例
	 * @return 初始化的view对象
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		// The view is inflated only once and kept, so a later onCreateView call returns the same
		// hierarchy and the view fields found from it stay valid.
		if(rootView == null){
		    rootView = inflater.inflate(R.layout.fragment_disclean, container, false);
		 }
		 return rootView;
	}

	/**
	 * @param savedInstanceState 保存实例
	 */
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(!viewsInitialized) {
			contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
			recyclerView = (RecyclerView) rootView.findViewById(R.id.rcy_disclean);

			blankImage = (ImageView) rootView.findViewById(R.id.iv_blank_place);
			progressBar = (ProgressBar) rootView.findViewById(R.id.pb_disclean);
			selectAllButton = (LinearLayout) rootView.findViewById(R.id.ll_select_all);
			selectNumView = (TextView) rootView.findViewById(R.id.tv_select_num);
			selectAllLayout = (View) rootView.findViewById(R.id.layout_select_all);
			// The host activity stored by onAttach is the context for the layout manager and the
			// adapter, so onAttach must run before this block.
			recyclerView.setLayoutManager(new LinearLayoutManager(activity));
			adapter = new FilePathAdapter(activity);
			recyclerView.setAdapter(adapter);
			adapter.clickListener = new FileItemClickListener(this);
			selectAllButton.setOnClickListener(this);
			viewsInitialized = true;
			// The scan may have finished before this page was created; its refresh was skipped then.
			if (activity.scanned) refreshView(activity.editMode);
		}
	}

	/**
	 * Rebuilds the shown list from activity.fileItems and recomputes allSelected in the same pass.
	 * An empty match leaves allSelected true, but hasItems false keeps the select-all button from
	 * being shown.
	 */
	public void refreshItems(boolean selectState) {
		List<FileItem> newItems = new ArrayList<>();
		// type 6 lists every file, type 5 lists files of type 5 and 2, other types only their own
		if (type == 6) {
			allSelected = true;
			for (int i = 0; i < activity.fileItems.size(); i++) {
				FileItem item = activity.fileItems.get(i);
				newItems.add(item);
				if (!item.selected) {
					allSelected = false;
				}
			}
		} else if (type == 5) {
			allSelected = true;
			for (int i = 0; i < activity.fileItems.size(); i++) {
				FileItem item = activity.fileItems.get(i);
				if (5 == item.type
						|| 2 == item.type) {
					newItems.add(item);
					if (!item.selected) {
						allSelected = false;
					}
				}
			}
		} else {
			allSelected = true;
			for (int i = 0; i < activity.fileItems.size(); i++) {
				FileItem item = activity.fileItems.get(i);
				if (type == item.type) {
					newItems.add(item);
					if (!item.selected) {
						allSelected = false;
					}
				}
			}
		}
		// With no match the page shows the blank image. Otherwise the adapter's edit mode is set
		// before setData is called. For example, a page of type 3 over items of types 1, 3 and 3
		// lists two items, and if either of them is unselected, allSelected ends false.
		if (newItems.isEmpty()) {
			hasItems = false;
			setViewState(2);
		} else {
			hasItems = true;
			setViewState(3);
			adapter.isEditMode = selectState;
			adapter.setData(newItems);
		}
	}

	/**
	 * @param activity Activity发起事件回调对象
	 */
	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (DisCleanupActivity)activity;
	}

	@Override
	public void onClick(View v) {
		// Applies the inverse of allSelected to every item in the adapter and mirrors each change
		// in activity.selectedFiles. The contains check keeps a file from being added twice.
		if(v.getId() == R.id.ll_select_all && adapter != null && adapter.items != null) {
			int selectedCount = 0;
			for(int i = 0; i < adapter.items.size(); i++) {
				FileItem item = (FileItem)adapter.items.get(i);
				item.selected = !allSelected;
				if(item.selected) {
					selectedCount++;
					if(!activity.selectedFiles.contains(item))
						activity.selectedFiles.add(item);
				} else {
					selectedCount--;
					activity.selectedFiles.remove(item);
				}
			}
			adapter.notifyDataSetChanged();
			// allSelected becomes true only when a non-empty page ended up fully selected. For
			// example, three unselected items give selectedCount 3, which equals the size, so the
			// result is true and the next click clears them.
			if(selectedCount != 0 && selectedCount == adapter.items.size())
				allSelected = true;
			else
				allSelected = false;
			selectAllButton.setSelected(allSelected);
			// The label counts every selected file in the host, not only the ones on this page.
			updateSelectNum(activity.selectedFiles.size());
		}
	}

	/**
	 * @param bundle 保存实例
	 */
	@Override
    public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		if(getArguments() != null)
			type = getArguments().getInt("arg_type");
	}

	/**
	 * @param state 视图状态：1 加载中，2 空，3 有内容
	 */
	public void setViewState(int state){
		switch (state){
		case 1: 
			progressBar.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.INVISIBLE);
			break;
		case 2:
			progressBar.setVisibility(View.INVISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			// The empty state also hides the select-all row; the content state leaves that row to
			// refreshView.
			selectAllLayout.setVisibility(View.GONE);
			blankImage.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.INVISIBLE);
			break;
		case 3: 
			contentLayout.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			blankImage.setVisibility(View.INVISIBLE);
			break;
		default: 
			break;
		}
	}

	/**
	 * Clears the selected flag of each entry in items and resets allSelected. It touches neither
	 * activity.selectedFiles nor the button state.
	 */
	public void clearSelection() {
		if (items != null)
			for (int i = 0; i < items.size(); i++) {
				((FileItem) items.get(i)).selected = false;
			}
		allSelected = false;
	}

	public void updateSelectNum(int selectedItemsSize) {
        // getResources needs the fragment to be attached to a context, so this is reached only
        // while it is attached.
        String selectNumStr = String.format(getResources().getString(R.string.select_num_str), selectedItemsSize);
        selectNumView.setText(selectNumStr);
    }

	/**
	 * 实例化Fragment写入实例
	 * @param type 类型
	 * @return fragment实例
	 */
	public static BaseFragment newInstance(int type) {
		BaseFragment f = new BaseFragment();
		// The type goes into the arguments rather than a field so that it survives the framework
		// recreating the fragment; onCreate reads it back.
		Bundle bdl = new Bundle();
		bdl.putInt("arg_type", type);
		f.setArguments(bdl);
		return f;
	}

	/**
	 * @param showSelectLayout 显示全选布局
	 */
	public void refreshView(boolean showSelectLayout) {
		// Returns without doing anything when the fragment is detached, when the host is closing,
		// or before onActivityCreated has found the views, because every later step touches them.
		if (activity == null || !isAdded() || activity.isDestroyed() || activity.isFinishing() || !viewsInitialized) {
			return;
		}
		refreshItems(showSelectLayout);
		if (hasItems) {
			// The select-all row follows the host's edit mode only when the page has items.
			selectAllLayout.setVisibility(showSelectLayout ? View.VISIBLE : View.GONE);
			selectAllButton.setSelected(allSelected);
		} else {
			selectAllLayout.setVisibility(View.GONE);
		}
		activity.updateEditButtonVisibility();
		if (activity.selectedFiles != null) updateSelectNum(activity.selectedFiles.size());
	}

	@Override
    public void onDetach() {
		super.onDetach();
		// Clearing the reference makes refreshView return early after the fragment is detached.
		activity = null;
	}

	/**
	 * 打开文件
	 * @param path 路径
	 * @param type 类型
	 */
    public final void openFile(String path, int type){
        // Does nothing when the file is missing or the type is outside 1 to 5. Any exception
        // raised while building or starting the intent is printed and dropped.
        try {
        	Intent intent = null;
        	File file = new File(path);
        	if(file.exists()){
				// 1 and 2 play in the app, 3 is an image, 4 an apk, 5 any other file
				switch (type) {
					case 1:
						intent = new Intent(activity, VideoPlayActivity.class);
						intent.putExtra("localPath", path);
						break;
					case 2:
						intent = new Intent(activity, VideoPlayActivity.class);
						intent.putExtra("localPath", path);
						break;
					case 3: {
						Uri uri = null;
						// Before Android N a plain file URI is used. From N on, the file is
						// exposed through FileProvider under the package name plus
						// ".fileprovider", and this authority must match a provider the app
						// declares.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
							uri = Uri.fromFile(file);
						} else {
							uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
						}
						intent = new Intent("android.intent.action.VIEW");
						intent.setDataAndType(uri, "image/*");
						intent.addFlags(3);

					}
					break;
					case 5: {
						final Uri uri;
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
							uri = Uri.fromFile(file);
						} else {
							uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
						}
                        final String fileName = file.getName();
                        String mimeType = "*/*";
                        if (fileName.lastIndexOf(".") >= 0) {
                            final int dotIndex = fileName.lastIndexOf(".");
                            if (dotIndex >= 0) {
                                final String suffix = fileName.substring(dotIndex + 1).toLowerCase();
                                final MimeTypeMap mime = MimeTypeMap.getSingleton();
                                final String mt = mime.getMimeTypeFromExtension(suffix);
                                if (mt != null) {
                                    mimeType = mt;
                                }
                            }
                        }
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(uri, mimeType);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					}
					break;
					case 4: {
						Uri uri;
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
							uri = Uri.fromFile(file);
						} else {
							uri =
									FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
							// Only the content URI needs the read grant; the file-URI branch adds
							// no grant.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}
						intent.setDataAndType(uri, "application/vnd.android.package-archive");
					}
					break;
					default: {
						return;
					}
				}
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * 供列表点击回调打开文件
	 */
	public static void open(BaseFragment fragment, String path, int type) {
		fragment.openFile(path, type);
	}
}
