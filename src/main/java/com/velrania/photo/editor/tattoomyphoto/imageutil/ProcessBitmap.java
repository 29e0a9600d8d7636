/*
 * Writes the editor's result bitmap to a temporary JPEG on a background thread and hands the saved
 * path to a listener on the main thread. The file name is Tattoo_ plus the value of
 * Tools.getFileName, and only the first view passed to execute is used.
 */
package com.velrania.photo.editor.tattoomyphoto.imageutil;

import android.content.Context;
import android.os.AsyncTask;

import com.velrania.photo.editor.tattoomyphoto.common.Tools;
import com.velrania.photo.editor.tattoomyphoto.interfaces.OnGeneratingBitmapCompleted;
import com.velrania.photo.editor.tattoomyphoto.view.TattooEditorView;

public final class ProcessBitmap extends AsyncTask<TattooEditorView, Void, String> {

    private Context context;
    private OnGeneratingBitmapCompleted delegate;

    public ProcessBitmap(Context context, OnGeneratingBitmapCompleted delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    protected final String doInBackground(final TattooEditorView... params) {
        return Tools.saveTempBitmap(context, params[0].getResultBitmap(),
                "Tattoo_" + Tools.getFileName() + ".jpg");
    }

    @Override
    protected final void onPostExecute(final String result) {
        // Runs on the UI thread after doInBackground and forwards the string Tools.saveTempBitmap
        // returned.
        delegate.onBitmapPrepareFinished(result);
    }

}
