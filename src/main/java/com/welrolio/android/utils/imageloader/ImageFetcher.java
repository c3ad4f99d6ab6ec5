package com.welrolio.android.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.welrolio.android.data.StanceModel;

/**
 * ImageFetcher loads the position bitmap of a StanceModel.
 */
public class ImageFetcher extends ImageWorker {

    public ImageFetcher(Context context) {
        super(context);
    }

    /**
     * The main process method, which will be called by the ImageWorker in the AsyncTask background
     * thread.
     *
     * @param context The context to use.
     * @param stanceModel The stanceModel to fetch the image from.
     * @return The resulting bitmap.
     */


    @Override
    protected Bitmap processBitmap(Context context, StanceModel stanceModel) {
        Bitmap bitmap;
        // An OutOfMemoryError triggers up to 20 more attempts, each preceded by System.gc(). A
        // recycled result ends the retries early.
        int tries = 20;
        try{
            bitmap = stanceModel.getPositionBitmap(context);
            if(!bitmap.isRecycled())
                return bitmap;
        }catch (OutOfMemoryError e){
            // Retry after garbage collection
            for(int i=0;i<tries;i++){
                System.gc();
                try{
                    bitmap = stanceModel.getPositionBitmap(context);
                    if(!bitmap.isRecycled())
                        return bitmap;
                    else
                        break;
                }catch (OutOfMemoryError e1){

                }
            }
        }catch (NullPointerException e){
            e.printStackTrace();


        }
        // Reached when the bitmap was recycled, all retries failed, or a NullPointerException was
        // caught. This call has no guard, so any error here reaches the caller.
        return stanceModel.getPositionBitmap(context);

    }
}
