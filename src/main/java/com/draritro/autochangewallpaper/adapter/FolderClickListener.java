/*
 * Callback reporting a tapped folder card's thumbnail view and list position.
 */
package com.draritro.autochangewallpaper.adapter;

import android.view.View;

public interface FolderClickListener {
    void onFolderClick(View imageView, int position);
}
