/*
 * Keeps a first-in, first-out queue of pending downloads and a count of running ones. createTask
 * appends to the queue and launches tasks until the count reaches the limit, and each completion
 * or error frees a slot through taskEnded before the caller's listener runs. The manager registers
 * itself as all four xhttpAsync listeners and forwards each event by task id to the optional
 * listener set for it. The queue and counter are not synchronized, so all calls must stay on one
 * thread.
 */
package peldelin.AddOn.xhttpsdk.com;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;

/**
 * Downloads to files, one xhttpAsync per task. At most maxTasks run at once; the rest wait in
 * a queue and the next one starts when a running task completes or fails. Listeners are called
 * on the thread that created the task (xhttpAsync's handler).
 */
public class xdownloadTaskManager implements xhttpAsync.OnConnectListener,
		xhttpAsync.OnDownloadListener, xhttpAsync.OnCompleteListener, xhttpAsync.OnErrorListener {

	/**
	 * Passed to each new xhttpAsync, so a change affects only tasks started afterwards.
	 */
	private int uTimeOut = 3000;
	/**
	 * Raising the limit does not start waiting tasks by itself; they start on the next createTask
	 * or when a task ends.
	 */
	private int uMaxTasks = 5;
	private int uRunningTasks = 0;
	private List<Task> queuedTasks = new LinkedList<Task>();

	private static class Task {
		/**
		 * A caller-chosen id that is never checked for uniqueness, so duplicate ids give events
		 * that cannot be told apart.
		 */
		int id;
		String url;
		String savePath;
	}

	private OndownloadConnectListener mConnectListener;
	private OndownloadUpdateListener mUpdateListener;
	private OndownloadCompleteListener mCompleteListener;
	private OndownloadErrorListener mErrorListener;

	public void settimeOut(int uTimeOut) {
		this.uTimeOut = uTimeOut;
	}

	public void setmaxTasks(int uMaxTasks) {
		this.uMaxTasks = uMaxTasks;
	}

	// queues the task and starts it when a slot is free; returns its id
	public int createTask(int id, String url, String savePath) {
		Log.e("trace", "createTask " + id + " " + url + " -> " + savePath);
		Task task = new Task();
		task.id = id;
		task.url = url;
		task.savePath = savePath;
		queuedTasks.add(task);
		startQueuedTasks();
		// Returns the id that was passed in; no id is generated.
		return id;
	}

	// drops the queued tasks; running ones finish
	public void clear() {
		// Running tasks keep their slots and still fire listeners, but when they end the empty
		// queue starts nothing.
		queuedTasks.clear();
	}

	private void startQueuedTasks() {
		// Example: with the limit at 5, four tasks running and three queued, one task starts and
		// two keep waiting.
		while (uRunningTasks < uMaxTasks && !queuedTasks.isEmpty()) {
			Task task = queuedTasks.remove(0);
			xhttpAsync xhttp = new xhttpAsync(task.id, uTimeOut);
			xhttp.setOnConnectListener(this);
			xhttp.setOnDownloadListener(this);
			xhttp.setOnCompleteListener(this);
			xhttp.setOnErrorListener(this);
			// The task is counted before download is called, so a task that ends straight away
			// still releases a slot it really holds.
			uRunningTasks++;
			xhttp.download(task.id, task.url, task.savePath);
		}
	}

	private void taskEnded() {
		uRunningTasks--;
		startQueuedTasks();
	}

	@Override
	public void onConnect(xhttpAsync xhttp, int taskId, int arg1) {
		// Each listener is optional, and an event with none set is dropped.
		if (mConnectListener != null) {
			mConnectListener.ondownloadConnect(taskId);
		}
	}

	@Override
	public void onDownload(xhttpAsync xhttp, int taskId, int percent) {
		if (mUpdateListener != null) {
			mUpdateListener.ondownloadUpdate(taskId, percent);
		}
	}

	@Override
	public void onComplete(xhttpAsync xhttp, Object result, int taskId, int arg1) {
		// The cast assumes the result is the xdownloadInfo produced by a file download.
		xdownloadInfo info = (xdownloadInfo) result;
		Log.e("trace", "download complete " + taskId + " " + info.getSavePath() + " size = " + info.getDownloadedSize());
		// The slot is freed and the next queued task started before the listener runs, so a task
		// the listener creates joins the queue behind those already waiting.
		taskEnded();
		if (mCompleteListener != null) {
			mCompleteListener.ondownloadComplete(taskId, info.getDownloadedSize());
		}
	}

	@Override
	public void onError(xhttpAsync xhttp, Exception error, int taskId, int arg1) {
		Log.e("trace", "download error " + taskId + " " + error);
		taskEnded();
		if (mErrorListener != null) {
			mErrorListener.ondownloadError(taskId, error);
		}
	}

	public void setOndownloadConnectListener(OndownloadConnectListener l) {
		mConnectListener = l;
	}

	public void setOndownloadUpdateListener(OndownloadUpdateListener l) {
		mUpdateListener = l;
	}

	public void setOndownloadCompleteListener(OndownloadCompleteListener l) {
		mCompleteListener = l;
	}

	public void setOndownloadErrorListener(OndownloadErrorListener l) {
		mErrorListener = l;
	}

	public interface OndownloadConnectListener {
		void ondownloadConnect(int taskId);
	}

	public interface OndownloadUpdateListener {
		void ondownloadUpdate(int taskId, int percent);
	}

	public interface OndownloadCompleteListener {
		void ondownloadComplete(int taskid, int size);
	}

	public interface OndownloadErrorListener {
		void ondownloadError(int taskId, Exception error);
	}
}
