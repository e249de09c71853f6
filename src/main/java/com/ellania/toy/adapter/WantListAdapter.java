/*
 * Binds a RecyclerView of wanted toys and suites in two sections: in-stock items held in isList
 * come first, then out-of-stock items from ossList, while mList holds the combined sequence the
 * view reads positions from. getItemViewType splits positions at isList.size(), and
 * onBindViewHolder uses that split to draw section headers, dividers and the action button.
 * Tapping an in-stock row's button runs addToShoppingCart. For a single toy it posts the toy to
 * the cart through CartApi and answers server result codes with dialogs; for a suite it loads the
 * detail, presubmits an order and opens CreateOrder. The adapter-wide isAddingToShoppingCart flag
 * lets only one request start at a time.
 */
package com.ellania.toy.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.fragment.CreateOrder;
import com.ellania.toy.fragment.WantList;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.PackDetailGroup;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.Toy;
import com.ellania.toy.model.ToyAndSuite;
import com.ellania.toy.model.rentLimit;
import com.ellania.toy.netapi.CartApi;
import com.ellania.toy.netapi.OrderApi;
import com.ellania.toy.netapi.SuiteApi;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DataHandleUtil;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.LogCat;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.Pref;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class WantListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Pref pref;
    private boolean canAdd = true;

    /**
     * Keeps the three lists the caller passes in and redraws every row. mList must be isList
     * followed by ossList in the same order, because rows are read from mList but sections and
     * removal index isList and ossList by offset. For example, an isList of 2 and an ossList of 3
     * need an mList of 5, with the two in-stock items at positions 0 and 1.
     */
    public void updateToys(List<ToyAndSuite> mlist,List<ToyAndSuite> isList,List<ToyAndSuite> ossList) {
        this.mList = mlist;
        this.isList = isList;
        this.ossList =ossList;
        notifyDataSetChanged();
    }

    /**
     * Removes one row from mList and from the section list that holds it. Positions past the last
     * in-stock index map into ossList by subtracting isList.size(). With 3 in-stock items,
     * position 4 removes ossList index 1 and position 2 removes isList index 2. The split is
     * computed from isList.size() before isList changes. notifyDataSetChanged rebinds all rows, so
     * the position captured by each click listener is renewed.
     */
    public void remove(int position) {
        mList.remove(position);
        if(position>isList.size()-1){
            ossList.remove(position - isList.size());
            LogCat.L.e("ossList, remove position");
        }else{
            isList.remove(position);
            LogCat.L.e("islist, remove position");
        }
        notifyDataSetChanged();
    }

    /**
     * These are the view types getItemViewType returns. Both inflate the same item layout and
     * differ only in how onBindViewHolder fills it.
     */
    public interface ITEM_TYPE{
        int IS=0;//有库存
        int OSS=1;//无库存
    }

    /**
     * In-stock section; its size marks where the out-of-stock section begins in mList.
     */
    private List<ToyAndSuite> isList;
    /**
     * Out-of-stock section, whose index 0 sits at position isList.size() of the combined list.
     */
    private List<ToyAndSuite> ossList;
    /**
     * Taken from the fragment's activity when the adapter is built, so the fragment must already
     * be attached then. It is used for toasts, dialogs, analytics and starting CreateOrder.
     */
    private Context mContext;
    private WantList fragment;
    /**
     * Combined rows the RecyclerView reads; getItemCount and getItemAtPosition look only at this
     * list.
     */
    private List<ToyAndSuite> mList;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * Starts with empty lists, so getItemCount returns 0 and getItemViewType works before
     * updateToys is first called.
     */
    public WantListAdapter(WantList fragment) {
        this.fragment = fragment;
        pref = Pref.get(UserUtil.getUserPhone());
        mList = new ArrayList<>();
        isList = new ArrayList<>();
        ossList = new ArrayList<>();
        mContext = fragment.getActivity();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
        // Both view types use item_want_toy; the header and dividers inside it are shown or hidden
        // per position during binding.
        return new WantListHolder(mLayoutInflater.inflate(R.layout.item_want_toy, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // getItemAtPosition throws for an out-of-range position rather than returning null, so
        // this check only catches null entries stored in mList.
        final ToyAndSuite toy = getItemAtPosition(position);
        if (toy == null) {
            return;
        }
        final WantListHolder wantListHolder = (WantListHolder) holder;
        // Listeners are set again on every bind because holders are recycled. The position
        // captured here is the one of this bind, and it goes to the listeners registered through
        // the setters.
        wantListHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v,position);
            }
        });
        wantListHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mOnItemLongClickListener.onItemLongClick(v,position);
                return true;
            }
        });

        // Raises the stock overlay above its siblings in the same parent so it is drawn over them.
        wantListHolder.stockLayout.bringToFront();

        wantListHolder.warehouse.setText(toy.depotName);
        // The section decides the header, divider, button artwork and button click behaviour. The
        // type check inside each case decides the name, price and label fields.
        switch (getItemViewType(position)){
            case ITEM_TYPE.IS:
                // Position 0 is the first in-stock row and carries the in-stock section header.
                // Every other in-stock row hides the header and top divider, so a recycled holder
                // that once drew the header does not keep it.
                if(position==0){
                    //第一个有库存项目布局
                    ViewUtil.showView(wantListHolder.titleContainer, false);
                    /** 防止穿透点击时间 */
                    wantListHolder.titleContainer.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) { return true;}
                    });

                    // The header description belongs only to the out-of-stock header, so it is
                    // hidden here in case this holder last showed that header.
                    ViewUtil.goneView(wantListHolder.titleDes, false);
                    ViewUtil.showView(wantListHolder.dividerTop, false);
                    wantListHolder.titleType.setText(R.string.want_list_title_type);
                }else{
                    ViewUtil.goneView(wantListHolder.titleContainer, false);
                    ViewUtil.goneView(wantListHolder.dividerTop, false);
                }
                //分割
                if (position == isList.size() - 1) {
                    // Only the last in-stock row shows the bottom divider, which separates it from
                    // the out-of-stock section. With 4 in-stock items the divider appears at
                    // position 3.
                    ViewUtil.showView(wantListHolder.divider, false);
                } else {
                    ViewUtil.goneView(wantListHolder.divider, false);
                }
                // Type 1 rows are single toys: they show the size and label icons, use toyName and
                // specialMoney, and get the cart artwork. Any other type is drawn as a suite with
                // name and unitRent and the order artwork, and the size and icon views are hidden.
                if (toy.type==1) {
                    ViewUtil.showView(wantListHolder.toySize, false);
                    ViewUtil.showView(wantListHolder.toyIconLayout, false);
                    LogCat.L.e(toy.toySize + "isSpecialMoney:"+toy.isSpecialMoney+" toy.isRecommend: toy.isHot:" + toy.isHot+ "toy.isLatest:" + toy.isLatest);
                    DataHandleUtil.setToyLable(fragment.getActivity() ,toy.toySize, wantListHolder.toySize, wantListHolder.toyIconLayout, toy.isSpecialMoney, toy.isRecommend, toy.isHot, toy.isLatest, toy.rentType);
                    wantListHolder.itemShoppingCart.setBackgroundResource(R.mipmap.shopping_cart_able);
                    wantListHolder.toyName.setText(toy.toyName);
                    wantListHolder.toyPrice.setText(ResUtil.getString(R.string.price_input_no_sign, NumberConvertUtils.formatDouble(toy.specialMoney)));
                    wantListHolder.rentPeriodType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));

                } else {
                    ViewUtil.goneView(wantListHolder.toySize, false);
                    ViewUtil.goneView(wantListHolder.toyIconLayout, false);
                    wantListHolder.itemShoppingCart.setBackgroundResource(R.mipmap.want_suite_order);
                    wantListHolder.toyName.setText(toy.name);
                    wantListHolder.toyPrice.setText(ResUtil.getString(R.string.price_input_no_sign, NumberConvertUtils.formatDouble(toy.unitRent)));
                    wantListHolder.rentPeriodType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));
                }
                // In-stock buttons carry only artwork, so any arrival text left from an earlier
                // out-of-stock bind is cleared.
                wantListHolder.itemShoppingCart.setText("");
                wantListHolder.toyName.setTextColor(ResUtil.getColor(R.color.font_dark));
                ImageHelper.requestImage(wantListHolder.toyImage,toy.image);
                wantListHolder.toyAgeRange.setText(String.format("适合年龄：%s", toy.ageRange));
                // The click path for in-stock rows. The holder and position are handed on so the
                // request can toggle this row's button and progress views and report the position
                // back.
                wantListHolder.itemShoppingCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addToShoppingCart(toy,wantListHolder,v,position);
                    }
                });
                break;
            case ITEM_TYPE.OSS:
                // The first out-of-stock row sits at index isList.size() of mList and carries the
                // second header, which also shows titleDes. With 3 in-stock items this is position
                // 3; with none it is position 0.
                if(position==isList.size()){
                    //第一个无库存项目布局
                    ViewUtil.showView(wantListHolder.titleContainer, false);
                    /** 防止穿透点击时间 */
                    wantListHolder.titleContainer.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) { return true;}
                    });
                    ViewUtil.showView(wantListHolder.titleDes, false);
                    ViewUtil.showView(wantListHolder.dividerTop, false);
                    wantListHolder.titleType.setText(R.string.want_list_title_type_soon);
                }else{
                    ViewUtil.goneView(wantListHolder.titleContainer, false);
                    ViewUtil.goneView(wantListHolder.dividerTop, false);
                }

                // Out-of-stock rows never show the bottom divider.
                ViewUtil.goneView(wantListHolder.divider, false);

                if (toy.type==1) {
                    ViewUtil.showView(wantListHolder.toySize, false);
                    ViewUtil.showView(wantListHolder.toyIconLayout, false);
                    LogCat.L.e(toy.toySize + "isSpecialMoney:"+toy.isSpecialMoney+" toy.isRecommend: toy.isHot:" + toy.isHot+ "toy.isLatest:" + toy.isLatest);
                    DataHandleUtil.setToyLable(fragment.getActivity() ,toy.toySize, wantListHolder.toySize, wantListHolder.toyIconLayout, toy.isSpecialMoney, toy.isRecommend, toy.isHot, toy.isLatest, toy.rentType);
                    wantListHolder.itemShoppingCart.setBackgroundResource(R.mipmap.want_time_delay);
                    wantListHolder.toyName.setText(toy.toyName);
                    wantListHolder.toyPrice.setText(ResUtil.getString(R.string.price_input_no_sign, NumberConvertUtils.formatDouble(toy.specialMoney)));
                    wantListHolder.rentPeriodType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));

                } else {
                    ViewUtil.goneView(wantListHolder.toySize, false);
                    ViewUtil.goneView(wantListHolder.toyIconLayout, false);
                    wantListHolder.itemShoppingCart.setBackgroundResource(R.mipmap.want_time_delay);
                    wantListHolder.toyName.setText(toy.name);
                    wantListHolder.toyPrice.setText(ResUtil.getString(R.string.price_input_no_sign, NumberConvertUtils.formatDouble(toy.unitRent)));
                    wantListHolder.rentPeriodType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));
                }
                // Shows arrivalDays without its last two characters, with the arrival word on a
                // second line. A value of length 5 keeps its first 3 characters. arrivalDays must
                // be non-null and at least two characters long, or substring throws.
                wantListHolder.itemShoppingCart.setText(toy.arrivalDays.substring(0, toy.arrivalDays.length() - 2) + "\n 到货");
                wantListHolder.toyName.setTextColor(ResUtil.getColor(R.color.font_dark));
                ImageHelper.requestImage(wantListHolder.toyImage,toy.image);
                wantListHolder.toyAgeRange.setText(String.format("适合年龄：%s", toy.ageRange));
                // This empty listener replaces the add-to-cart listener that a recycled in-stock
                // holder may still carry, so tapping an out-of-stock button does nothing.
                wantListHolder.itemShoppingCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                break;
        }
    }
    /**
     * Created on the first single-toy add and reused afterwards, including for the quantity update
     * in the already-in-cart path.
     */
    private CartApi cartApi;
    /**
     * Optional callback told after a toy is added or its cart entry updated; when it is null that
     * step is skipped.
     */
    private AddToShoppingCart addToShoppingCart;
    /**
     * Guard shared by all rows, not per row. It is set when a request starts and cleared by the
     * callbacks below as the request ends. The already-in-cart branch keeps it set while its
     * dialog waits, so no other add can start meanwhile.
     */
    private boolean isAddingToShoppingCart;

    /**
     * Runs the action of an in-stock row's button. For a single toy (type 1) it posts the toy to
     * the cart and reacts to the result code. For a suite (type 2) it loads the suite detail,
     * presubmits an order for the suite's toys and opens CreateOrder. While a request runs, the
     * button is hidden behind the progress bar.
     */
    private void addToShoppingCart(final ToyAndSuite toy, final WantListHolder holder, final View v, final int position) {
        if (!isAddingToShoppingCart) {
            isAddingToShoppingCart = true;
            // The button is swapped for the progress bar before any request so the row shows that
            // work is in progress.
            ViewUtil.goneView(holder.itemShoppingCart,true);
            ViewUtil.showView(holder.progress,true);
            if (toy.type==1) {
                // Without a network the request is not sent. The guard and views are restored
                // first so the user can tap again.
                if (!SystemUtil.isNetworkAvailable()){
                    isAddingToShoppingCart = false;
                    ViewUtil.showView(holder.itemShoppingCart,true);
                    ViewUtil.goneView(holder.progress,true);
                    ToastUtil.toastError(mContext, R.string.no_network);
                    return;
                }
                Analytics.onEvent(mContext, "want_list_click_add_to_cart", new StrPair("toy_name", toy.name));
                if (cartApi == null) {
                    cartApi = new CartApi();
                }
                // add reports through three callbacks: success, a transport error, or a server
                // reply carrying a failure code, which onRequestFailed handles.
                cartApi.add(toy.toyId, new ToyNetResponseListener() {
                    @Override
                    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                        super.onRequestSucceed(request, data);
                        ViewUtil.showView(holder.itemShoppingCart,true);
                        ViewUtil.goneView(holder.progress,true);
                        // The callback receives the tapped button view, the toy and its list
                        // position; it is skipped when no listener was set.
                        if (addToShoppingCart != null) {
                            addToShoppingCart.addToShoppingCart(v, toy, position);
                        }
                        isAddingToShoppingCart = false;

                    }

                    @Override
                    public void onError(Request<ToyResponse> request, DescribableException error) {
                        super.onError(request, error);
                        isAddingToShoppingCart = false;
                        ViewUtil.showView(holder.itemShoppingCart,true);
                        ViewUtil.goneView(holder.progress,true);
                        ToastUtil.toast(mContext, R.string.no_network);
                    }

                    @Override
                    public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                        // The button is restored for every failure code before the switch. The
                        // cases repeat this where they also clear the guard.
                        ViewUtil.showView(holder.itemShoppingCart,true);
                        ViewUtil.goneView(holder.progress,true);
                        // Codes 128, 138 and 173 open dialogs; any other code clears the guard and
                        // shows the server message.
                        switch (data.code) {
                            case 128: // 已售罄，提示预约
                                isAddingToShoppingCart = false;
                                ViewUtil.showView(holder.itemShoppingCart,true);
                                ViewUtil.goneView(holder.progress,true);
                                // The positive choice registers the toy through UserApi.want,
                                // whose outcome is only toasted, and then asks the owner to
                                // refresh the list. The negative choice only refreshes and logs an
                                // analytics event.
                                DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
                                    @Override
                                    public void onPositive(DialogInterface dialog) {
                                        super.onPositive(dialog);
                                        if (userApi == null) {
                                            userApi = new UserApi();
                                        }
                                        userApi.want(-1, toy.toyId, toy.sence, new ToyNetResponseListener() {
                                            @Override
                                            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                                                super.onRequestSucceed(request, data);
                                                ToastUtil.toast(data.msg);
                                            }

                                            @Override
                                            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                                                super.onRequestFailed(request, data);
                                                ToastUtil.toast(data.msg);
                                            }

                                            @Override
                                            public void onError(Request<ToyResponse> request, DescribableException error) {
                                                super.onError(request, error);
                                                ToastUtil.toast(error.toString());
                                            }
                                        });
                                        // The refresh is requested right after the want request is
                                        // sent, without waiting for its reply.
                                        Analytics.onEvent(mContext, "sold_out_alert_remind");
                                        if (mRefreshList != null) {
                                            mRefreshList.refresh();
                                        }
                                    }

                                    @Override
                                    public void onNegative(DialogInterface dialog) {
                                        super.onNegative(dialog);
                                        if (mRefreshList != null) {
                                            mRefreshList.refresh();
                                        }
                                        Analytics.onEvent(mContext, "sold_out_alert_browse_other");
                                    }
                                };
                                DialogUtils.showDIYConfirm(mContext, ResUtil.getString(R.string.title), data.msg, callback, ResUtil.getString(R.string.not_reservation), ResUtil.getString(R.string.reservation));
                                break;
                            case 138: // 购物车中已有该玩具
                                // The guard stays set here because the dialog decides the next
                                // step. Declining clears it at once; confirming clears it when the
                                // update request ends in most of its outcomes.
                                DialogUtils.ConfirmCallback callback1 = new DialogUtils.BaseConfirmCallback() {
                                    @Override
                                    public void onPositive(DialogInterface dialog) {
                                        super.onPositive(dialog);
                                        Analytics.onEvent(mContext, "cart_repeat_alert_click_yes");
                                        // Confirming sets this toy's cart quantity to 1 through
                                        // cartApi, which already exists because the add call above
                                        // created it.
                                        cartApi.update(toy.toyId, 1, new ToyNetResponseListener() {
                                            @Override
                                            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                                                super.onRequestSucceed(request, data);

                                                ViewUtil.showView(holder.itemShoppingCart,true);
                                                ViewUtil.goneView(holder.progress,true);
                                                if (addToShoppingCart != null) {
                                                    // The toy's hasDoAnim flag is cleared before the
                                                    // callback runs, so the callback sees it false even
                                                    // if an earlier add had set it.
                                                    toy.hasDoAnim = false;
                                                    addToShoppingCart.addToShoppingCart(v, toy, position);
                                                }
                                                isAddingToShoppingCart = false;
                                            }

                                            @Override
                                            public void onError(Request<ToyResponse> request, DescribableException error) {
                                                super.onError(request, error);
                                                ViewUtil.showView(holder.itemShoppingCart,true);
                                                ViewUtil.goneView(holder.progress,true);
                                                isAddingToShoppingCart = false;
                                            }

                                            @Override
                                            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                                                // Update failure codes work as follows. 128 opens
                                                // the same reservation dialog as the add path but
                                                // does not refresh the list. 139 shows a one-button
                                                // notice. Any other code toasts the server message.
                                                switch (data.code) {
                                                    case 128:
                                                        isAddingToShoppingCart = false;
                                                        ViewUtil.showView(holder.itemShoppingCart,true);
                                                        ViewUtil.goneView(holder.progress,true);

                                                        DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
                                                            @Override
                                                            public void onPositive(DialogInterface dialog) {
                                                                super.onPositive(dialog);
                                                                if (userApi == null) {
                                                                    userApi = new UserApi();
                                                                }
                                                                userApi.want(-1, toy.toyId, toy.sence, new ToyNetResponseListener() {
                                                                    @Override
                                                                    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                                                                        super.onRequestSucceed(request, data);
                                                                        ToastUtil.toast(data.msg);
                                                                    }

                                                                    @Override
                                                                    public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                                                                        super.onRequestFailed(request, data);
                                                                        ToastUtil.toast(data.msg);
                                                                    }

                                                                    @Override
                                                                    public void onError(Request<ToyResponse> request, DescribableException error) {
                                                                        super.onError(request, error);
                                                                        ToastUtil.toast(error.toString());
                                                                    }
                                                                });
                                                                Analytics.onEvent(mContext, "sold_out_alert_remind");
                                                            }

                                                            @Override
                                                            public void onNegative(DialogInterface dialog) {
                                                                super.onNegative(dialog);
                                                                Analytics.onEvent(mContext, "sold_out_alert_browse_other");
                                                            }

                                                        };
                                                        DialogUtils.showDIYConfirm(mContext, ResUtil.getString(R.string.title), data.msg, callback, ResUtil.getString(R.string.not_reservation), ResUtil.getString(R.string.reservation));
                                                        break;
                                                    case 139:
                                                        isAddingToShoppingCart = false;
                                                        ViewUtil.showView(holder.itemShoppingCart,true);
                                                        ViewUtil.goneView(holder.progress,true);
                                                        DialogUtils.showSingleConfirm(mContext, ResUtil.getString(R.string.title), data.msg, new DialogUtils.BaseConfirmCallback() {
                                                            @Override
                                                            public void onPositive(DialogInterface dialog) {
                                                                super.onPositive(dialog);
                                                                Analytics.onEvent(mContext, "sold_out_alert_confirm");
                                                            }
                                                        });
                                                        break;

                                                    default:
                                                        isAddingToShoppingCart = false;
                                                        ToastUtil.toast(data.msg);
                                                        break;
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onNegative(DialogInterface dialog) {
                                        super.onNegative(dialog);
                                        // Declining ends the flow here, so the guard is cleared
                                        // and the button restored.
                                        isAddingToShoppingCart = false;
                                        ViewUtil.showView(holder.itemShoppingCart,true);
                                        ViewUtil.goneView(holder.progress,true);
                                        Analytics.onEvent(mContext, "cart_repeat_alert_click_no");
                                    }
                                };
                                DialogUtils.showDIYConfirm(mContext, ResUtil.getString(R.string.title), data.msg, callback1, ResUtil.getString(R.string.not_mailing), ResUtil.getString(R.string.continue_to_add));
                                break;
                            case 173:
                                // For 173 the guard is cleared before the dialog so that the
                                // positive choice can call addToShoppingCart again and pass its
                                // busy check. That repeated call posts the same add request from
                                // the start.
                                isAddingToShoppingCart = false;
                                ViewUtil.showView(holder.itemShoppingCart,true);
                                ViewUtil.goneView(holder.progress,true);
                                DialogUtils.ConfirmCallback callbacks = new DialogUtils.BaseConfirmCallback() {
                                    @Override
                                    public void onPositive(DialogInterface dialog) {
                                        super.onPositive(dialog);
                                        addToShoppingCart(toy,holder,v,position);  //再次加入
                                    }

                                    @Override
                                    public void onNegative(DialogInterface dialog) {
                                        super.onNegative(dialog);
                                    }
                                };
                                DialogUtils.showDIYConfirm(mContext, ResUtil.getString(R.string.not_mailint_title), data.msg, callbacks, ResUtil.getString(R.string.not_mailing), ResUtil.getString(R.string.continue_to_add));
                                break;
                            default:
                                isAddingToShoppingCart = false;
                                ToastUtil.toast(data.msg);
                                break;
                        }

                    }
                });
            } else if(toy.type==2) {
                // The suite path runs three steps in order: load the suite detail, presubmit an
                // order for its toys, then open CreateOrder with both results.
                isAddingToShoppingCart = true;
                ViewUtil.goneView(holder.itemShoppingCart,true);
                ViewUtil.showView(holder.progress,true);

                Analytics.onEvent(mContext, "want_list_click_buy_now", new StrPair("suit_name", toy.name));
                if (suiteApi == null) {
                    suiteApi = new SuiteApi();
                }
                suiteApi.detail(toy.suiteId, new ToyNetResponseListener() {
                    @Override
                    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse response) {
                        super.onRequestSucceed(request, response);
                        ViewUtil.showView(holder.itemShoppingCart,true);
                        ViewUtil.goneView(holder.progress,true);
                        // response.data must be a JSON object. It is parsed into PackDetailGroup
                        // through Gson with an explicit TypeToken.
                        JsonObject data = response.data.getAsJsonObject();
                        final PackDetailGroup packDetailGroup = GsonHelper.fromJson(data, new TypeToken<PackDetailGroup>() {
                        }.getType());
                        if (packDetailGroup != null) {

                            // Each toy of the suite becomes a ToyInfo of id and count, and a count
                            // of 0 is sent as 1. For example, counts 0, 2 and 1 become 1, 2 and 1.
                            List<rentLimit.ToyInfo> newListInfo = new ArrayList<>();
                            for (Toy toy : packDetailGroup.toys) {
                                newListInfo.add(new rentLimit.ToyInfo(toy.toyId, (toy.toyNum==0?1:toy.toyNum)));
                            }

                            // The toy list goes to presubmit as a JSON string; the numeric
                            // arguments after it are passed exactly as written.
                            String newToysJson = GsonHelper.toJson(newListInfo);
                            if (orderApi == null) {
                                orderApi = new OrderApi();
                            }
                            orderApi.presubmit(newToysJson, -1, -1, -1, -2, -1, -1, new ToyNetResponseListener() {
                                @Override
                                public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                                    super.onRequestSucceed(request, data);
                                    isAddingToShoppingCart = false;
                                    ViewUtil.showView(holder.itemShoppingCart,true);
                                    ViewUtil.goneView(holder.progress,true);

                                    // CreateOrder receives the suite fields from the detail plus
                                    // the presubmit reply as psInfo. images must hold at least one
                                    // entry because only the first is sent. Bundle values are
                                    // looked up by key string, so these keys have to match what
                                    // the receiving fragment reads.
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("suiteId", packDetailGroup.suiteId);
                                    bundle.putString("img", packDetailGroup.images.get(0));
                                    bundle.putString("name", packDetailGroup.name);
                                    bundle.putLong("rentprice", packDetailGroup.unitRent);

                                    bundle.putLong("depositPrice", packDetailGroup.suiteDeposit);
                                    bundle.putInt("toynum", packDetailGroup.toyCount);
                                    bundle.putInt("rentUnit", packDetailGroup.rentPeriodType);
                                    bundle.putString("suitage", packDetailGroup.ageRange);
                                    bundle.putBoolean("reTry", false);
                                    bundle.putParcelableArrayList("toys", new ArrayList<>(packDetailGroup.toys));
                                    bundle.putString("psInfo", data.data.toString());
                                    // Starts the activity that ReusingActivityHelper builds for
                                    // the CreateOrder fragment with this bundle.
                                    mContext.startActivity(ReusingActivityHelper.builder(mContext)
                                            .setFragment(CreateOrder.class, bundle).build());
                                }

                                @Override
                                public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                                    super.onRequestFailed(request, data);
                                    // On failure or error only the guard is cleared. The button
                                    // views were already restored when the detail request
                                    // succeeded.
                                    isAddingToShoppingCart = false;
                                    ToastUtil.toast(data.msg);
                                }

                                @Override
                                public void onError(Request<ToyResponse> request, DescribableException error) {
                                    super.onError(request, error);
                                    isAddingToShoppingCart = false;
                                    ToastUtil.toast(mContext, R.string.no_network);
                                }
                            });
                        }

                    }

                    @Override
                    public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                        super.onRequestFailed(request, data);
                        ViewUtil.showView(holder.itemShoppingCart,true);
                        ViewUtil.goneView(holder.progress,true);
                        isAddingToShoppingCart = false;
                    }

                    @Override
                    public void onError(Request<ToyResponse> request, DescribableException error) {
                        super.onError(request, error);
                        ViewUtil.showView(holder.itemShoppingCart,true);
                        ViewUtil.goneView(holder.progress,true);
                        isAddingToShoppingCart = false;
                    }
                });
            }

        } else {
            // A tap on any row's button while a request is still running lands here.
            ToastUtil.toast(mContext, R.string.is_busy);
        }

    }

    /**
     * Splits at isList.size(): positions 0 to size-1 are in stock and the rest are out of stock.
     * With isList empty, size-1 is -1 and every position is out of stock. With 3 in-stock items,
     * position 2 is IS and position 3 is OSS.
     */
    @Override
    public int getItemViewType(int position) {
        if(position>isList.size()-1){
            return ITEM_TYPE.OSS;
        }
        return ITEM_TYPE.IS;
    }

    /**
     * Indexes mList directly; an index outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public ToyAndSuite getItemAtPosition(int position) {
        return mList.get(position);
    }

    /**
     * Counts mList only and returns 0 when it is null; the size is also logged on every call.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (null == mList) {
            count = 0;
        } else {
            LogCat.L.e(mList.size()+".....");
            count = mList.size();
        }
        return count;
    }

    /**
     * Must be set before rows are bound and tapped, because the row listeners call it directly;
     * the same holds for the long-click listener.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }

    /**
     * Optional; add and update successes skip the callback when it is null.
     */
    public void setAddToShoppingCart(AddToShoppingCart addToShoppingCart) {
        this.addToShoppingCart = addToShoppingCart;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * Told after a single toy is added to or updated in the cart. It receives the tapped button
     * view, the item and its list position.
     */
    public interface AddToShoppingCart {
        void addToShoppingCart(View views, ToyAndSuite toy, int position);
    }


    /**
     * Caches the views of item_want_toy once per inflated row, so binding does not search the
     * layout again.
     */
    public static class WantListHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout titleContainer;
        private final TextView titleType, titleDes;
        private final ImageView toyImage;
        private final TextView toyName, toyAgeRange;
        private final ImageView toySize;
        private final LinearLayout toyIconLayout;
        private final FrameLayout stockLayout;
        private final TextView toyPrice;
        private final FrameLayout shoppingCartLayout;
        /**
         * The action button shows cart or suite-order artwork on in-stock rows and arrival text on
         * out-of-stock rows. It is hidden while the progress bar shows.
         */
        private final TextView itemShoppingCart;
        private final ProgressBar progress;
        private final View divider, dividerTop, dividerBottom;
        private final TextView rentPeriodType;
        private final TextView warehouse;

        WantListHolder(View view) {
            super(view);
            titleContainer = (RelativeLayout) view.findViewById(R.id.title_container);
            titleType = (TextView) view.findViewById(R.id.title_type);
            titleDes = (TextView) view.findViewById(R.id.title_des);
            toyImage = (ImageView) view.findViewById(R.id.toyImage);
            toyName = (TextView) view.findViewById(R.id.toy_name);
            toyAgeRange = (TextView) view.findViewById(R.id.toy_age_range);
            toySize = (ImageView) view.findViewById(R.id.toySize);
            toyIconLayout = (LinearLayout) view.findViewById(R.id.toyIconLayout);
            stockLayout = (FrameLayout) view.findViewById(R.id.stock_layout);
            toyPrice = (TextView) view.findViewById(R.id.toy_price);
            shoppingCartLayout = (FrameLayout) view.findViewById(R.id.shopping_cart_layout);
            itemShoppingCart = (TextView) view.findViewById(R.id.item_shopping_cart);
            progress = (ProgressBar) view.findViewById(R.id.progress);
            divider = view.findViewById(R.id.divider);
            dividerTop = view.findViewById(R.id.divider_top);
            dividerBottom = view.findViewById(R.id.divider_bottom);
            rentPeriodType = (TextView) view.findViewById(R.id.rentPeriodType);
            warehouse = (TextView) view.findViewById(R.id.warehouse);
        }
    }

    /**
     * These API clients are created on first use and kept for later taps.
     */
    private OrderApi orderApi;
    private SuiteApi suiteApi;
    private UserApi userApi;
    /**
     * Optional; asked to refresh after either choice in the sold-out dialog of the add path.
     */
    private RefreshList mRefreshList;

    public void setRefreshListListener(RefreshList refreshListListener) {
        mRefreshList = refreshListListener;
    }

    /**
     * Implemented by the owner to reload the list; the adapter only calls it and does not change
     * its own lists.
     */
    public interface RefreshList {
        void refresh();
    }
}
