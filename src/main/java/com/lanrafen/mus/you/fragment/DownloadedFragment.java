package com.lanrafen.mus.you.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** Lists the downloaded files of the public Music folder. */
public class DownloadedFragment extends Fragment {
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        loadDownloads();
        return listView;
    }

    /** Also run by MainActivity after a download; there is no list to fill before the view. */
    public void loadDownloads() {
        if (adapter == null) {
            return;
        }
        // Cleared first so that a rerun replaces the list instead of appending to it.
        adapter.clear();
        String[] names = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).list();
        // File.list gives null when the folder is missing or cannot be read; the list then stays
        // empty.
        if (names != null) {
            adapter.addAll(names);
        }
    }
}
