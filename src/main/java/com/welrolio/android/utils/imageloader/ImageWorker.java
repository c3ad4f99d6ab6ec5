/*
 * Loads bitmaps for StanceModel objects into ImageViews on background AsyncTask threads, with
 * subclasses supplying the decode in processBitmap. loadImage puts a WorkerDrawable on the view
 * that shows the loading bitmap and weakly points to its BitmapWorkerTask. That link lets a later
 * request for the same view find the running task and either cancel or keep it, and lets a
 * finished task check that it still owns the view. Tasks block on pauseLock while setPauseWork has
 * paused them, and exitTasksEarly makes them skip decoding and drop their results.
 */
package com.welrolio.android.utils.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.welrolio.android.data.StanceModel;

import java.lang.ref.WeakReference;

public abstract class ImageWorker {
    private boolean imageFadeIn = false;

    protected Resources mResources;

    private Bitmap loadingBitmap;
    private ImageCache imageCache;
    private boolean exitTasksEarly = false;

    /**
     * Written by setPauseWork under pauseLock and read under the same lock by each waiting task.
     */
    protected boolean mPauseWork = false;
    private final Object pauseLock = new Object();

    protected ImageWorker(Context context) {
        mResources = context.getResources();
    }

    public void loadImage(StanceModel stanceModel, ImageView imageView){
        // A null model leaves the view and any running task untouched.
        if(stanceModel==null)	return;
        if(cancelPotentialWork(stanceModel,imageView)){
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            final WorkerDrawable workerDrawable = new WorkerDrawable(mResources, loadingBitmap, task);
            // The placeholder must be on the view before the task starts, because the task's
            // getAttachedImageView finds its ownership through this drawable.
            imageView.setImageDrawable(workerDrawable);
            task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, stanceModel);
        }
    }

    public void setLoadingImage(Bitmap bitmap) {
        loadingBitmap = bitmap;
    }
    public void setLoadingImage(int resId) {
        loadingBitmap = BitmapFactory.decodeResource(mResources, resId);
    }

    public void addImageCache(FragmentManager fragmentManager) {
        setImageCache(ImageCache.findOrCreateCache(fragmentManager));
    }

    public void setImageCache(ImageCache cache) {
        imageCache = cache;
    }

    public void setImageFadeIn(boolean fadeIn) {
        imageFadeIn = fadeIn;
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
    }
    public static void cancelWork(ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            bitmapWorkerTask.cancel(true);
        }
    }
    /**
     * Example: a view running a task for model A gets a request for B, so A's task is cancelled
     * and true lets loadImage start B; a repeat request for A returns false and A's task carries
     * on. A task that has not yet reached decodeInBackground still has a null model, so it is
     * always cancelled.
     */
    public static boolean cancelPotentialWork(StanceModel stanceModel, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final StanceModel bitmapData = bitmapWorkerTask.stanceModel;

            if (bitmapData == null || bitmapData.equals(stanceModel)==false) {
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was cancelled
        return true;
    }
    /**
     * Returns null for a null view, for a drawable that is not a WorkerDrawable (such as the final
     * bitmap), or for a task already collected through the weak reference.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
       if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof WorkerDrawable) {
                final WorkerDrawable workerDrawable = (WorkerDrawable) drawable;
                return workerDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    class BitmapWorkerTask extends AsyncTask<StanceModel, Void, Bitmap> {
        /**
         * Held weakly so a pending task does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imageViewReference;
        private StanceModel stanceModel;

        public BitmapWorkerTask(ImageView imageView) {
            this.imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(StanceModel... params) {
            return decodeInBackground(params);
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            handleCancelled(bitmap);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            deliverResult(bitmap);
        }
        // Decode image in background.
        protected Bitmap decodeInBackground(StanceModel... params) {
            stanceModel = params[0];

            synchronized (pauseLock) {
                // The condition is rechecked after every wake-up or interrupt, so a still-paused
                // task keeps waiting and a cancelled one leaves.
                while (mPauseWork && !isCancelled()) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {}
                }
            }

            Bitmap bitmap = null;

            // If the view was handed to a newer task in the meantime, the costly processBitmap
            // call is skipped and null is returned.
            if (!isCancelled() && getAttachedImageView() != null && !exitTasksEarly) {
                bitmap = processBitmap(getAttachedImageView().getContext(), params[0]);
            }
            return bitmap;
        }
        // Called when the processing is complete and the final bitmap should be set on the ImageView.
        protected void deliverResult(Bitmap bitmap) {
            if (isCancelled() || exitTasksEarly) {
                bitmap = null;
            }

            final ImageView imageView = getAttachedImageView();
            // The ownership check stops a stale task from overwriting the image of a view that has
            // since been given to another task.
            if (bitmap != null && imageView != null) {
                setImageWithFade(imageView, bitmap);
            }
        }

        // Wakes up paused tasks once this task is cancelled.
        protected void handleCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            // notifyAll wakes every paused task, not only this one; the others recheck their own
            // condition and go back to waiting while work is still paused.
            synchronized (pauseLock) {
                pauseLock.notifyAll();
            }
        }

        private ImageView getAttachedImageView() {
            final ImageView imageView = imageViewReference.get();
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
            if (this == bitmapWorkerTask) {
                return imageView;
            }
            return null;
        }
    }
    static class WorkerDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> workerReference;

        public WorkerDrawable(
                Resources resources, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(resources, bitmap);
            workerReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return workerReference.get();
        }
    }
    /**
     * Called on the background thread; a null result leaves the placeholder in place.
     */
    protected abstract Bitmap processBitmap(Context context, StanceModel stanceModel);

    private void setImageWithFade(ImageView imageView, Bitmap bitmap) {
        // The transition fades from transparent to the bitmap over 200 ms while the loading
        // bitmap, set as the background, shows through. Replacing the WorkerDrawable also ends the
        // view's link to the task.
        if(imageFadeIn){
            final TransitionDrawable td =
                    new TransitionDrawable(
                            new Drawable[] {
                                    new ColorDrawable(Color.TRANSPARENT),
                                    new BitmapDrawable(mResources, bitmap)
                            });
            // Set background to loading bitmap
            imageView.setBackgroundDrawable(
                    new BitmapDrawable(mResources, loadingBitmap));
            imageView.setImageDrawable(td);
            td.startTransition(200);
        }else{
            imageView.setImageBitmap(bitmap);
        }
    }
    public void setPauseWork(boolean pauseWork) {
        synchronized (pauseLock) {
            mPauseWork = pauseWork;
            // Only resuming needs a wake-up. Pausing affects tasks that have not yet passed the
            // wait loop, while tasks already decoding finish.
            if (!mPauseWork) {
                pauseLock.notifyAll();
            }
        }
    }

}
