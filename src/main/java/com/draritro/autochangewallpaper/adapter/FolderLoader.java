/*
 * Loads every folder record on a background thread for a loader callback and keeps the last result
 * so it can be handed back at once when loading restarts. Starting delivers any kept list, then
 * reloads when nothing is kept or the content has changed. Stopping cancels the running load, and
 * resetting also drops the kept list.
 */
package com.draritro.autochangewallpaper.adapter;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.pm.PackageManager;

import com.draritro.autochangewallpaper.data.FolderInfo;

import java.util.List;

public class FolderLoader extends AsyncTaskLoader {

    private List<FolderInfo> folders;
    private final PackageManager packageManager;

    public FolderLoader(Context context) {
            super(context);
            packageManager = getContext().getPackageManager();
        }

        public List<FolderInfo> loadFolders() {
            return FolderInfo.getAllFolders();
        }

        public void deliverFolders(List<FolderInfo> folders) {

            // After a reset, a late non-null result is discarded instead of being kept.
            if (isReset() && folders != null) {
                return;
            }
            this.folders = folders;

            // A result that arrives while stopped is kept and handed over on the next start.
            if (isStarted()) {
                super.deliverResult(folders);
            }
        }

        public void dispatchCanceled(List<FolderInfo> folders) {
            super.onCanceled(folders);
        }

        @Override
        public void deliverResult(Object data) {
            deliverFolders((List<FolderInfo>) data);
        }

        @Override
        public void forceLoad() {
            super.forceLoad();
        }

        @Override
        public Object loadInBackground() {
            return loadFolders();
        }

        @Override
        public void onCanceled(Object data) {
            dispatchCanceled((List<FolderInfo>) data);
        }

        @Override
        protected void onReset() {
            onStopLoading();
            if (folders != null) {
                folders = null;
            }
        }

        @Override
        protected void onStartLoading() {
            if (folders != null) {
                deliverFolders(folders);
            }
            // takeContentChanged also clears the changed flag, so one change triggers one reload.
            if (takeContentChanged() || folders == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

    }
