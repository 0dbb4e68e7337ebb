/*
 * Downloads the images for one pack at a time and records finished packs in a comma-separated id
 * file in the cache directory. isPackDownloaded builds the list of missing image URLs and counts,
 * and startPackDownload relies on them, so it must run first. Each URL runs as an
 * ImageDownloadTask on a shared three-thread pool, and results return through a Handler to
 * handleDownloadComplete. That method shrinks the list, tracks errors, cancels above a 10% failure
 * rate, and on completion records the pack and fires the callback. Background downloads are
 * throttled through static state shared by all instances.
 */
package com.telvevel.helpers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.telvevel.icongame.R;
import com.telvevel.models.Game;
import com.telvevel.models.Logo;
import com.telvevel.models.Pack;
import com.telvevel.utils.AssetsLoader;
import com.telvevel.utils.CompleteCallback;
import com.telvevel.utils.Res;
import com.telvevel.utils.Utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.conn.ConnectTimeoutException;

public class PackDownloadHelper {
	/**
	 * Downloads one image to the path Utils derives from its URL and reports a status code and the
	 * URL to an optional handler.
	 */
	public static class ImageDownloadTask implements Runnable {
		private static final int CONNECT_TIMEOUT = 2000;
		private static final int READ_TIMEOUT = 4000;
		private String imageUrl;
		private OnCompleteHandler onCompleteHandler;

		/**
		 * The message's what is the status and obj is the URL; subclasses override onComplete,
		 * which runs on the handler's thread.
		 */
		public static class OnCompleteHandler extends Handler {
			public void handleMessage(Message msg) {
				String imageUrl = (String) msg.obj;

				onComplete(msg.what, imageUrl);
			}
			
			public void onComplete(int status, String imageUrl) {
			}
		}
		public ImageDownloadTask(String imageURL) {
			imageUrl = imageURL;
		}

		/**
		 * A null URL produces no message at all; without a handler the download still runs but no
		 * one is told.
		 */
		@Override
		public void run() {
			int status;
			
			if(imageUrl != null) {
				status = fetchImageFromUrl();
				
				if(onCompleteHandler != null) {
					onCompleteHandler.sendMessage(onCompleteHandler.obtainMessage(status, imageUrl));
				}
			}
		}

		public void setOnCompleteHandler(OnCompleteHandler handler) {
			onCompleteHandler = handler;
		}

		/**
		 * Writes to a ".tmp" file and renames it only after the whole body is read, so a
		 * half-written file never sits at the final path. Connection failures give
		 * STATUS_ERR_CONNECTION_LOST, a bad URL, missing file or non-image type give
		 * STATUS_ERR_SERVER_ERROR, and other I/O errors give storage-full or unknown depending on
		 * free memory.
		 */
		private int fetchImageFromUrl() {
			int status;
			String savePath = Utils.getFileSavePath(imageUrl);
			String saveTempPath = savePath + ".tmp";
			String saveDir = Utils.extractDir(savePath);
			boolean exists = true;

			if (!Utils.isDir(saveDir)) {
				exists = Utils.mkDirs(saveDir);
			}
			// A folder that can't be created with less than 25 MiB free is reported as storage
			// full; otherwise the cause is unknown.
			if (!exists) {
				Log.e(TAG, "Logo image save directory could not be created!");
				status = (Utils.getAvailableInternalMemory() < MEMORY_MINIMUM_THRESHOLD) ? STATUS_ERR_STORAGE_FULL : STATUS_ERR_UNKNOWN;
			} else {
				// Download to a temp file to prevent loading of partial images
				try {
					URLConnection connection = new URL(imageUrl).openConnection();
					connection.setConnectTimeout(CONNECT_TIMEOUT);
					connection.setReadTimeout(READ_TIMEOUT);

					// A missing Content-Type is accepted as an image
					String mimeType = connection.getContentType();

					if (mimeType == null || mimeType.contains("image/")) {
						java.io.File destinationFile = new java.io.File(savePath);
						java.io.File tempFile = new java.io.File(saveTempPath);

						InputStream input = connection.getInputStream();
						try {
							OutputStream output = new FileOutputStream(tempFile);
							try {
								byte[] buffer = new byte[10000];
								int read;

								// read returns -1 at end of stream, which ends the loop; a read of
								// 0 bytes writes nothing and carries on.
								while ((read = input.read(buffer, 0, buffer.length)) >= 0) {
									output.write(buffer, 0, read);
								}
							} finally {
								output.close();
							}
						} finally {
							input.close();
						}
						
						tempFile.renameTo(destinationFile);
						
						status = STATUS_SUCCESS;
					} else {
						Log.e(TAG, "Download Error: Invalid mime type: " + mimeType);
						status = STATUS_ERR_SERVER_ERROR;
					}
				} catch (MalformedURLException e) {
					Crashlytics.logException(e);
					status = STATUS_ERR_SERVER_ERROR;
					Log.e(TAG, "Download Error: " + e.getMessage());
				} catch (FileNotFoundException e) {
					Crashlytics.logException(e);
					status = STATUS_ERR_SERVER_ERROR;
					Log.e(TAG, "Download Error: " + e.getMessage());
				} catch (ConnectTimeoutException e) {
					Crashlytics.logException(e);
					status = STATUS_ERR_CONNECTION_LOST;
					Log.e(TAG, "Download Error: " + e.getMessage());
				} catch (UnknownHostException e) {
					Crashlytics.logException(e);
					status = STATUS_ERR_CONNECTION_LOST;
					Log.e(TAG, "Download Error: " + e.getMessage());
				} catch (SocketTimeoutException e) {
					Crashlytics.logException(e);
					status = STATUS_ERR_CONNECTION_LOST;
					Log.e(TAG, "Download Error: " + e.getMessage());
				} catch (IOException e) {
					Crashlytics.logException(e);
					status = (Utils.getAvailableInternalMemory() < MEMORY_MINIMUM_THRESHOLD) ? STATUS_ERR_STORAGE_FULL : STATUS_ERR_UNKNOWN;
					Log.e(TAG, "Download Error: " + e.getMessage());
					e.printStackTrace();
				}
			}

			return status;
		}
	}
	
	public static final String FILENAME = "downloaded_packs.pids";
	public static final String TAG = "PackDownloadHelper";
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_ERR_CONNECTION_LOST = 1;
	public static final int STATUS_ERR_SERVER_ERROR = 2;
	public static final int STATUS_ERR_STORAGE_FULL = 3;
	public static final int STATUS_ERR_UNKNOWN = 4;
	public static final int STATUS_ERR_BAD_URL = 5;
	/**
	 * The background search checks at most this many leading locked packs.
	 */
	public static final int NUM_LOCKED_PACKS_DOWNLOAD = 3;
	/**
	 * Ten minutes between background download starts.
	 */
	public static final int BACKGROUND_MIN_WAIT_MILLIS = 10 * 60 * 1000;
	
	private static final int LOADING_THREADS = 3;
	/**
	 * Thresholds of 25 MiB (foreground minimum), 100 MiB (post-download warning) and 500 MiB
	 * (background minimum).
	 */
	private static final long MEMORY_MINIMUM_THRESHOLD = 25 * 1024L * 1024L;
	private static final long MEMORY_WARNING_THRESHOLD = 100 * 1024L * 1024L;
	private static final long MEMORY_BACKGROUND_THRESHOLD = 500 * 1024L * 1024L;	
	/**
	 * Static and shared by all instances; cancelAllTasks replaces it, so use the field, never a
	 * saved reference.
	 */
	private static ExecutorService threadPool = Executors.newFixedThreadPool(LOADING_THREADS);
	
	
	public static int errorCount = 0;
	
	/**
	 * Static, so the ten-minute throttle and the running flag span all helper instances.
	 */
	private static long lastBackgroundDownloadTime = 0;
	private static boolean isRunning = false;
	private Context context;
	private ProgressDialog progressDialog;
	private ArrayList<String> packImageUrlsDownloading;
	private CompleteCallback completeCallback;
	private int pid = -1;
	private int packImagesCount;
	private int packLogosCount;
	private int progress;
	private HashMap<Integer, Integer> errorsList;
	private boolean isCancelled;
	private boolean isBackground;
	
	public PackDownloadHelper(Context ctx) {
		context = ctx;
	}
	
	/**
	 * Points Game.logos at this pack as a side effect and refreshes the counts and missing-URL
	 * list that startPackDownload and handleDownloadComplete use. Returns true only when nothing
	 * is missing.
	 */
	@SuppressLint("UseSparseArrays")
	public boolean isPackDownloaded(int pid) {
		Game.logos.setPid(pid);
		
		ArrayList<Logo> logos = Game.logos.getPackLogosArray();
		packLogosCount = logos.size();
		// Three pack images (small, large, large completion) plus one per logo; answer images are
		// not counted, so the total can be smaller than the number of URLs.
		packImagesCount = packLogosCount + 3;

		packImageUrlsDownloading = new ArrayList<String>();
		
		Pack pack = Game.packs.getPack(pid);
		String imageUrl;
		String localImageUrl;
		
		// Add missing pack images to download list
		imageUrl = pack.getSmallImageUrl();
		if(!Utils.isFile(Utils.getFileSavePath(imageUrl))) {
			packImageUrlsDownloading.add(imageUrl);
		}
		
		imageUrl = pack.getLargeImageUrl();
		if(!Utils.isFile(Utils.getFileSavePath(imageUrl))) {
			packImageUrlsDownloading.add(imageUrl);
		}
		
		imageUrl = pack.getLargeCompletionImageUrl();
		if(!Utils.isFile(Utils.getFileSavePath(imageUrl))) {
			packImageUrlsDownloading.add(imageUrl);
		}
		
		// Add missing or too small logo puzzle images to download list
		for(int i = 0; i < logos.size(); i++) {
			Logo logo = logos.get(i);
			
			imageUrl = logo.getImageUrl();
			localImageUrl = Utils.getFileSavePath(imageUrl);
			// A local file under 500 bytes is treated as missing and fetched again.
			if(!Utils.isFile(localImageUrl) || Utils.getFileSize(localImageUrl) < 500) {
				packImageUrlsDownloading.add(imageUrl);
			}
			
			imageUrl = logo.getAnswerImageUrl();
			// An answer image is fetched only when its URL differs from the puzzle image URL.
			if(!logo.getImageUrl().equals(imageUrl)) {
				localImageUrl = Utils.getFileSavePath(imageUrl);
				if(!Utils.isFile(localImageUrl) || Utils.getFileSize(localImageUrl) < 500) {
					packImageUrlsDownloading.add(imageUrl);
				}
			}
		}
		
		return packImageUrlsDownloading.size() == 0;
	}

	/**
	 * Background requests are dropped silently by the throttle, without Wi-Fi or with under 500
	 * MiB free; foreground requests need 25 MiB and otherwise show a storage dialog. Cancels every
	 * queued task, resets error state and queues one task per missing URL.
	 */
	@SuppressLint("UseSparseArrays")
	public void startPackDownload(CompleteCallback completeCallback, boolean isBackground, int pid) {
		long timeSinceBackgroundDownload = System.currentTimeMillis() - lastBackgroundDownloadTime;
		
		if(isBackground && (isRunning || timeSinceBackgroundDownload < BACKGROUND_MIN_WAIT_MILLIS)) {
			return;
		}
		
		if(progressDialog != null && !isBackground) {
			progressDialog.dismiss();
		}
		
		long interalMemory = Utils.getAvailableInternalMemory();
		boolean hasWifi = Utils.hasNetworkWifi(context);
		
		if(isBackground && (interalMemory < MEMORY_BACKGROUND_THRESHOLD || !hasWifi)) {
			String reason = !hasWifi ? "Not connected to WiFi!" : "Low internal memory!";
			Log.d(TAG, "Background download prevented: " + reason);
			
			return;
		} else if(!isBackground && interalMemory < MEMORY_MINIMUM_THRESHOLD) {
			new AlertDialog.Builder(context)
				.setTitle(getStatusTitle(STATUS_ERR_STORAGE_FULL))
				.setMessage(getStatusMessage(STATUS_ERR_STORAGE_FULL))
				.setCancelable(false)
				.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.create()
				.show();
			
			return;
		}
		
		if(!isBackground) {
			progressDialog = new ProgressDialog(context);
			
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(Res.getString(R.string.pack_download_message));
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(packLogosCount);
			progressDialog.setCancelable(false);
			progressDialog.show();
			
			// The dialog's max is the logo count, so progress is scaled: 20 logos give 23 images,
			// and with 5 missing (23 - 5) / 23 * 20 = 15.65 is truncated to 15.
			progress = (int) (((float) (packImagesCount - packImageUrlsDownloading.size()) / (float) packImagesCount) * packLogosCount);
			progressDialog.setProgress(progress);
		}
		
		// Any other download in flight is stopped; its late results are ignored by
		// handleDownloadComplete unless the URL is also in the new list.
		cancelAllTasks();
		
		this.completeCallback = completeCallback;
		this.isBackground = isBackground;
		this.pid = pid;
		isRunning = true;
		isCancelled = false;
		errorCount = 0;
		errorsList = new HashMap<Integer, Integer>();
		// Set on foreground starts too, so a user download also postpones the next background one.
		lastBackgroundDownloadTime = System.currentTimeMillis();
		
		for(String imageUrl : packImageUrlsDownloading) {
			downloadImage(imageUrl);
		}
	}
	
	/**
	 * With null pids the current file is read and ",pid" appended; otherwise the given list, which
	 * gains the pid, is written back through Utils.implode.
	 */
	public void setPackDownloaded(int pid, ArrayList<String> pids) {
		if(pids == null) {
			String spids = Utils.fileToString(com.telvevel.models.Config.getCacheDir() + "/" + FILENAME);
			spids += "," + pid;
			Utils.stringToFile(com.telvevel.models.Config.getCacheDir() + "/" + FILENAME, spids);
		} else {
			pids.add("" + pid);
			Utils.stringToFile(com.telvevel.models.Config.getCacheDir() + "/" + FILENAME, Utils.implode(pids));
		}
	}
	
	/**
	 * Ids stay strings, so callers match with indexOf("" + pid).
	 */
	public ArrayList<String> getDownloadedPacks() {
		String spids = Utils.fileToString(com.telvevel.models.Config.getCacheDir() + "/" + FILENAME);
		return new ArrayList<String>(Arrays.asList(spids.split(",")));
	}
	
	public void downloadNextPackInBackground() {
		downloadNextPackInBackground(-1, false);
	}
	/**
	 * Picks startingPid if it is not yet recorded, else the first unrecorded unlocked pack, else
	 * an unrecorded pack among the first three locked ones. Passing true clears the throttle time,
	 * though a running download still blocks the start.
	 */
	public void downloadNextPackInBackground(int startingPid, boolean overrideMinWaitTime) {
		if(overrideMinWaitTime) {
			lastBackgroundDownloadTime = 0;
		}
		
		Pair<ArrayList<Pack>, ArrayList<Pack>> packs = Game.packs.getPacksListForDownload();
		ArrayList<Pack> unlocked = packs.first;
		ArrayList<Pack> locked = packs.second;
		ArrayList<String> downloaded = getDownloadedPacks();
		int pid;
		
		// If pid specified, start with that pack if necessary
		if(startingPid != -1 && downloaded.indexOf(""+startingPid) > -1) {
			startingPid = -1;
		}
		
		// Download first unlocked pack
		pid = startingPid;
		if(pid == -1) {
			for(Pack p : unlocked) {
				if(downloaded.indexOf(""+p.getPid()) == -1) {
					pid = p.getPid();
					break;
				}
			}
		}

		// If no more unlocked packs, download next locked packs
		if(pid == -1) {
			int count = 0;
			for(Pack p : locked) {
				if(downloaded.indexOf(""+p.getPid()) == -1) {
					pid = p.getPid();
					break;
				}
				
				// Counts only already-recorded locked packs: once the first three are all recorded
				// the search stops without scheduling anything.
				if(++count == NUM_LOCKED_PACKS_DOWNLOAD) {
					return;
				}
			}
		}
		
		if(pid == -1) {
			Log.d(TAG, "No more packs to download!");
		} else {
			// A pack whose files are all on disk is recorded without any network work.
			if(isPackDownloaded(pid)) {
				setPackDownloaded(pid, downloaded);
			} else {
				startPackDownload(null, true, pid);
			}
		}
	}
	
	/**
	 * The handler is built on the calling thread, which needs a Looper; completion callbacks then
	 * run on that thread.
	 */
	public void downloadImage(String imageURL) {
		ImageDownloadTask currentTask = new ImageDownloadTask(imageURL);
		
		currentTask.setOnCompleteHandler(new ImageDownloadTask.OnCompleteHandler() {
			@Override
			public void onComplete(int status, String imageUrl) {
				handleDownloadComplete(status, imageUrl);
			}
		});
		
		threadPool.execute(currentTask);
	}
	
	/**
	 * Each result removes its URL whether it succeeded or not, so the pack completes once every
	 * URL has reported and at most 10% have failed.
	 */
	public void handleDownloadComplete(int status, String imageUrl) {
		int pos = packImageUrlsDownloading.indexOf(imageUrl);
		
		if(pos > -1) {
			packImageUrlsDownloading.remove(pos);
			
			if(status == STATUS_SUCCESS) {
				if(!isBackground) {
					progress = (int) (((float) (packImagesCount - packImageUrlsDownloading.size()) / (float) packImagesCount) * packLogosCount);
					progressDialog.setProgress(progress);
				}
			} else {
				// Without any network, every failure is recorded as a lost connection whatever the
				// task reported.
				status = Utils.hasNetwork() ? status : STATUS_ERR_CONNECTION_LOST;
				errorsList.put(status, errorsList.containsKey(status) ? (errorsList.get(status) + 1) : 1);
				
				int totalErrors = 0;
				int maxOccurrencesErrorCode = 0;
				int maxOccurrencesErrorCodeCount = 0;
				
				// Finds the error code with the most failures for the dialog; on a tie the first
				// one met in HashMap order wins.
				for(Map.Entry<Integer, Integer> entry : errorsList.entrySet()) {
					totalErrors += entry.getValue();
					
					if(entry.getValue() > maxOccurrencesErrorCodeCount) {
						maxOccurrencesErrorCodeCount = entry.getValue();
						maxOccurrencesErrorCode = entry.getKey();
					}
				}
				
				// Failures are divided by packImagesCount: with 23 images, 3 failures give 0.13
				// and cancel, while 2 give 0.087 and let the download go on. isCancelled makes
				// sure only the first crossing shows a dialog.
				float failRate = ((float) totalErrors / (float) packImagesCount);
				
				if(failRate > 0.1f && !isCancelled) {
					isCancelled = true;
					cancelAllTasks();
					isRunning = false;
					
					if(!isBackground) {
						progressDialog.dismiss();
						new AlertDialog.Builder(context)
							.setTitle(getStatusTitle(maxOccurrencesErrorCode))
							.setMessage(getStatusMessage(maxOccurrencesErrorCode))
							.setCancelable(false)
							.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							})
							.create()
							.show();
					}
				}
			}
			
			// Clears the running flag, dismisses the dialog, warns below 100 MiB free, records the
			// pack and finally calls the callback, which may be null for background runs.
			if(packImageUrlsDownloading.size() == 0 && !isCancelled) {
				isRunning = false;
				
				if(!isBackground) {
					progressDialog.dismiss();

					if(Utils.getAvailableInternalMemory() < MEMORY_WARNING_THRESHOLD) {
						new AlertDialog.Builder(context)
							.setTitle(R.string.pack_download_storage_warning_title)
							.setMessage(Res.getString(R.string.pack_download_storage_warning_msg).replace("[game_name]", "Icon Game"))
							.setCancelable(false)
							.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							})
							.create()
							.show();
					}
				}
				
				setPackDownloaded(pid, null);
				
				if(completeCallback != null) {
					completeCallback.onComplete();
				}
			}
		}
	}
	
	/**
	 * shutdownNow interrupts running tasks and drops queued ones; a new pool is created at once so
	 * later downloadImage calls still have one to run on.
	 */
	public static void cancelAllTasks() {
		threadPool.shutdownNow();
		threadPool = Executors.newFixedThreadPool(LOADING_THREADS);
	}
	
	/**
	 * Only success and lost connection have titles of their own; every other code, including
	 * unknown ones, gets the generic failure title.
	 */
	public String getStatusTitle(int status) {
		String title;
		
		switch(status) {
			case STATUS_SUCCESS:
				title = Res.getString(R.string.pack_download_title_complete);
				break;
			case STATUS_ERR_CONNECTION_LOST:
				title = Res.getString(R.string.pack_download_title_connection_lost);
				break;
			default:
				title = Res.getString(R.string.pack_download_title_failed);
				break;
		}
		
		return title;
	}
	public String getStatusMessage(int status) {
		String message;
		
		switch(status) {
			case STATUS_SUCCESS:
				message = Res.getString(R.string.pack_download_msg_success);
				break;
			case STATUS_ERR_CONNECTION_LOST:
				message = Res.getString(R.string.pack_download_msg_connection_lost);
				break;
			case STATUS_ERR_SERVER_ERROR:
				message = Res.getString(R.string.pack_download_msg_server_error);
				break;
			case STATUS_ERR_STORAGE_FULL:
				message = Res.getString(R.string.pack_download_msg_storage_full);
				break;
			default:
				message = Res.getString(R.string.pack_download_msg_unknown);
				break;
		}
		
		return message;
	}
	
	/**
	 * Background downloading starts only after AssetsLoader reports completion, and still passes
	 * through the throttle and memory checks.
	 */
	public void onResume() {
		if(AssetsLoader.isComplete()) {
			downloadNextPackInBackground();
		}
	}
	
	public void onPause() {
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
