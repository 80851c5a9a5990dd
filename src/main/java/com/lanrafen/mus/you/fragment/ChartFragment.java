/*
 * Shows a list of backend items. onCreateView builds a ListView with a custom ArrayAdapter, then
 * starts ChartTask. The task fetches the URL from the arguments, with the optional param appended,
 * on a background thread and adds the parsed items to the adapter on the main thread. Tapping a
 * row starts DetailActivity with the item's video id. Each row's download button hands the item to
 * DownloadManager, which saves it as an mp3 in the public Music folder.
 */
package com.lanrafen.mus.you.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanrafen.mus.you.DetailActivity;
import com.lanrafen.mus.you.R;
import com.lanrafen.mus.you.model.MusicItemModel;
import com.lanrafen.mus.you.util.AppConstants;
import com.lanrafen.mus.you.util.HttpFetcher;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Lists the items of a chart (or of a search, through param). A row opens DetailActivity, its
 * button downloads the item.
 */
public class ChartFragment extends Fragment {
    /**
     * Set in onCreateView before ChartTask starts, so onPostExecute always finds it.
     */
    private ArrayAdapter<MusicItemModel> adapter;

    /**
     * Keeping url and param in the arguments lets them survive recreation by the fragment manager;
     * param may be null, and HttpFetcher then fetches the url alone.
     */
    public static ChartFragment newInstance(String url, String param) {
        ChartFragment fragment = new ChartFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("param", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // Resource id 0 is enough, since getView inflates item_music itself and never uses a
        // default layout.
        adapter = new ArrayAdapter<MusicItemModel>(getActivity(), 0) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // Recycled rows are reused, but the click listener set below replaces the old one,
                // so the button downloads the item the row now shows.
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.item_music, parent, false);
                }
                final MusicItemModel item = getItem(position);
                ((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
                ImageLoader.getInstance().displayImage(item.getThumbnail(), (ImageView) row.findViewById(R.id.thumbnail));
                row.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        download(item);
                    }
                });
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("Y_VIDEO_ID", adapter.getItem(position).getVideoId());
                startActivity(intent);
            }
        });
        // Runs on every view creation, so a view rebuilt after being destroyed fetches again into
        // its new adapter.
        new ChartTask().execute(getArguments().getString("url"), getArguments().getString("param"));
        return listView;
    }

    private void download(MusicItemModel item) {
        DownloadManager.Request request =
                new DownloadManager.Request(Uri.parse(AppConstants.DOWNLOAD_URL + item.getVideoId()));
        request.setTitle(item.getTitle());
        // The title becomes the file name as is; for example, "Summer Love" is saved as
        // Music/Summer Love.mp3.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, item.getTitle() + ".mp3");
        ((DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /** Fetches and parses the list off the main thread; a failed fetch leaves the list empty. */
    private class ChartTask extends AsyncTask<String, Integer, MusicItemModel[]> {
        @Override
        protected MusicItemModel[] doInBackground(String... params) {
            try {
                String json = new HttpFetcher(params[0]).fetch(params[1]);
                return new Gson().fromJson(json, MusicItemModel[].class);
            } catch (Exception ex) {
                return new MusicItemModel[0];
            }
        }

        @Override
        protected void onPostExecute(MusicItemModel[] items) {
            // Runs on the main thread, so changing the adapter is allowed here; addAll also tells
            // the list to redraw.
            adapter.addAll(items);
        }
    }
}
