/*
 * Binds Img objects to views and loads their bitmaps off the main thread. bind tags the view, then
 * either shows an already decoded bitmap at once or calls bitmapNotDecoded and queues a download
 * on a four-thread pool (URL set, file absent) or a decode on a single thread. A successful
 * download chains into a decode, and decode results come back through a static Handler that calls
 * bitmapDecoded for views still tagged with that image. taskImgSet stops an image being queued
 * twice while a task is pending, and task objects are reused through two deques.
 */
package util.bitmap;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 图片下载池
 */
@SuppressLint("HandlerLeak")
public abstract class ImgPool {

    /**
     * Created when the class initializes, so it runs on that thread's looper; postResult, and with
     * it bitmapDecoded, runs there.
     */
    private static Handler handler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
            	DecodeTask task = (DecodeTask) msg.obj;
            	task.postResult();
        	}
    	};

    private LinkedBlockingDeque<DecodeTask> decodeTaskObjCachePool = new LinkedBlockingDeque<DecodeTask>();
    private ExecutorService decodeThreadPool = Executors.newSingleThreadExecutor();
    private LinkedBlockingDeque<DownloadTask> downloadTaskObjCachePool = new LinkedBlockingDeque<DownloadTask>();
    private ExecutorService downloadThreadPool = Executors.newFixedThreadPool(4);
    private Set<Img<?>> imgSet = Collections.synchronizedSet(new LinkedHashSet<Img<?>>());
    private String TAG = ImgPool.class.getName();
    private Set<Img<?>> taskImgSet = Collections.synchronizedSet(new HashSet<Img<?>>());
    private HashSet<View> viewSet = new HashSet<View>();
    private boolean isShutDown;
    /**
     * Set by waitMainThread; every task spins with Thread.yield until the clock passes it, e.g.
     * waitMainThread(500) at time T holds tasks until T+500.
     */
    private long startTimeLine;

    /**
     * 添加一个启动时间点，在真正执行任务时，保证在时间点之后执行
     *
     * @param time 启动之前等待的时间长度
     */
    public void waitMainThread(long time) {
        	startTimeLine = System.currentTimeMillis() + time;
    	}

    public ImgPool() {
        	ImgUtil.registMemoryAlarm(new ImgUtil.MemoryListener() {

            		@Override
            		public void onLowMemory() {
                		releaseSomeMemory();
            		}

            		@Override
            		public void onOutOfMemory() {
                		releaseSomeMemory();
            		}
        	});
    	}

    /**
     * The tag is updated first so the visibility checks made later by tasks see this image as
     * current for the view.
     */
    public void bind(Img<?> img, View view) {
        	bindImgToView(img, view);

        	if (img.isBitmapDecoded()) {
            	bitmapDecoded(img, view, false);
        	} else {
            	bitmapNotDecoded(view);

            	// Remembered so shutdown can hide the view.
            	viewSet.add(view);
            	// A pending task already exists for this image when it is in taskImgSet; the new
            	// view is picked up when that task posts its result, since postResult walks all
            	// bound views.
            	if (!taskImgSet.contains(img)) {
                	taskImgSet.add(img);
                	imgSet.add(img);

                	if (img.getUrl() != null && !img.fileExists()) {
                    	DownloadTask task = obtainDownloadTask(img);
                    	downloadThreadPool.execute(task);
                	} else {
                    	DecodeTask task = obtainDecodeTask(img);
                    	decodeThreadPool.execute(task);
                	}
            	}
        	}
    	}

    public abstract void bitmapDecoded(Img<?> img, View view, boolean fromTask);

    public abstract void bitmapNotDecoded(View view);

    /**
     * 将图片绑定到视图，并解除视图与旧图片的绑定
     *
     * @param img
     * @param view
     */
    private void bindImgToView(Img<?> img, View view) {
        	// The tag under key Integer.MAX_VALUE marks which image a view currently shows;
        	// isImgVisible and postResult compare against it.
        	Img<?> oldImg = (Img<?>) view.getTag(Integer.MAX_VALUE);
        	if (img != oldImg) {
            	if (oldImg != null) {
                	oldImg.unbindView(view);
            	}

            	img.bindView(view);

            	view.setTag(Integer.MAX_VALUE, img);
        	}
    	}

    /**
     * True when any bound view still carries this image in its tag, so a view reused for another
     * image stops counting; always false after shutdown, which makes pending tasks skip their
     * work.
     */
    private final boolean isImgVisible(Img<?> img) {
        	boolean isVisible = false;
        	if (!isShutDown) {
            	Iterator<View> iterator = img.getBindedViews().iterator();

            	while (iterator.hasNext()) {
                	View view = iterator.next();

                	if (view.getTag(Integer.MAX_VALUE) == img) {
                    	isVisible = true;
                    	break;
                	}
            	}
        	}
        	return isVisible;
    	}

    private DecodeTask obtainDecodeTask(Img<?> img) {
        	DecodeTask task = null;
        	try {
            	// poll returns null on an empty deque, in which case a new task is made.
            	task = decodeTaskObjCachePool.poll();
        	} catch (Exception e) {
            	e.printStackTrace();
        	}
        	if (task == null) {
            	task = new DecodeTask(img);
        	} else {
            	task.img = img;
        	}
        	return task;
    	}

    private DownloadTask obtainDownloadTask(Img<?> img) {
        	DownloadTask task = null;
        	try {
            	task = downloadTaskObjCachePool.poll();
        	} catch (Exception e) {
            	e.printStackTrace();
        	}
        	if (task == null) {
            	task = new DownloadTask(img);
        	} else {
            	task.img = img;
        	}
        	// A reused task may still carry the count from its last image, so it starts again at
        	// zero.
        	task.retryCount = 0;
        	return task;
    	}
    
    public void releaseSomeMemory() {
    	Log.e(ImgPool.class.getName(), "OutOfMemory: 开始释放内存");
    	int num = 0;
    	try {
    		// Iterates a snapshot array so images added by bind during the loop do not disturb it.
    		for (Img<?> img : imgSet.toArray(new Img<?>[0])) {
                 		// Only decoded images with no view showing them are recycled.
                 		if (img.isBitmapDecoded() && !isImgVisible(img)) {
                     	Bitmap bitmap = img.getBitmap();
                     	// Size estimate assumes 4 bytes per pixel.
                     	Log.e(ImgPool.class.getName(), "释放内存" + bitmap.getHeight() * bitmap.getWidth() * 4 / 1024 + "/kb");
                     	img.recycle();
                     	num ++;
                 	}
                 	// Stops once more than 20 are freed, so at most 21 images are recycled per
                 	// call.
                 	if(num > 20){
                 		break;
                 	}
        	}
    		System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
    }

    /**
     * 关闭线程池，回收Bitmap
     */
    public void shutdown() {
        	Log.i(TAG, "Shut down the ThreadPool and Recycle Bitmaps");
        	// Makes isImgVisible return false, so queued tasks that still start do no download or
        	// decode.
        	isShutDown = true;
        	downloadThreadPool.shutdownNow();
        	decodeThreadPool.shutdownNow();

        	// Views are hidden first and bitmaps are recycled a second later on the handler's
        	// thread.
        	for (View view : viewSet) {
            	view.setVisibility(View.INVISIBLE);
        	}

        	handler.postDelayed(new Runnable() {

            		@Override
            		public void run() {
                		for (Img<?> img : imgSet) {
                    	img.recycle();
                	}
            	}
        	}, 1000);

    	}

    private class DownloadTask implements Runnable {
        	public Img<?> img;
        	/**
        	 * Number of resubmissions made for the current image; with the limit of 3, one image
        	 * gets at most four download attempts.
        	 */
        	public int retryCount;

        	public DownloadTask(Img<?> img) {
            	this.img = img;
        	}

        	@Override
        	public void run() {
            	try {
                	// 设置线程优先级，下载其优先级较低
                	Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

                	while (startTimeLine > System.currentTimeMillis()) {
                    	Thread.yield();
                	}

                	// Downloads only while some view still shows the image; otherwise the image
                	// leaves taskImgSet so a later bind can queue it again.
                	if (isImgVisible(img)) {
                    	boolean result = img.download();
                    	if (result) {
                        	if (!isShutDown) {
                            	DecodeTask task = obtainDecodeTask(img);
                            	decodeThreadPool.execute(task);
                        	}
                    	} else {
                        	Log.e(TAG, "重新提交下载任务:RUL=" + img.getUrl());
                        	// 重新提交下载，下载不成功，迭代3次再放弃
                        	if (retryCount < 3) {
                            	retryCount++;
                            	// The same object is resubmitted, so it returns before being put
                            	// back in the cache, where another image could otherwise claim it
                            	// while it is still queued.
                            	downloadThreadPool.execute(this);
                            	// 任务仍在使用中，不放回缓存池
                            	return;
                        	} else {
                            	Log.e(TAG, "不再重新提交下载任务:RUL=" + img.getUrl());
                            	retryCount = 0;
                            	// Giving up frees the image so a later bind can start a fresh
                            	// download.
                            	taskImgSet.remove(img);
                        	}
                    	}
                	} else {
                    	taskImgSet.remove(img);
                	}

                	// On success the image stays in taskImgSet; the decode task removes it when it
                	// finishes.
                	downloadTaskObjCachePool.addLast(this);
            	} catch (Exception e) {
                	e.printStackTrace();
            	} catch (Error e) {
        			e.printStackTrace();
        		}
        	}
    	}

    private class DecodeTask implements Runnable {
        	public Img<?> img;

        	public DecodeTask(Img<?> img) {
            	this.img = img;
        	}

        	/**
        	 * Runs on the handler's thread; fromTask is true to tell subclasses the bitmap arrived
        	 * asynchronously.
        	 */
        	public void postResult() {

            	for (View v : img.getBindedViews()) {
                	if (v.getTag(Integer.MAX_VALUE) == img) {
                    	bitmapDecoded(img, v, true);
                	}
            	}

            	// The task goes back to the cache only here, after the result is posted, so its
            	// img field cannot be overwritten by obtainDecodeTask before postResult reads it.
            	decodeTaskObjCachePool.add(this);
        	}

        	@Override
        	public void run() {
            	// Kept in a local so the catch block and final removal use the image this run
            	// started with.
            	final Img<?> img = this.img;
            	try {
                	while (startTimeLine > System.currentTimeMillis()) {
                    	Thread.yield();
                	}

                	if (isImgVisible(img) && img.decodeBitmap()) {
                    	// Checked again because a view may have been rebound to another image
                    	// while decoding.
                    	if (isImgVisible(img)) {
                        	sendDecodedFinishMessage();
                    	}
                	}
            	} catch (Exception e) {
                	// A failed decode deletes the cache file, and for images with a URL the
                	// downloaded file too.
                	img.deleteCacheFile();
                	if (img.getUrl() != null) {
                    	img.deleteFile();
                	}
                	Log.e(TAG, "Pic Decode Failure ！ FilePath: " + img.getImagePath());
                	e.printStackTrace();
            	} catch (Error e) {
            		e.printStackTrace();
            	}
            	
            	// Always removed, whether decoding succeeded, failed or was skipped, so the image
            	// can be queued again.
            	taskImgSet.remove(img);
        	}

        	private void sendDecodedFinishMessage() {
            	Message message = Message.obtain();
            	message.obj = DecodeTask.this;
            	handler.sendMessage(message);
        	}
    	}
}
