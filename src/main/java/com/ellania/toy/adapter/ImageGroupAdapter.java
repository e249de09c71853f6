/*
 * A list adapter for folders of local images. Each row shows the folder name, image count, first
 * image thumbnail and a check mark on the selected folder. The same object is the list's item
 * click listener: a click stores the position in currentGroup and redraws, and getView shows the
 * check only on that row. Thumbnails come from LocalImageLoader. Each holder records the path it
 * expects, so a late callback for a recycled row is ignored.
 */
package com.ellania.toy.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.image.LocalImageLoader;
import com.ellania.toy.image.MeasureImageView;
import com.ellania.toy.model.ImageGroup;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.List;

/**
 * 图片文件夹分组adapter
 */

public class ImageGroupAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private List<ImageGroup> imageGroups;
    private LayoutInflater inflater;
    public ImageGroupAdapter(LayoutInflater inflater, List<ImageGroup> imageGroups) {
        this.imageGroups = imageGroups;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return imageGroups == null ? 0 : imageGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return imageGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated only when there is no view to reuse. Reused rows get their holder
        // back from the view tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_imagegrop, parent, false);
            holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
            holder.imgCount = (TextView) convertView.findViewById(R.id.img_count);
            holder.img = (MeasureImageView) convertView.findViewById(R.id.list_item_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ImageGroup imageGroup = imageGroups.get(position);
        // The expected path is stored before the load starts, so the callback below can tell
        // whether this holder still shows the same folder.
        holder.path = imageGroup.getFirstImgPath();
        holder.groupName.setText(imageGroup.getDirName());
        holder.imgCount.setText(ResUtil.getString(R.string.grop_img_count, imageGroup.getImageCount()));
        if (!TextUtils.isEmpty(imageGroup.getFirstImgPath())) {
            String path = imageGroup.getFirstImgPath();
            // A bitmap returned directly is shown at once. Otherwise the placeholder is shown, and
            // the callback may set the image later.
            Bitmap bitmap = LocalImageLoader.getInstance().loadImage(path, holder.img.getPoint(), new LocalImageLoader.ImageCallBack() {
                @Override
                public void onImageLoader(Bitmap bitmap, String path) {
                    // The image is applied only if the holder still waits for this folder's first
                    // image. A reused row that now shows another folder keeps its own image.
                    if (bitmap != null && TextUtils.equals(imageGroup.getFirstImgPath(), holder.path)) {
                        holder.img.setImageBitmap(bitmap);
                    }
                }
            });
            if (bitmap != null) {
                holder.img.setImageBitmap(bitmap);
            } else {
                holder.img.setImageResource(R.mipmap.zhanweitu);
            }
        }

        // currentGroup starts at 0, so the first folder is checked until another row is clicked.
        if (position == currentGroup) {
            ViewUtil.showView(convertView.findViewById(R.id.check), false);
        } else {
            ViewUtil.goneView(convertView.findViewById(R.id.check), false);
        }

        return convertView;
    }
    private int currentGroup;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Redrawing all rows moves the check from the old selection to the new one.
        currentGroup = position;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        public TextView groupName;
        public TextView imgCount;
        public MeasureImageView img;
        /**
         * The first image path that the row currently expects. It is compared in the load
         * callback.
         */
        public String path;
    }
}
