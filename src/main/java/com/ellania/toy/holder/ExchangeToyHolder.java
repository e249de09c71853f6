/*
 * Caches, for one RecyclerView row, the twenty-nine child views an adapter needs to show a toy
 * entry: a title bar, the toy image and warning icon, name, normal and special prices, count, size
 * and age range, choose controls with progress bars, and three dividers. Every lookup runs once in
 * the constructor, so binding code reads the public fields instead of searching the view tree on
 * each bind. The holder keeps no other state and sets no listeners. Showing, hiding and filling
 * these views is left to whoever binds it.
 */
package com.ellania.toy.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellania.toy.R;

public class ExchangeToyHolder extends RecyclerView.ViewHolder {

    /**
     * Fields are public and filled only by the constructor; each is null when the inflated layout
     * has no view with the matching id.
     */
    public FrameLayout itemRightBtn;
    public RelativeLayout bottomBtnContainer;
    /**
     * Bottom-bar choose controls, each image paired with its own progress bar.
     */
    public ImageView chooseBottom;
    public ImageView unchooseBottom;
    public TextView textChooseBottomLeft;
    public TextView textChooseBottomRight;
    public TextView textChoose;
    public ProgressBar pbChooseBottom;
    public ProgressBar pbUnchooseBottom;
    public LinearLayout llLeftBtn;
    public LinearLayout llRightBtn;
    public RelativeLayout titleContainer;
    public TextView title;
    public ImageView titleDrawable;
    public ImageView toyImage;
    public ImageView storageWarning;
    public TextView toyName;
    public TextView price;
    public TextView priceType;
    public TextView specialPrice;
    public TextView specialPriceType;
    public TextView toyNum;
    public ImageView toySize;
    public TextView ageRange;
    public ImageView choose;
    public ProgressBar pb;
    public View dividerBottom;
    public View dividerTop;
    public View divider;


    public ExchangeToyHolder(View view) {
        // super stores view as itemView and rejects a null view.
        super(view);
        // Each cast must match the widget type declared in the layout, or construction fails with
        // a ClassCastException.
        itemRightBtn = (FrameLayout) view.findViewById(R.id.item_right_btn);
        bottomBtnContainer = (RelativeLayout) view.findViewById(R.id.bottom_btn_container);
        chooseBottom = (ImageView) view.findViewById(R.id.choose_bottom);
        unchooseBottom = (ImageView) view.findViewById(R.id.unchoose_bottom);
        textChooseBottomLeft = (TextView) view.findViewById(R.id.text_choose_bottom_left);
        textChooseBottomRight = (TextView) view.findViewById(R.id.text_choose_bottom_right);
        textChoose = (TextView) view.findViewById(R.id.text_choose);
        pbChooseBottom = (ProgressBar) view.findViewById(R.id.pb_choose_bottom);
        pbUnchooseBottom = (ProgressBar) view.findViewById(R.id.pb_unchoose_bottom);
        llLeftBtn = (LinearLayout) view.findViewById(R.id.ll_left_btn);
        llRightBtn = (LinearLayout) view.findViewById(R.id.ll_right_btn);
        titleContainer = (RelativeLayout) view.findViewById(R.id.title_container);
        title = (TextView) view.findViewById(R.id.title);
        titleDrawable = (ImageView) view.findViewById(R.id.title_drawable);
        toyImage = (ImageView) view.findViewById(R.id.toyImage);
        storageWarning = (ImageView) view.findViewById(R.id.storageWarning);
        toyName = (TextView) view.findViewById(R.id.toyName);
        price = (TextView) view.findViewById(R.id.price);
        priceType = (TextView) view.findViewById(R.id.priceType);
        specialPrice = (TextView) view.findViewById(R.id.specialPrice);
        specialPriceType = (TextView) view.findViewById(R.id.specialPriceType);
        toyNum = (TextView) view.findViewById(R.id.toyNum);
        toySize = (ImageView) view.findViewById(R.id.toySize);
        ageRange = (TextView) view.findViewById(R.id.ageRange);
        choose = (ImageView) view.findViewById(R.id.choose);
        pb = (ProgressBar) view.findViewById(R.id.pb);
        // The three dividers are kept as plain View, so no cast is needed and any view type works.
        dividerBottom = view.findViewById(R.id.divider_bottom);
        dividerTop = view.findViewById(R.id.divider_top);
        divider = view.findViewById(R.id.divider);
    }
}
