/*
 * Fills a grid of local pictures through LocalImageLoader: a bitmap the loader already has is
 * shown at once. Otherwise the cell shows R.mipmap.zhanweitu until the loader's callback brings
 * the bitmap. The grid itself is kept so the callback can find the cell by its tag.
 */
package com.ellania.toy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ellania.toy.R;
import com.ellania.toy.image.LocalImageLoader;
import com.ellania.toy.image.MeasureImageView;

import java.util.List;

/**
 * The image grid of ImageList: one cell per local image path. A cell is tagged with its path, so
 * a bitmap decoded late is put only into the cell that still shows that path.
 */
public class ImageListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final GridView gridView;
    private List<String> images;

    public ImageListAdapter(Context context, List<String> images, GridView gridView) {
        this.inflater = LayoutInflater.from(context);
        this.images = images;
        this.gridView = gridView;
    }

    /**
     * Replaces the list and redraws; a null list shows an empty grid.
     */
    public void updateImage(List<String> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeasureImageView image = (MeasureImageView) (convertView == null
                ? inflater.inflate(R.layout.item_image_list, parent, false) : convertView);
        String path = images.get(position);
        // Set before loading so that, by the time the callback runs, a recycled cell already
        // carries its new path.
        image.setTag(path);
        Bitmap bitmap = LocalImageLoader.getInstance().loadImage(path, image.getPoint(), new LocalImageLoader.ImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                // Example: a cell asked for a.jpg is recycled for b.jpg before a.jpg is ready; no
                // view is tagged a.jpg any more, so the late bitmap is dropped.
                ImageView shown = (ImageView) gridView.findViewWithTag(path);
                if (shown != null && bitmap != null) {
                    shown.setImageBitmap(bitmap);
                }
            }
        });
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            image.setImageResource(R.mipmap.zhanweitu);
        }
        return image;
    }
}
