/*
 * Deletes the given paths on an AsyncTask worker thread and reports to the listener, on the main
 * thread, how many bytes were freed.
 */
package com.fm.studio.task;

import android.os.AsyncTask;

import java.io.File;

public class DeleteTask extends AsyncTask<String, Void, Long> {

    public interface DeleteListener {
        void onDeleted(long size);
    }

    private DeleteListener listener;

    public DeleteTask(DeleteListener listener) {
        this.listener = listener;
    }

    /**
     * The length is read before delete because a deleted file reports 0, and it counts only if
     * delete succeeds: for files of 100 and 200 bytes where the second delete fails, the result is
     * 100.
     */
    protected Long deleteFiles(String... params) {
        long selectedSize = 0;
        for (int i = 0; i < params.length; i++) {
            File file = new File(params[i]);
            long temp = file.length();
            if (file.delete()) selectedSize += temp;
        }
        return selectedSize;
    }

    protected void onDeleted(Long aLong) {
        if (listener != null) {
            listener.onDeleted(aLong);
        }
    }

    @Override
    protected Long doInBackground(String... params) {
        return deleteFiles(params);
    }

    @Override
    protected void onPostExecute(Long aLong) {
        onDeleted(aLong);
    }
}
