/*
 * Binds a feed's list of recommended toys into RecyclerView cards that show the toy image, brand
 * logo and name, and turns a tap on a card into navigation. The FeedObject given to the
 * constructor is read at bind time and at click time, so its list decides both the item count and
 * what each card opens. A click first checks the network. It then either starts ToyDetail for the
 * tapped toy and logs an analytics event, or, for a position equal to the list size, starts
 * OptionalToyList with the feed's age range and title.
 */
package com.ellania.toy.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.fragment.OptionalToyList;
import com.ellania.toy.fragment.ToyDetail;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.FeedObject;
import com.ellania.toy.model.RobCouponBean;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;

class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.ViewHolder> {

    private FeedObject feed;
    private Context context;

    public RecommendAdapter(Context context, FeedObject feed) {
        this.context = context;
        this.feed = feed;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
        // Items are inflated without being attached to the parent, because RecyclerView attaches
        // them itself.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.recommend_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Both images fall back to the same failure drawable, and the product image is stretched
        // with FIT_XY to fill its view whatever its aspect ratio.
        ImageHelper.requestImage(holder.superTuImg, feed.list.get(position).image, R.mipmap.fail_image_recommend);
        ImageHelper.requestImage(holder.superTuLogo, feed.list.get(position).brandImg, R.mipmap.fail_image_recommend);
        holder.superTuImg.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.superTuName.setText(feed.list.get(position).toyName);
        // The listener captures position as it was at bind time, so a click uses that index until
        // the holder is bound again.
        holder.recommandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!SystemUtil.isNetworkAvailable()) {
                    ToastUtil.toast(view.getContext(), ResUtil.getString(R.string.no_network));
                } else {
                    // A position equal to the list size takes the list-opening path instead of
                    // opening a single toy.
                    if (position == feed.list.size()) {
                        if(!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toast(ResUtil.getString(R.string.no_network));
                        } else {
                            Bundle args = new Bundle();
                            // feed.q holds JSON that is parsed into ToyMainAdapter.AgeRange, and
                            // its ageRange becomes the list's id argument, passed along with a
                            // fixed scene value and source string.
                            args.putLong("id", GsonHelper.fromJson(feed.q, ToyMainAdapter.AgeRange.class).ageRange);
                            args.putString("title", feed.qTitle);
                            args.putString("from", "recommend_toy");
                            args.putInt("scene", 101);
                            view.getContext().startActivity(ReusingActivityHelper
                                    .builder(view.getContext())
                                    .setFragment(OptionalToyList.class, args)
                                    .build());
                        }
                    } else {
                        RobCouponBean toy = feed.list.get(position);
                        // Logs the index, the toy name, the feed's age title and whether a user is
                        // logged in, before navigating.
                        Analytics.onEvent(view.getContext(), "main_click_recommend_toy",
                                new StrPair("toy_position", position),
                                new StrPair("toy_name", toy.toyName),
                                new StrPair("children_age", feed.qTitle),
                                new StrPair("account_state", UserUtil.getLoginStatus() ? "login" : "logout"));
                        Bundle args = new Bundle();
                        // ToyDetail gets the toy's id and the fixed source code 1918 as an int,
                        // unlike the string "from" passed to the list screen.
                        args.putLong("id", toy.toyId);
                        args.putInt("from", 1918);
                        view.getContext().startActivity(ReusingActivityHelper
                                .builder(view.getContext())
                                .setFragment(ToyDetail.class, args)
                                .build());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items, so onBindViewHolder is never asked to index into it.
        return feed.list == null ? 0 : feed.list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout recommandLayout;
        private final ImageView superTuLogo;
        private final ImageView superTuImg;
        private final TextView superTuName;

        public ViewHolder(View itemView) {
            super(itemView);
            recommandLayout = (LinearLayout) itemView.findViewById(R.id.recommand_layout);
            superTuLogo = (ImageView) itemView.findViewById(R.id.super_tu_logo);
            superTuImg = (ImageView) itemView.findViewById(R.id.super_tu_img);
            superTuName = (TextView) itemView.findViewById(R.id.super_tu_name);
        }

    }
}
