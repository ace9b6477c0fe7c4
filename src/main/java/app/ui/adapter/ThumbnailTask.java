/*
 * Generates a thumbnail on an IO thread for a video that has none and shows it with rounded
 * corners. doInBackground extracts a frame, saves it as a PNG in a thumbnail folder beside the
 * video, and stores that path as localThumbnail in the repository, so later binds load the file
 * instead of running the task again. onSuccess then draws the frame into a rounded bitmap and sets
 * it on the image view.
 */
package app.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import app.media.util.VideoRepository;

import com.blankj.utilcode.util.ThreadUtils;
import com.ralrilor.app.ivideo.data.VideoInfo;

import common.util.BitmapUtils;
import com.blankj.utilcode.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ThumbnailTask extends ThreadUtils.Task
{
	
	public final ImageView imageView;
	public final VideoInfo videoInfo;
	
	public ThumbnailTask( DownloadAdapter adapter, VideoInfo video, ImageView imageView )
	{
		super();
		this.videoInfo = video;
		this.imageView = imageView;
	}
	
	
	@Override
	public void onFail( Throwable throwable )
	{
		throwable.getMessage();
	}
	
	@Override
	public Bitmap doInBackground()
	{
        // For an m3u8 download, path is a directory, so the frame comes from its first segment
        // file, ts0Name, inside it; other videos use path directly. A null frame skips saving and
        // the repository update.
        String path = videoInfo.isM3u8? videoInfo.path + File.separator + videoInfo.ts0Name :videoInfo.path;
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap != null) {
            String parent = new File(videoInfo.path).getParent();
            String thumbnailFilePath = parent + File.separator + "thumbnail";
            FileUtils.createOrExistsDir(thumbnailFilePath);
            // The file name is the current time in milliseconds, so each generated thumbnail gets
            // a new file.
            thumbnailFilePath = thumbnailFilePath + File.separator + System.currentTimeMillis();
            saveBitmap(bitmap, thumbnailFilePath, Bitmap.CompressFormat.PNG);
            videoInfo.localThumbnail = thumbnailFilePath;
            VideoRepository.putVideo(videoInfo);
        }
		return bitmap;
	}
	
	@Override
	public void onSuccess( Object object )
	{
		Bitmap bitmap = (Bitmap)object;
		if (bitmap != null)
		{
			// stays null when the bitmap is empty
			Bitmap rounded = null;
			// With strokeWidth 0 the rectangle covers the whole bitmap and the inset changes
			// nothing. A 320 by 240 frame gives the rectangle 0,0 to 320,240, drawn through the
			// shader with corners of radius 20.
			if (!BitmapUtils.isEmptyBitmap(bitmap)) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				rounded = Bitmap.createBitmap(width, height, bitmap.getConfig());
				BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				paint.setShader(shader);
				Canvas canvas = new Canvas(rounded);
				int strokeWidth = 0;
				int radius = 20;
				RectF rect = new RectF(strokeWidth, strokeWidth, width, height);
				rect.inset(strokeWidth / 2.0F, strokeWidth / 2.0F);
				canvas.drawRoundRect(rect, (float)radius, (float)radius, paint);
			}
			// An empty bitmap leaves rounded null, which clears the image view.
			imageView.setImageBitmap(rounded);
		}
	}
	
	@Override
	public void onCancel()
	{
		
	}
	
	// writes the bitmap to the given path, replacing an existing file
	private static void saveBitmap( Bitmap bitmap, String filePath, Bitmap.CompressFormat format )
	{
		// A null or all-whitespace path gives no file, so nothing is written.
		File file = isSpace(filePath) ? null : new File(filePath);
		if (BitmapUtils.isEmptyBitmap(bitmap)) {
			return;
		}
		boolean created = false;
		// An existing file must be deleted first, and the parent must be a directory or creatable.
		// If either fails, or createNewFile returns false, the method returns without writing.
		if (file != null && (!file.exists() || file.delete())) {
			File parentFile = file.getParentFile();
			if (parentFile != null && (parentFile.exists() ? parentFile.isDirectory() : parentFile.mkdirs())) {
				try {
					created = file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (!created) {
			return;
		}
		OutputStream stream = null;
		try {
			stream = new BufferedOutputStream(new FileOutputStream(file));
			// Quality 100 is passed, but PNG output is lossless and ignores it.
			bitmap.compress(format, 100, stream);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * True for null or a string made only of whitespace characters.
	 */
	private static boolean isSpace( String s )
	{
		if (s == null) {
			return true;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isWhitespace(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	
}
