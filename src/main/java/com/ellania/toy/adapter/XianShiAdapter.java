/*
 * Shows up to four toys from one feed entry as list rows, each with name, picture, brand logo,
 * crossed-out rent price, current price and a countdown to the feed's end time. Each row's cart
 * icon adds the toy to the cart when it is in stock, or registers interest through UserApi when it
 * is not; anyone not logged in is sent to the login screen first. Tapping the row opens the toy's
 * detail screen, or a filtered toy list when the position equals the list size. Cart additions go
 * through addCard, whose failure codes open confirmation dialogs that can lead to a cart update,
 * an interest request or another addCard. The two API clients are created on first use and then
 * reused by every row's handlers.
 */
package com.ellania.toy.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.customview.CountDownTimerView;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.fragment.Login;
import com.ellania.toy.fragment.OptionalToyList;
import com.ellania.toy.fragment.ToyDetail;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.FeedObject;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.Toy;
import com.ellania.toy.netapi.CartApi;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;

class XianShiAdapter extends RecyclerView.Adapter<XianShiAdapter.ViewHolder> {
    /**
     * Used by addCard and the stock-out branch for toasts and confirmation dialogs, so it must be
     * a context that can show dialogs for as long as requests may still answer.
     */
    private Context context;
    /**
     * Source of every row: toyList gives the items, endTime drives each countdown, and q and
     * qTitle feed the list screen and analytics.
     */
    private FeedObject feed;
    /**
     * Created lazily by whichever handler first needs it and then shared by all rows and dialogs.
     */
    private UserApi userApi;
    /**
     * Created lazily in addCard; the dialog for code 138 uses it directly, relying on addCard
     * having already set it.
     */
    private CartApi cartApi;

    /**
     * Keeps the feed by reference; nothing here notifies the adapter if its contents change later.
     */
    public XianShiAdapter(Context context, FeedObject feed) {
        this.context = context;
        this.feed = feed;
    }

    /**
     * Inflates one row without a parent and without attaching it, because RecyclerView adds the
     * returned holder's view to the list itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(mLayoutInflater.inflate(R.layout.xianshi_recycle_item_layout, null, false));
    }


    /**
     * Every listener set here captures the bind-time position and reads feed.toyList again only
     * when clicked.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The row index is used directly as an index into toyList; getItemCount keeps it below
        // both four and the list size.
        holder.toyName.setText(feed.toyList.get(position).toyName);
        ImageHelper.requestImage(holder.imageView, feed.toyList.get(position).image, R.mipmap.fail_image_hot1);
        // Shows the normal rent price with a per-day suffix, which the next line crosses out as
        // the reference price.
        holder.specialMoney.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(feed.toyList.get(position).rentMoney,"/天")));
        holder.specialMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线

        ImageHelper.requestImage(holder.toyLogo,feed.toyList.get(position).brandImg,R.mipmap.fail_image_hot1);

        // Picks the price to show: with rentMoney 5, specialMoney 3 and isSpecialMoney true the
        // row shows 3 per day beside a crossed-out 5; with isSpecialMoney false both show 5.
        holder.rentPrice.setText(ResUtil.getString(R.string.price_input,NumberConvertUtils.formatDouble(feed.toyList.get(position).isSpecialMoney?feed.toyList.get(position).specialMoney:feed.toyList.get(position).rentMoney,"/天")));

        // An endTime of 0 means no deadline and passes 0; otherwise the remaining milliseconds are
        // passed, so an endTime 90000 ms ahead of now gives 90000, and a past endTime gives a
        // negative value.
        holder.countDownTimerView.setTime(feed.endTime==0?0:feed.endTime - System.currentTimeMillis());

        // The icon matches what a tap will do: the cart icon for toys in stock, the order icon for
        // toys whose stock is zero or less.
        if(feed.toyList.get(position).stockNum>0){
            holder.itemShoppingCart.setImageResource(R.mipmap.home_joincart);
        }else {
            holder.itemShoppingCart.setImageResource(R.mipmap.home_order);
        }
        // Raises the icon above its siblings in the row so it is drawn on top and gets the tap
        // before the layout does.
        holder.itemShoppingCart.bringToFront();
        holder.itemShoppingCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Login is checked before stock, so a logged-out user always goes to the login
                // screen whatever the stock.
                if (!UserUtil.getLoginStatus()) {
                    view.getContext().startActivity(ReusingActivityHelper.builder(view.getContext()).setFragment(Login.class, null).build());
                }else{
                    // Stock is read at click time from the feed, so the action follows the current
                    // item at this position, not the icon drawn at bind time.
                    if(feed.toyList.get(position).stockNum > 0){
                        XianShiAdapter.this.addCard(feed.toyList.get(position).toyId);
                    }else {
                        // With no stock, the interest request is only sent when the device reports
                        // a network; otherwise an error toast is shown and nothing is sent.
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toastError(context, R.string.no_network);
                        } else {
                            if (userApi == null) {
                                userApi = new UserApi();
                            }
                            // Registers interest in the toy; every outcome ends in a toast, using
                            // the server message on success or failure and the exception text on
                            // error.
                            userApi.want(-1, feed.toyList.get(position).toyId, 101, new ToyNetResponseListener() {
                               @Override
                               public void onRequestSucceed(final Request<ToyResponse> request, final ToyResponse data) {
                                    super.onRequestSucceed(request, data);
                                   ToastUtil.toast(data.msg);
                               }

                               @Override
                               public void onRequestFailed(final Request<ToyResponse> request, final ToyResponse data) {
                                    super.onRequestFailed(request, data);
                                   ToastUtil.toast(data.msg);
                               }

                               @Override
                               public void onError(final Request<ToyResponse> request, final DescribableException error) {
                                    super.onError(request, error);
                                   ToastUtil.toast(error.toString());
                               }
                           });
                        }
                    }
                }
            }
        });
        // Row tap: needs a network, then chooses between the filtered list screen and the toy's
        // detail screen by position.
        holder.xinashiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!SystemUtil.isNetworkAvailable()) {
                    ToastUtil.toast(view.getContext(), ResUtil.getString(R.string.no_network));
                }else{
                    //通过是否大于 玩具长度 判断是否显示查看所有按钮
                    if(position==feed.toyList.size()){
                        // Checks the network a second time before building the list screen's
                        // arguments.
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toast(ResUtil.getString(R.string.no_network));
                        } else {
                            Bundle args = new Bundle();
                            // The id argument is the ageRange parsed from the feed's q JSON
                            // string; title comes from qTitle and scene is fixed at 101.
                            args.putLong("id", GsonHelper.fromJson(feed.q, ToyMainAdapter.AgeRange.class).ageRange);
                            args.putString("title", feed.qTitle);
                            args.putString("from", "recommend_toy");
                            args.putInt("scene", 101);
                            view.getContext().startActivity(ReusingActivityHelper.builder(view.getContext()).setFragment(OptionalToyList.class, args).build());
                        }
                    }else {
                        Toy toy = feed.toyList.get(position);
                        // Logs the tap with the row position, toy name, the feed's qTitle as the
                        // children's age label and whether the user is logged in.
                        Analytics.onEvent(view.getContext(),"main_click_recommend_toy", new StrPair("toy_position",position),new StrPair("toy_name",toy.toyName),new StrPair("children_age",feed.qTitle),new StrPair("account_state", UserUtil.getLoginStatus()? "login":"logout"));
                        Bundle args = new Bundle();
                        // The detail screen gets the toy id and a fixed from value of 1918.
                        args.putLong("id", toy.toyId);
                        args.putInt("from",1918);
                        view.getContext().startActivity(ReusingActivityHelper.builder(view.getContext()).setFragment(ToyDetail.class, args).build());
                    }
                }
            }
        });
    }

    /**
     * Adds one toy to the cart and turns known failure codes into dialogs; with no network it only
     * shows an error toast. Reached from the cart icon and again from the code 173 dialog.
     */
    private void addCard(final long toyId) {
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toastError(context, R.string.no_network);
        }else{
            if (cartApi == null) {
                cartApi = new CartApi();
            }
            // Only success gives direct feedback here; an error just defers to the base listener,
            // and a failure is handled by code below.
            cartApi.add(toyId, new ToyNetResponseListener() {
                @Override
                public void onRequestSucceed(final Request<ToyResponse> request, final ToyResponse data) {
                    super.onRequestSucceed(request, data);
                    ToastUtil.toast("加入购物车成功");
                }

                @Override
                public void onError(final Request<ToyResponse> request, final DescribableException error) {
                    super.onError(request, error);
                }

                // Failure codes not listed below fall through the switch and show nothing from
                // this handler.
                @Override
                public void onRequestFailed(final Request<ToyResponse> request, final ToyResponse data) {
                    // server response codes that need a confirmation dialog
                    switch (data.code) {

                        // Code 128 asks whether to reserve: the positive button sends the same
                        // interest request as the stock-out path, and the negative button only
                        // closes the dialog.
                        case 128:
                            DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
                                @Override
                                public void onPositive(final DialogInterface dialog) {
                                    super.onPositive(dialog);
                                    if (userApi == null) {
                                        userApi = new UserApi();
                                    }

                                    userApi.want(-1, toyId, 101, new ToyNetResponseListener() {
                                        @Override
                                        public void onRequestSucceed(final Request<ToyResponse> request, final ToyResponse data) {
                                            super.onRequestSucceed(request, data);
                                            ToastUtil.toast(data.msg);
                                        }

                                        @Override
                                        public void onRequestFailed(final Request<ToyResponse> request, final ToyResponse data) {
                                            super.onRequestFailed(request, data);
                                            ToastUtil.toast(data.msg);
                                        }

                                        @Override
                                        public void onError(final Request<ToyResponse> request, final DescribableException error) {
                                            super.onError(request, error);
                                            ToastUtil.toast(error.toString());
                                        }
                                    });
                                }

                                @Override
                                public void onNegative(final DialogInterface dialog) {
                                    super.onNegative(dialog);
                                }
                            };
                            DialogUtils.showDIYConfirm(context, ResUtil.getString(R.string.title), data.msg, callback, ResUtil.getString(R.string.not_reservation),
                                    ResUtil.getString(R.string.reservation));
                            break;
                        // Code 138 offers to continue adding; the positive button updates the
                        // toy's cart quantity to 1 instead of calling add again.
                        case 138:
                            DialogUtils.ConfirmCallback share = new DialogUtils.BaseConfirmCallback() {
                                @Override
                                public void onPositive(final DialogInterface dialog) {
                                    super.onPositive(dialog);
                                    // Reuses cartApi, which addCard set before this dialog could
                                    // appear; a successful update gives no toast.
                                    cartApi.update(toyId, 1, new ToyNetResponseListener() {
                                                @Override
                                                public void onRequestSucceed(final Request<ToyResponse> request, final ToyResponse data) {
                                                    super.onRequestSucceed(request, data);
                                                }

                                                @Override
                                                public void onError(final Request<ToyResponse> request, final DescribableException error) {
                                                    super.onError(request, error);
                                                }

                                                @Override
                                                public void onRequestFailed(final Request<ToyResponse> request, final ToyResponse data) {
                                                    // Failures of the update get their own dialogs, and
                                                    // codes other than 128 and 139 show nothing.
                                                    switch (data.code) {
                                                        // Same reserve dialog as code 128 above, this time
                                                        // reached after the quantity update fails.
                                                        case 128:
                                                            DialogUtils.ConfirmCallback second = new DialogUtils.BaseConfirmCallback() {
                                                                @Override
                                                                public void onPositive(final DialogInterface dialog) {
                                                                    super.onPositive(dialog);
                                                                    if (userApi == null) {
                                                                        userApi = new UserApi();
                                                                    }

                                                                    userApi.want(-1, toyId, 101, new ToyNetResponseListener() {
                                                                        @Override
                                                                        public void onRequestSucceed(final Request<ToyResponse> request, final ToyResponse data) {
                                                                            super.onRequestSucceed(request, data);
                                                                            ToastUtil.toast(data.msg);
                                                                        }

                                                                        @Override
                                                                        public void onRequestFailed(final Request<ToyResponse> request, final ToyResponse data) {
                                                                            super.onRequestFailed(request, data);
                                                                            ToastUtil.toast(data.msg);
                                                                        }

                                                                        @Override
                                                                        public void onError(final Request<ToyResponse> request, final DescribableException error) {
                                                                            super.onError(request, error);
                                                                            ToastUtil.toast(error.toString());
                                                                        }
                                                                    });
                                                                }

                                                                @Override
                                                                public void onNegative(final DialogInterface dialog) {
                                                                    super.onNegative(dialog);
                                                                }
                                                            };
                                                            DialogUtils.showDIYConfirm(context, ResUtil.getString(R.string.title), data.msg, second, ResUtil.getString(R.string.not_reservation),
                                                                    ResUtil.getString(R.string.reservation));
                                                            break;
                                                        // Code 139 only shows the server message with a
                                                        // single button that closes the dialog.
                                                        case 139:
                                                            DialogUtils.showSingleConfirm(context, ResUtil.getString(R.string.title), data.msg, new DialogUtils.BaseConfirmCallback() {
                                                                @Override
                                                                public void onPositive(final DialogInterface dialog) {
                                                                    super.onPositive(dialog);
                                                                }
                                                            });
                                                            break;
                                                    }
                                                }
                                            }
                                    );
                                }

                                @Override
                                public void onNegative(final DialogInterface dialog) {
                                    super.onNegative(dialog);
                                }
                            };
                            DialogUtils.showDIYConfirm(context, ResUtil.getString(R.string.title), data.msg, share, ResUtil.getString(R.string.not_mailing), ResUtil.getString(R.string.continue_to_add));
                            break;
                        // Code 173 shows a dialog with its own title; the positive button calls
                        // addCard again for the same toy, so the whole flow, including these
                        // dialogs, can repeat.
                        case 173:
                            DialogUtils.ConfirmCallback directly = new DialogUtils.BaseConfirmCallback() {
                                @Override
                                public void onPositive(final DialogInterface dialog) {
                                    super.onPositive(dialog);
                                    // Runs the full network check and add request again rather
                                    // than resending the earlier request.
                                    addCard(toyId);
                                }

                                @Override
                                public void onNegative(final DialogInterface dialog) {
                                    super.onNegative(dialog);
                                }
                            };
                            DialogUtils.showDIYConfirm(context, ResUtil.getString(R.string.not_mailint_title), data.msg, directly, ResUtil.getString(R.string.not_mailing), ResUtil.getString(R.string.continue_to_add));
                            break;
                    }
                }
            });
        }

    }

    /**
     * Caps the row count at four: a null list gives 0, 3 toys give 3, and 7 toys give 4, so only
     * the first four are ever bound.
     */
    @Override
    public int getItemCount() {
        int feedListNum = 4;
        if (feed.toyList == null) {
            feedListNum = 0;

        } else if (feed.toyList.size() <= 4) {
            feedListNum = feed.toyList.size();
        }
        return feedListNum;
    }

    /**
     * Looks up each row's child views once when the row is inflated so binding does not search the
     * layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private final TextView toyName;
        private final TextView rentPrice;
        private final TextView specialMoney;
        private final CountDownTimerView countDownTimerView;
        private final ProgressBar progress;
        private final ImageView storageWarning;
        private final LinearLayout xinashiLayout;
        private final ImageView itemShoppingCart;
        private final ImageView toyLogo;

        /**
         * The ids must exist in the row layout with matching view types, or the casts fail when
         * the holder is built.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            xinashiLayout = (LinearLayout) itemView.findViewById(R.id.xinashi_layout);
            toyLogo = (ImageView) itemView.findViewById(R.id.toy_logo);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            toyName = (TextView) itemView.findViewById(R.id.toyName);
            rentPrice = (TextView) itemView.findViewById(R.id.rentPrice);
            specialMoney = (TextView) itemView.findViewById(R.id.specialMoney);
            countDownTimerView=(CountDownTimerView)itemView.findViewById(R.id.countDownTimerView);
            itemShoppingCart = (ImageView) itemView.findViewById(R.id.item_shopping_cart);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);
            storageWarning = (ImageView) itemView.findViewById(R.id.storageWarning);
        }
    }
}
