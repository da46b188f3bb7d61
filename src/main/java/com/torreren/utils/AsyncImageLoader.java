/*
 * Loads images by URL for image views, checking a two-level memory cache first: a bounded,
 * access-ordered map of strong references whose evicted entries move into a map of soft
 * references. It then tries a file under external storage, and finally an HTTP download.
 * loadDrawable either returns a cached drawable at once, or returns null and starts a worker
 * thread whose result reaches the caller's callback through a Handler. Downloaded bitmaps are
 * decoded with a sample size based on screen width, saved as JPEG files and put into the strong
 * cache. putImgDirInRoom prunes that file directory by age and then by size. All caches are static
 * and shared by the single instance.
 */
package com.torreren.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;

/**
 * 
 * @comments: 异步加载图片工具类
 * 
 */

public class AsyncImageLoader
{
	/** 日志tag */
	private static final String tag = AsyncImageLoader.class.getSimpleName();

	/** 单例实例化 */
	private static final AsyncImageLoader m_instance = new AsyncImageLoader();

	/** 最大缓存数 */
	private static final int HARD_CACHE_CAPACITY = 20;
	/** 获取图片的缓冲区 */
	private static final int IO_BUFFER_SIZE = 4 * 1024;

	/** 文件缓存过滤基数 */
	private static final int CACHE_SIZE = 10;

	/** 文件图片名过期时间 1周 **/
	private static final long mTimeDiff = 1000 * 60 * 60 * 24 * 7;
	/** 带缓存的图片 **/
	private static final HashMap<String, Bitmap> mHardBitmapCache = new LinkedHashMap<String, Bitmap>(CACHE_SIZE, 0.75f, true)
	{

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest)
		{
			// LinkedHashMap calls this after every put; once the map holds more than 20 entries
			// (for example, on the 21st distinct URL), the least recently accessed entry is
			// dropped from it.
			boolean isOver = size() > HARD_CACHE_CAPACITY;
			if ( isOver )
			{
				// The dropped bitmap is kept softly reachable, so the garbage collector may still
				// reclaim it, but a later lookup can recover it if it has not.
				mSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
			}
			return isOver;
		}

	};
	/** 带缓存图片的缓冲 */
	private static final ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
	        CACHE_SIZE);

	/** 图片后缀名 */
	private static final String WHOLESALE_CONV = ".jpg";

	/** SD卡最小剩余空间 */
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;

	/** 图片总大小过滤基数 */
	private static final double MB = 1024 * 1024;

	/** 删除缓存计数器 */
	private static int removeCacheCounter = 0;

	/**
	 * Holds the result of the most recent memory-cache lookup; the field is shared by every caller
	 * of the singleton.
	 */
	private Bitmap bitmap = null;

	/**
	 * 传递消息
	 */
	public interface ImageCallbacks
	{
		/**
		 * Called on the Handler's thread; imageDrawable is null when neither the file nor the
		 * download produced a bitmap.
		 */
		void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	};

	/**
	 * 私有构造
	 */
	private AsyncImageLoader() {
	}

	/**
	 * The instance is created eagerly when the class loads; every caller shares it and its static
	 * caches.
	 */
	public static AsyncImageLoader getInstance()
	{
		return m_instance;
	}


	/**
	 * 加载网络图片
	 * 
	 * @param ctx
	 *            上下文
	 * @param imageUrl
	 *            图片路径
	 * @param imageView
	 *            图片视图
	 * @param imageCallback
	 *            消息句柄接口
	 * @return
	 */
	@SuppressLint("HandlerLeak")
	public Drawable loadDrawable(final Context ctx, final String imageUrl, final ImageView imageView,
	        final ImageCallbacks imageCallback)
	{

		// The memory cache is consulted only when a view is given; with a null view a worker
		// thread is always started, even for a cached URL.
		if ( imageView != null )
		{
			bitmap = getBitmapFromCache(imageUrl);
			if ( bitmap != null )
			{
				// A cache hit is returned directly and the callback is not invoked.
				return new BitmapDrawable(ctx.getResources(), bitmap);
			}
		}

		// 消息传递句柄
		final Handler handler = new Handler()
		{
			// The Handler has no explicit Looper, so it binds to the calling thread's Looper;
			// loadDrawable therefore has to be called on a thread that has one, such as the main
			// thread.
			@Override
			public void handleMessage(Message message)
			{
				imageCallback.imageLoaded((Drawable) message.obj, imageView, imageUrl);
			}
		};

		new Thread()
		{
			@Override
			public void run()
			{
				// The file read or network download runs off the caller's thread, and its result
				// is posted back as the message object.
				Drawable drawable = loadImageFromSdOrUrl(ctx, imageUrl);
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();

		// Null tells the caller that the drawable will arrive later through imageCallback.
		return null;
	}

	/**
	 * 从内存缓存中获取Bitmap
	 * 
	 * @param url
	 * @return
	 */
	private Bitmap getBitmapFromCache(String url)
	{
		// Locking is needed because the access-ordered get also reorders the map, and worker
		// threads put into it concurrently.
		synchronized ( mHardBitmapCache )
		{
			final Bitmap bitmap = mHardBitmapCache.get(url);
			if ( bitmap != null )
			{
				// Move element to the most recently used position, so that it is removed last
				mHardBitmapCache.remove(url);
				mHardBitmapCache.put(url, bitmap);
				return bitmap;
			}
		}

		// A soft-cache hit is returned without being moved back into the strong cache.
		SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(url);
		if ( bitmapReference != null )
		{
			final Bitmap bitmap2 = bitmapReference.get();
			if ( bitmap2 != null )
			{
				return bitmap2;
			}
			else
			{
				// The referent was cleared by the garbage collector, so the stale entry is
				// removed.
				mSoftBitmapCache.remove(url);
			}
		}

		return null;
	}


	/**
	 * 先从文件中获取图片，如果没有，则从网络获取
	 * 
	 * @param context
	 * @param imageUrl
	 * @return
	 */
	public static Drawable loadImageFromSdOrUrl(Context context, String imageUrl)
	{

		Drawable drawable = null;

		// A null URL, the literal string "null" or an empty URL is logged, and null is returned.
		if ( imageUrl != null && !"null".equals(imageUrl) && !"".equals(imageUrl) )
		{
			// getDirectory yields an empty string when storage is unavailable, in which case the
			// path is built as "/" plus the file name.
			String dir = getDirectory();
			Bitmap bitmap = null;
			String fileName = convertUrlToFileName(imageUrl);
			File imageFile = new File(dir + "/" + fileName);
			if ( imageFile.exists() )
			{
				// A null result from the file decode is treated as a damaged file, and the image
				// is downloaded again.
				bitmap = BitmapUtil.getBitmap(imageFile.toString());
				if ( bitmap == null )
				{
					// 本地图片错误，重新获取
					bitmap = downloadBitmapByURL(imageUrl);
					saveBmpToSd(bitmap, dir, fileName);
				}
			}
			else
			{
				// 去网络下载
				bitmap = downloadBitmapByURL(imageUrl);
				saveBmpToSd(bitmap, dir, fileName);
			}

			// Only successfully loaded bitmaps are cached; an insert may push the oldest entry
			// into the soft cache.
			if ( bitmap != null )
			{

				// mHardBitmapCache不为null
				if ( mHardBitmapCache != null )
				{
					synchronized ( mHardBitmapCache )
					{
						mHardBitmapCache.put(imageUrl, bitmap);
					}
				}
				drawable = new BitmapDrawable(context.getResources(), bitmap);
			}
		}
		else
		{
			Log.e("log.error","imageUrl参数异常。");
		}
		return drawable;

	}

	/**
	 * 获取图片所在的文件目录名
	 */
	public static String getDirectory()
	{
		String saveDir = "";
		String SD_CARD = Environment.MEDIA_MOUNTED;
		String sdcardDir = Environment.getExternalStorageDirectory() + "/sdnp/img";

		// An empty string is returned when external storage is not mounted or the directory cannot
		// be created.
		if ( Environment.getExternalStorageState().equals(SD_CARD) )
		{
			File file = new File(sdcardDir);
			boolean isExist = file.exists();
			if ( isExist )
			{
				saveDir = sdcardDir;
			}
			else
			{
				boolean creatResult = file.mkdirs();
				if ( creatResult )
				{
					saveDir = sdcardDir;
				}
				else
				{
					// 文件夹创建不存在，并且创建失败
					Log.e("log.error","文件夹创建不存在，并且创建失败："+ sdcardDir);
				}
			}
		}
		return saveDir;
	}

	/**
	 * 将原有的Url转换为本地图片文件名
	 * 
	 * @param imageUrl
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String convertUrlToFileName(String imageUrl)
	{
		String fileName = "";

		if ( !imageUrl.toLowerCase().contains(".jpg") && !imageUrl.toLowerCase().contains(".png")
		        && !imageUrl.toLowerCase().contains(".gif") )
		{
			String[] temp = imageUrl.split("/");
			fileName = temp[temp.length - 2] + "_" + temp[temp.length - 1] + WHOLESALE_CONV;
		}
		else
		{
			if ( imageUrl != null && imageUrl.length() != 0 )
			{
				fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);

			}
		}

		return fileName;
	}

	/**
	 * 通过图片地址下载图片
	 * 
	 * @param url
	 * @return
	 */

	@SuppressWarnings("unused")
	public static Bitmap downloadBitmapByURL(String url)
	{
		Bitmap result = null;

		HttpGet httpRequest = null;
		try
		{
			// 取得HttpGet对象
			URL netUrl = new URL(url);
			try
			{
				// A URISyntaxException is only printed here, which leaves httpRequest null for the
				// execute call.
				httpRequest = new HttpGet(netUrl.toURI());
			}
			catch (URISyntaxException e)
			{
				e.printStackTrace();
			}

			HttpClient httpClient = ImageClientFactory.getHttpClient();

			HttpResponse response = httpClient.execute(httpRequest);

			HttpEntity bufHttpEntity = response.getEntity();

			if ( bufHttpEntity != null )
			{
				InputStream instream = null;
				OutputStream outStream = null;

				try
				{
					// Wrapping in BufferedHttpEntity reads the whole response into memory before
					// it is copied into a byte array that can be decoded twice.
					bufHttpEntity = new BufferedHttpEntity(bufHttpEntity);
					instream = bufHttpEntity.getContent();
					BitmapFactory.Options options = new BitmapFactory.Options();

					ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
					outStream = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
					copy(instream, outStream);
					outStream.flush();

					byte[] data = dataStream.toByteArray();
					// The first decode reads only the dimensions into options and allocates no
					// pixels.
					options.inJustDecodeBounds = true;

					BitmapFactory.decodeByteArray(data, 0, data.length, options);

					int outWidth = options.outWidth;
					int screenWidth = ApplicationHelper.getApplicationHelper().getScreenWidth();
					int sampleSize = 1;// 初始定义为不处理
					// For images at least as wide as the screen, the sample size is the ceiling of
					// outWidth / screenWidth: 1000 / 480 gives 3, and 960 / 480 gives 2. Narrower
					// images, or an unknown screen width of 0 or less, keep a sample size of 1.
					if ( screenWidth > 0 && options.outWidth >= screenWidth )
					{
						if ( outWidth % screenWidth == 0 )
						{
							sampleSize = outWidth / screenWidth;
						}
						else
						{
							sampleSize = outWidth / screenWidth + 1;
						}
					}

					options.inSampleSize = sampleSize;
					options.inPreferredConfig = Bitmap.Config.ALPHA_8;
					options.inPurgeable = true;
					options.inInputShareable = true;

					// The second decode uses the chosen options to produce the actual pixels.
					options.inJustDecodeBounds = false;

					result = BitmapFactory.decodeByteArray(data, 0, data.length, options);

				}
				catch (OutOfMemoryError e1)
				{
				}
				finally
				{
					// Both streams are closed and the entity is consumed whether decoding
					// succeeded, ran out of memory or threw.
					if ( instream != null )
					{
						instream.close();
					}
					if ( outStream != null )
					{
						outStream.close();
					}
					bufHttpEntity.consumeContent();
				}
			}
		}
		catch (Exception e)
		{
			Log.e("log.error","网络下载图片异常。" + e.toString());
		}

		// Every failure path, including a swallowed OutOfMemoryError, ends here with a null
		// result.
		if ( result == null )
		{
			Log.e(AsyncImageLoader.class.getSimpleName(), "无法获取图片：" + url);
		}

		return result;
	}

	/**
	 * copy Stream
	 * 
	 * @param inputStream
	 * @param outputStream
	 * @throws java.io.IOException
	 */
	public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException
	{

		// Copies in 4 KB chunks until end of stream; neither stream is closed here, because the
		// caller owns both.
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ( (read = inputStream.read(b)) != -1 )
		{
			outputStream.write(b, 0, read);
		}
	}


	/**
	 * 保存图片到SD卡中
	 * 
	 * @param bmp
	 * @param dir
	 * @param pathName
	 */
	private static void saveBmpToSd(Bitmap bmp, String dir, String pathName)
	{

		// A null bitmap from a failed download writes nothing.
		if ( bmp != null )
		{
			File appDir = new File(dir + "/" + pathName);
			try
			{
				// An existing file is never overwritten; a new one is written as a JPEG at quality
				// 80, whatever its name's extension.
				if ( !appDir.exists() )
				{
					appDir.createNewFile();
					FileOutputStream fos = new FileOutputStream(appDir);
					bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
					fos.flush();
					fos.close();
				}
			}
			catch (FileNotFoundException e)
			{
			}
			catch (IOException e)
			{
			}
		}

	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	// /////////////////////////////////////// 删除过期图片文件 ////////////////////////////////////////-

	/**
	 * 确定图片文件夹的位置， 删除其中过期文件
	 */
	public static void putImgDirInRoom()
	{
		// Files past their age limit are removed first, so the size check that follows measures
		// what remains.
		long start = System.currentTimeMillis();
		String dirPath = getDirectory();
		// 删除过期文件
		removeExpiredCache(dirPath);
		// 根据目录大小或手机存储剩余空间大小，删除文件
		removeCache(dirPath);
		long end = System.currentTimeMillis();
		Log.i(AsyncImageLoader.class.getSimpleName(), "本次图片整理耗时(ms):" + (end - start));

	}

	/**
	 * 删除过期图片 （超出过期时间的图片）
	 * 
	 * @param dirPath
	 */
	private static void removeExpiredCache(String dirPath)
	{
		Log.i(tag, "删除过期文件");
		File dirFile = new File(dirPath);
		File[] dirPicPath = dirFile.listFiles();
		// listFiles returns null when the path is not a readable directory, for example the empty
		// string from getDirectory.
		if ( dirPicPath != null )
		{
			int count = 0;
			for (int i = 0; i < dirPicPath.length; i++)
			{
				File file = dirPicPath[i];
				if ( file.getName().contains(WHOLESALE_CONV) )
				{

					// A file is removed when its last modification is more than seven days before
					// now.
					if ( (System.currentTimeMillis() - file.lastModified()) > mTimeDiff )
					{// 判断是否过期，过期则删除
						file.delete();
						count++;
					}
				}
			}
			Log.i(AsyncImageLoader.class.getSimpleName(), "文件总共：" + dirPicPath.length + ",删除：" + count);
		}
	}

	/**
	 * 获取目录大小
	 * 
	 * @param dirPath
	 * @return
	 */
	private static int getDirSize(String dirPath)
	{
		// Sums the sizes of files whose names contain ".jpg" and recurses into subdirectories; an
		// empty or missing directory counts as 0.
		File dir = new File(dirPath);
		File[] dirFiles = dir.listFiles();
		if ( dirFiles == null || dirFiles.length == 0 )
		{
			return 0;
		}
		int dirSize = 0;
		for (int i = 0; i < dirFiles.length; i++)
		{
			if ( dirFiles[i].getName().contains(WHOLESALE_CONV) )
			{
				dirSize += dirFiles[i].length();
			}
			else if ( dirFiles[i].isDirectory() )
			{
				dirSize += getDirSize(dirFiles[i].getAbsolutePath());
			}
		}
		return dirSize;
	}

	/**
	 * 删除最旧图片（按照最后修改日期算）
	 * 
	 * @param dirPath
	 */
	@SuppressLint("NewApi")
	private static void removeCache(String dirPath)
	{
		// Each pass that reaches the end increments this static counter once, so after eleven
		// passes further calls do nothing for the life of the process.
		if ( removeCacheCounter <= 10 )
		{

			Log.i(tag, "根据文件空间大小清除图片");
			int dirSize = getDirSize(dirPath);
			int sdFreeMB = freeSpaceOnSd();
			Log.i(tag, "获取图片文件夹大小为(M)：" + (int) (dirSize / MB)
			        + "。计算sd卡剩余空间(M)："
			        + sdFreeMB);
			// 当图片文件夹大于10M，或者sd卡剩余空间小于基础值
			if ( dirSize > MB * CACHE_SIZE || FREE_SD_SPACE_NEEDED_TO_CACHE > sdFreeMB )
			{
				File dir = new File(dirPath);
				File[] files = dir.listFiles();
				if ( files != null )
				{
					// About 40% of the entries plus one, capped at the total: 10 files gives 5,
					// and 1 file gives 1.
					int removeFactor = Math.min((int) ((0.4) * files.length + 1), files.length);
					Arrays.sort(files, new FileLastModifSort()); // 按修改日期排序

					// 清理掉removeFactor项
					boolean deleted = false;
					for (int i = 0; i < removeFactor; i++)
					{
						// Only names containing ".jpg" are deleted, but other entries among the
						// oldest still use up the quota.
						if ( files[i].getName().contains(WHOLESALE_CONV) )
						{
							deleted |= files[i].delete();
						}
					}
					// If anything was deleted, the check repeats on the smaller directory;
					// recursion stops once the thresholds are met or nothing more can be deleted.
					if ( deleted )
					{
						Log.i(tag, "清理掉了40%的图片，自身调用。");
						removeCache(dirPath);
						return;
					}
				}
			}
			removeCacheCounter++;

		}
	}

	/**
	 * 计算sdcard上的剩余空间
	 * 
	 * @return
	 */
	private static int freeSpaceOnSd()
	{
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Both factors are converted to double before multiplying, so their product cannot
		// overflow; the result is truncated to whole megabytes.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	/**
	 * 根据文件的最后修改时间进行排序 *
	 */
	static class FileLastModifSort implements Comparator<File>
	{
		/**
		 * Sorts in ascending order of modification time, so the oldest files come first for
		 * removeCache.
		 */
		public int compare(File arg0, File arg1)
		{
			if ( arg0.lastModified() > arg1.lastModified() )
			{
				return 1;
			}
			else if ( arg0.lastModified() == arg1.lastModified() )
			{
				return 0;
			}
			else
			{
				return -1;
			}
		}
	}

}
