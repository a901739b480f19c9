/*
 * Shows a list of YouTube videos as rows of thumbnails that Picasso loads. getCount and getItem
 * read the adapter's own list field. getView reuses recycled rows through a ViewHolder stored in
 * each row's tag, then starts an image load whose callback swaps the progress view for the image.
 */
package vn.belvelin.android.viecnha.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.YoutubeVideo;
import vn.belvelin.android.viecnha.ui.MainActivity;

public class VideoListAdapter extends ArrayAdapter<YoutubeVideo> {

    private LayoutInflater inflater = null;
    /**
     * getCount, getItem and getView all read this field, not the superclass's storage.
     */
    private ArrayList<YoutubeVideo> list;
    private Context context;

    public VideoListAdapter(Context context, int textViewResourceId, ArrayList<YoutubeVideo> list) {
        super(context, textViewResourceId, list);
        this.context = context;
        this.list = list;
        // Each adapter inflates with its own context.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return list.size();
    }

    public YoutubeVideo getItem(int position) {
        return list.get(position);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        // Only a new row is inflated and searched for its child views; a recycled row gets them
        // from its tag, which saves those lookups on each bind.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_media_video_item, null);
            holder = new ViewHolder();
            holder.imgVideo = (ImageView) view.findViewById(R.id.iv_video);
            holder.pbLoading = view.findViewById(R.id.pb_loading);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        YoutubeVideo _video = list.get(position);
        // Thumbnail is a third of the screen width with a 3:2 aspect ratio
        Picasso.with(context).load(_video.getImageUrl()).resize(MainActivity.SCREEN_WITDH / 3, MainActivity.SCREEN_WITDH * 2 / 9).centerInside().into(holder.imgVideo, new Callback() {
            @Override
            public void onSuccess() {
                // The image is shown only once loading finishes, so the progress view stays
                // visible while the thumbnail downloads.
                holder.pbLoading.setVisibility(View.GONE);
                holder.imgVideo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {

            }
        });

        return view;
    }

    public static class ViewHolder {
        public ImageView imgVideo;
        public View pbLoading;
    }
}
