/*
 * Shows the member's rented toys in a list, lets the user mark each one, and passes the marked
 * toys plus the full list on to VipOptionalToyList. initView inflates the layout and starts the
 * rented-toy request. onRequestSucceed parses the toys and sizes toyIndex to match, so toyIndex[i]
 * is the mark for toyList.get(i). Row clicks and the action bar's right button flip these flags,
 * then setToyNumAndRightText rebuilds selectList, the count text and the right-button label.
 * showLoading and showLoadFailed switch between the loading, list and empty views, and a RESULT_OK
 * from the next screen closes this one with the same result.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.RentUnitType;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.Toy;
import com.ellania.toy.netapi.ToyApi;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ReletToyList extends BaseFragment {

    private TextView toyNum;
    private ListView listView;
    private View loading;
    private View empty;

    private ReletToyAdapter reletToyAdapter;
    private ToyApi toyApi;
    /**
     * Created in onRequestSucceed with the same length as toyList; each entry records whether the
     * toy at that index is marked.
     */
    private boolean[] toyIndex;
    /**
     * Becomes true once every flag in toyIndex is set, either by the select-all button or by
     * marking the last unmarked row. It picks the right-button label and decides what submit does.
     */
    private boolean selectAll;
    private ArrayList<Toy> toyList;
    /**
     * Holds the toys whose flag is set. setToyNumAndRightText rebuilds it from scratch after each
     * change; it stays null until then.
     */
    private ArrayList<Toy> selectList;
    /**
     * Inflated root, kept so showLoading and showLoadFailed can look up the loading and empty
     * views later.
     */
    private View parent;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.choose_relet_toy, container, false);

        // Only submit is registered here; R.id.right is also handled in onClick.
        ViewUtil.setChildOnClickListener(parent, new int[] { R.id.submit }, this);

        toyNum = (TextView) parent.findViewById(R.id.toyNum);
        listView = (ListView) parent.findViewById(R.id.listView);

        // Starts the load before the view is returned; the outcome arrives in onRequestSucceed,
        // onRequestFailed or onError.
        initToyList();

        return parent;
    }

    private void initToyList() {
        // showLoading(true) also hides the empty view and shows the list, so a retry from the
        // empty view resets the screen.
        showLoading(true);

        // Created once and reused on retries, so onDestroyView's cancelAll reaches requests made
        // on later attempts too.
        if (null == toyApi) {
            toyApi = new ToyApi();
        }
        toyApi.inrentList(this);
    }

    @Override
    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
        super.onRequestSucceed(request, data);
        // The toy array is read from the "toys" field of the response's data object.
        toyList = GsonHelper.fromJson(data.data.getAsJsonObject().get("toys").getAsJsonArray(),
                new TypeToken<List<Toy>>() {
                }.getType());

        // A null or empty list shows the empty-result image, not the no-network image.
        if (null == toyList || toyList.isEmpty()) {
            showLoadFailed(true);
        } else {
            // Fresh all-false flags sized to the new list, so the adapter and
            // setToyNumAndRightText can index it by list position.
            toyIndex = new boolean[toyList.size()];
            reletToyAdapter = new ReletToyAdapter(toyList);
            listView.setAdapter(reletToyAdapter);
            showLoading(false);
        }
    }
    
    
    @Override
    public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
        super.onRequestFailed(request, data);

        // Failure and error both show the no-network image, which retries when tapped.
        showLoadFailed(false);
    }

    @Override
    public void onError(Request<ToyResponse> request, DescribableException error) {
        super.onError(request, error);

        showLoadFailed(false);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on return to this screen, so they match the current toyIndex.
        if (reletToyAdapter != null) {
        	reletToyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds each toy to a row and owns each row's mark button, which writes the fragment's
     * toyIndex and selectAll.
     */
    public class ReletToyAdapter extends BaseAdapter {
        private List<Toy> toyList;

        public ReletToyAdapter(List<Toy> toyList) {
            this.toyList = toyList;
        }

        @Override
        public int getCount() {
            return null == toyList ? 0 : toyList.size();
        }

        @Override
        public Object getItem(int position) {
            return toyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Cached child views of one row, stored as the row's tag so recycled rows skip
         * findViewById.
         */
        private final class ViewHolder {
            public ImageView toyImage;
            public TextView toyName;
            public TextView price;
            public TextView specialMoney;
            public TextView ageRange;
            public TextView relet;
            public ImageView toySize;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_in_rent_toy, parent, false);

                holder.toyImage = (ImageView) convertView.findViewById(R.id.toyImage);
                holder.toyName = (TextView) convertView.findViewById(R.id.toyName);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.specialMoney = (TextView) convertView.findViewById(R.id.specialMoney);
                holder.ageRange = (TextView) convertView.findViewById(R.id.ageRange);
                holder.relet = (TextView) convertView.findViewById(R.id.relet);
                holder.toySize = (ImageView) convertView.findViewById(R.id.toySize);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Toy toy = toyList.get(position);
            ImageHelper.requestImage(holder.toyImage, toy.image);
            holder.toyName.setText(toy.toyName);

            // For a discounted toy, price shows specialMoney and the specialMoney view shows the
            // regular rentMoney struck through. Otherwise only rentMoney is shown and the second
            // view is gone.
            if (toy.isSpecialMoney) {
                ViewUtil.showView(holder.specialMoney, false);
                holder.price.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils
                        .formatDouble(toy.specialMoney, ResUtil.getString(R.string.unit_input,
                                RentUnitType.getType(toy.rentPeriodType)))));
                holder.specialMoney.setText(ResUtil.getString(R.string.price_input,
                        NumberConvertUtils.formatDouble(toy.rentMoney, ResUtil.getString(
                                R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)))));
                // setFlags replaces all paint flags, so anti-aliasing is set again together with
                // the strike-through.
                holder.specialMoney.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                ViewUtil.goneView(holder.specialMoney, false);
                holder.price.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils
                        .formatDouble(toy.rentMoney, ResUtil.getString(R.string.unit_input,
                                RentUnitType.getType(toy.rentPeriodType)))));
            }

            holder.ageRange.setText(ResUtil.getString(R.string.ageRange_input, toy.ageRange));

            // An empty size hides the badge. S, M or L in either case picks the matching image;
            // any other value leaves the view's current image unchanged.
            if (TextUtils.isEmpty(toy.toySize)) {
                ViewUtil.goneView(holder.toySize, false);
            } else {
                ViewUtil.showView(holder.toySize, false);
                switch (toy.toySize.toUpperCase()) {
                case "S":
                    ImageHelper.setImageResource(holder.toySize, R.mipmap.s);
                    break;
                case "M":
                    ImageHelper.setImageResource(holder.toySize, R.mipmap.m);
                    break;
                case "L":
                    ImageHelper.setImageResource(holder.toySize, R.mipmap.l);
                    break;
                default:
                    break;
                }
            }
            // The button's background, label and colour are set from toyIndex[position] on every
            // bind, so a recycled row shows the mark of the toy it now holds.
            if (toyIndex[position]) {
                holder.relet.setBackgroundResource(R.drawable.bg_relet_pressed);
                holder.relet.setText("已续租");
                holder.relet.setTextColor(ResUtil.getColor(R.color.font_dark));
            } else {
                holder.relet.setBackgroundResource(R.drawable.bg_relet);
                holder.relet.setText("续租");
                holder.relet.setTextColor(ResUtil.getColor(R.color.yellow_background));
            }

            // A new listener is set on each bind, capturing this row's position and toy.
            holder.relet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips this toy's mark, then logs the click, redraws the rows and refreshes
                    // the count.
                    toyIndex[position] = !toyIndex[position];
                   
                    Analytics.onEvent(
                            getActivity(),
                            "mem_choose_relet_click_relet",
                            new StrPair("toy_name", toy.toyName),
                            new StrPair("toy_price", ResUtil.getString(R.string.price_input,
                                    NumberConvertUtils.formatDouble(toy.rentMoney, ResUtil
                                            .getString(R.string.price_unit_input, RentUnitType
                                                    .getType(toy.rentPeriodType))))));
                    
                    notifyDataSetChanged();
                    
                    
                    // Called before selectAll is updated, so selectList and the count reflect the
                    // new flag even when the loop below returns early.
                    setToyNumAndRightText();

                    // When not all were selected, selectAll becomes true only if every flag is now
                    // set; for example, marking the last of three unmarked rows sets it. When all
                    // were selected, this click has just unmarked a row, so selectAll is cleared.
                    if (!selectAll) {
                        for (boolean i : toyIndex) {
                            if (!i) {
                                return;
                            }
                        }
                        selectAll = true;
                    } else {
                        selectAll = false;
                    }
                    // This second call updates the right-button label for the new selectAll value.
                    setToyNumAndRightText();
                }
            });
            return convertView;
        }
    }

    private void setToyNumAndRightText() {
        if (selectAll) {
            setCustomActionBarText(ResUtil.getString(R.string.choose_in_rent_toys),
                    R.drawable.back, R.string.all_cancel);
        } else {
            setCustomActionBarText(ResUtil.getString(R.string.choose_in_rent_toys),
                    R.drawable.back, R.string.choose_all);
        }

        // Rebuilt from toyIndex in index order; for example, flags {true,false,true} give toys 0
        // and 2 and a count of 2.
        selectList = new ArrayList<>();
        for (int i = 0; i < toyIndex.length; i++) {
            if (toyIndex[i]) {
                selectList.add(toyList.get(i));
            }
        }

        toyNum.setText(ResUtil.getString(R.string.toys_count_unit, selectList.size()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        // The right action bar button toggles between marking and unmarking every toy, then
        // refreshes the label and count.
        case R.id.right:
            if (selectAll) {
            	
                Analytics.onEvent(getActivity(), "mem_choose_relet_click_cancel");
                
            	for (int i = 0; i < toyIndex.length; i++) {
                    toyIndex[i] = false;
                }
            	selectAll = false;
                reletToyAdapter.notifyDataSetChanged();
            } else {
                Analytics.onEvent(getActivity(), "mem_choose_relet_click_all");
                for (int i = 0; i < toyIndex.length; i++) {
                    toyIndex[i] = true;
                }
                selectAll = true;
                reletToyAdapter.notifyDataSetChanged();
            }
            setToyNumAndRightText();
            break;

        case R.id.submit:
            // Submit stops early with a toast when there is no network.
            if(!SystemUtil.isNetworkAvailable()){
                ToastUtil.toast(getActivity(), R.string.no_network);
                return;
            }
            
            // With every toy marked, nothing opens and a toast is shown instead. Otherwise the
            // marked toys, the full rented list and the member's arId and arTitle go to
            // VipOptionalToyList.
            if (selectAll) {
                ToastUtil.toast(getActivity(), "您没有更换玩具");
            } else {
                // Both lists may still be null if nothing was marked or the load failed, so empty
                // lists are sent in their place.
                if (selectList == null) {
                    selectList = new ArrayList<>();
                }
                if (toyList == null) {
                    toyList = new ArrayList<>();
                }
                Analytics.onEvent(getActivity(), "mem_choose_relet_click_change",
                        new StrPair("in_rent_toy_number", selectList.size()));
                
                Bundle args = new Bundle();
                args.putParcelableArrayList("toys", selectList);
                args.putParcelableArrayList("toys_inrent", toyList);
                args.putLong("id", UserUtil.UserMemberInfo.getMemberInfo().arId);
                args.putString("title", UserUtil.UserMemberInfo.getMemberInfo().arTitle);

                // 1931 is the request code matched in onActivityResult.
                startActivityForResult(ReusingActivityHelper.builder(this)
                        .setFragment(VipOptionalToyList.class, args).build(), 1931);

            }
            break;
        default:
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 1931:
            switch (resultCode) {
            // A successful result from the next screen closes this one with RESULT_OK as well, and
            // still passes it to the base class.
            case Activity.RESULT_OK:
            	finish(Activity.RESULT_OK);
            	super.onActivityResult(requestCode, resultCode, data);
                break;
            default:
            	super.onActivityResult(requestCode, resultCode, data);
                break;
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showLoading(boolean isShow) {
        if (null == loading) {
            loading = parent.findViewById(R.id.loading);
        }
        // Each call hides the empty view and shows the list; isShow only toggles the loading view
        // on top of it.
        ViewUtil.goneView(empty, false);
        ViewUtil.showView(listView, false);

        if (isShow) {
            ViewUtil.showView(loading, false);
        } else {
            ViewUtil.goneView(loading, false);
        }
    }

    private void showLoadFailed(boolean isEmpty) {
        // The empty view is looked up again on each call, and a new retry listener replaces the
        // previous one.
        empty = parent.findViewById(R.id.empty);
        ImageView emptyImage = (ImageView)empty.findViewById(R.id.empty_image);
        
        // isEmpty true means the load succeeded with no toys; false means the request failed or
        // raised an error.
        if(isEmpty){
          emptyImage.setImageResource(R.mipmap.without_result);
        }else{
          emptyImage.setImageResource(R.mipmap.without_wifi);
        }
        emptyImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The retry goes back through showLoading and a new request on the same ToyApi.
				showLoading(true);
		        initToyList();
			}
		});

        ViewUtil.goneView(loading, false);
        ViewUtil.goneView(listView, false);

        ViewUtil.showView(empty, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The initial right-button label is select-all, which matches selectAll starting false.
        setCustomActionBarText(ResUtil.getString(R.string.choose_in_rent_toys), R.drawable.back,
                R.string.choose_all);
    }

    @Override
    public void onDestroyView() {
        // Cancels the requests made through toyApi before the view is destroyed.
        if (toyApi != null) {
            toyApi.cancelAll();
        }
        super.onDestroyView();
    }
}
