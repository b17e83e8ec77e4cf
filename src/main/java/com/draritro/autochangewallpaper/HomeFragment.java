/*
 * Lists the stored folders in a RecyclerView. A FolderLoader fetches them, onLoadFinished hands
 * them to the FolderAdapter, and each keystroke in the search field filters the adapter.
 * onCreateView must run before the loader callbacks and the text watcher, since both use the
 * adapter and search field it sets. A tapped card starts FolderInfoActivity with that folder's id.
 */
package com.draritro.autochangewallpaper;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.draritro.autochangewallpaper.adapter.FolderAdapter;
import com.draritro.autochangewallpaper.adapter.FolderClickListener;
import com.draritro.autochangewallpaper.adapter.FolderLoader;
import com.draritro.autochangewallpaper.data.FolderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen list of folders with a search field. The folders are reloaded on every resume, so
 * folders made or edited in FolderInfoActivity show on return. A card tap opens that folder.
 */
public class HomeFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<FolderInfo>>, FolderClickListener {

    private FolderAdapter adapter;
    private EditText searchText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // replaceFolders clears and refills the adapter's list, so it gets a list of its own.
        adapter = new FolderAdapter(this, new ArrayList<FolderInfo>());
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recyclerFolders);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        searchText = (EditText) root.findViewById(R.id.txtSearch);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change refilters with the whole current text, not just the typed
                // characters. Which folders match is up to the adapter's filter.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The note dialog comes up each time the screen is created until the "donotshow_note"
        // preference is true.
        if (!MyApplication.prefs.getBoolean("donotshow_note", false))
            AppIntents.showNoteDialog(getActivity(), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader drops any earlier load and starts a fresh one. initLoader would hand back
        // the cached result instead, and changes made in the editor would not show.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<List<FolderInfo>> onCreateLoader(int id, Bundle args) {
        // Only loader 0 is ever started, so the id and args need no checks.
        return new FolderLoader(getActivity());
    }

    /**
     * A search still in the field is run again over the new folders.
     */
    @Override
    public void onLoadFinished(Loader<List<FolderInfo>> loader, List<FolderInfo> folders) {
        // Replacing the list brings back every folder, so a search still typed in the field must
        // be applied again below.
        adapter.replaceFolders(folders);
        if (searchText.getText().length() > 0)
            adapter.getFilter().filter(searchText.getText());
    }

    @Override
    public void onLoaderReset(Loader<List<FolderInfo>> loader) {
        // The adapter keeps its own copy of the folders, so there is nothing to release.
    }

    @Override
    public void onFolderClick(View imageView, int position) {
        Intent intent = new Intent(getActivity(), FolderInfoActivity.class);
        // The tapped view's tag holds the folder id. The editor reads it from the "_id" extra.
        intent.putExtra("_id", (Integer) imageView.getTag());
        startActivity(intent);
    }
}
