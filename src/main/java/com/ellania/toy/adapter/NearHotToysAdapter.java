/*
 * Binds a list of Toy records into product cards in a RecyclerView and turns each card's cart
 * button into network calls. The fragment supplies the Activity used for screen metrics, dialogs
 * and toasts. getToyList replaces the list and addToys appends to it, and both rebind every row. A
 * cart tap sends a logged-out user to the Login fragment, an in-stock toy through addCard, and an
 * out-of-stock toy to UserApi.want. addCard answers failure codes with confirm dialogs that can
 * call want or cartApi.update, or retry addCard; cartApi and userApi are created lazily and then
 * reused.
 */
package com.ellania.toy.adapter;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.fragment.BaseFragment;
import com.ellania.toy.fragment.Login;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.Toy;
import com.ellania.toy.netapi.CartApi;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.DataHandleUtil;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.DisplayUtil;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Package-private adapter; the host fragment must stay attached to an Activity while rows are
 * bound or tapped, since nearly every branch calls fragment.getActivity().
 */
class NearHotToysAdapter extends RecyclerView.Adapter<NearHotToysAdapter.ViewHolder> {
    /**
     * Null until getToyList or addToys runs; getItemCount and getStartToyId treat null as an empty
     * list. getToyList keeps the caller's list object itself, so later addToys calls append into
     * that same object.
     */
    private List<Toy> toys;
    private BaseFragment fragment;
    /**
     * Created on first use in addCard and kept for the adapter's lifetime.
     */
    private CartApi cartApi;
    /**
     * Created on first use by whichever path reaches UserApi.want first, then shared by every
     * later want call.
     */
    private UserApi userApi;


    public NearHotToysAdapter(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Replaces the whole list, and passing null shows zero rows. notifyDataSetChanged redraws
     * every visible row, not just the ones that changed.
     */
    public void getToyList(List<Toy> toys) {
        this.toys = toys;
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.near_hot_toy_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The screen width is measured on every bind, so card size follows the current display,
        // including after rotation.
        DisplayMetrics dm = new DisplayMetrics();
        fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Usable width is the screen width minus 35dp in pixels. For example, a 1080 px screen
        // where dip2px returns 105 px gives 975.
        int mScreenWidth = dm.widthPixels - DisplayUtil.dip2px(fragment.getActivity(), 35.0F);
        holder.babyAge.setText(toys.get(position).ageRange);
        holder.imageView.getLayoutParams().width = mScreenWidth / 2;
        // Height is half the usable width scaled by 50/71, using integer division at each step.
        // With 975, the width is 487 and the height is 487*50/71 = 24350/71 = 342.
        holder.imageView.getLayoutParams().height = mScreenWidth / 2 * 50 / 71;

        ImageHelper.requestImage(holder.imageView, toys.get(position).image);
        ImageHelper.requestImage(holder.storageWarning, toys.get(position).brandImg);
        // Out of stock is checked before the sw flag, so a toy with no stock always shows the
        // not-in-storage mark, even when sw is also set. Every branch sets stockImg because
        // recycled holders keep the previous row's state.
        if (toys.get(position).stockNum <= 0) {
            ViewUtil.showView(holder.stockImg, false);
            holder.stockImg.setImageResource(R.mipmap.cart_not_storage);
        } else if (toys.get(position).sw) {
            ViewUtil.showView(holder.stockImg, false);
            holder.stockImg.setImageResource(R.mipmap.cart_storage_warning);
        } else {
            ViewUtil.goneView(holder.stockImg, false);
        }
        holder.toyName.setText(toys.get(position).toyName);

        // The formatted price is first placed into origin_price_input, and that result is placed
        // into RMB_input, so the text gets two layers of formatting.
        holder.origPrice.setText(ResUtil.getString(R.string.RMB_input, ResUtil.getString(R.string.origin_price_input, NumberConvertUtils.formatDouble(toys.get(position).price))));

        // The views element is shown on even positions (0, 2, 4…) and hidden on odd ones. Both
        // branches are needed because holders move between positions.
        if (position % 2 != 0) {
            ViewUtil.goneView(holder.views, false);
        } else {
            ViewUtil.showView(holder.views, false);
        }

        // isSpecialMoney chooses specialMoney over rentMoney for the displayed rent. The unit text
        // comes from rentPeriodType the same way in both branches.
        if (toys.get(position).isSpecialMoney) {
            holder.rentPrice.setText(NumberConvertUtils.formatDouble(toys.get(position).specialMoney));
            holder.priceType.setText(ResUtil.getString(R.string.price_unit_inputs, RentUnitType.getType(toys.get(position).rentPeriodType)));

        } else {
            holder.rentPrice.setText(NumberConvertUtils.formatDouble(toys.get(position).rentMoney));
            holder.priceType.setText(ResUtil.getString(R.string.price_unit_inputs, RentUnitType.getType(toys.get(position).rentPeriodType)));
        }

        // Size icon and label badges are delegated to DataHandleUtil, which receives the toy's
        // flags and rentType together with the two target views.
        DataHandleUtil.setToyLable(fragment.getActivity(), toys.get(position).toySize, holder.toySize, holder.toyIconLayout, toys.get(position).isSpecialMoney, toys.get(position).isRecommend, toys.get(position).isHot, toys.get(position).isLatest, toys.get(position).rentType);
        // Same stockNum > 0 test as the cart click handler. An in-stock toy gets the join-cart
        // icon and a color_FF4965 rent price; otherwise it gets the order icon and grey text.
        if (toys.get(position).stockNum > 0) {
            holder.shoppingCart.setImageResource(R.mipmap.home_joincart);
            holder.rentPrice.setTextColor(ResUtil.getColor(R.color.color_FF4965));
        } else {
            holder.shoppingCart.setImageResource(R.mipmap.home_order);
            holder.rentPrice.setTextColor(ResUtil.getColor(R.color.color_888888));
        }
        if (toys.get(position).isInRent) {
            ViewUtil.showView(holder.isInRent, false);
        } else {

            ViewUtil.goneView(holder.isInRent, false);
        }

        // Row click listeners are attached only if a listener was set before this bind. If none is
        // set, a recycled holder keeps whatever listeners an earlier bind attached.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time instead of using the captured
                    // position, so the index matches the row's current place in the layout.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                    // Returning false leaves the long press unconsumed, so the row's onClick
                    // listener can also run when the finger lifts.
                    return false;
                }
            });
        }
        // Replaced on every bind. The handler reads toys.get(position) with the position captured
        // here, not one looked up at click time.
        holder.shoppingCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-out user is routed to the Login fragment through ReusingActivityHelper,
                // and no cart or want request is sent.
                if (!UserUtil.getLoginStatus()) {
                    view.getContext().startActivity(ReusingActivityHelper.builder(view.getContext()).setFragment(Login.class, null).build());
                } else {
                    if (toys.get(position).stockNum > 0) {
                        addCard(toys.get(position).toyId);
                    } else {
                        if (!UserUtil.getLoginStatus()) {
                            view.getContext().startActivity(ReusingActivityHelper.builder(view.getContext()).setFragment(Login.class, null).build());
                            return;
                        }
                        // When offline, only an error toast is shown and no request is made; the
                        // same check starts addCard.
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toastError(fragment.getActivity(), R.string.no_network);
                        } else {
                            if (userApi == null) {
                                userApi = new UserApi();
                            }

                            // Sends want with -1L, the toy id and 101. Every outcome shows a
                            // toast: the server's msg on success or failure, or the exception's
                            // text on error.
                            userApi.want(-1L, toys.get(position).toyId, 101, new ToyNetResponseListener() {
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
                                public void onError(Request<ToyResponse> request, DescribableException e) {
                                    super.onError(request, e);
                                    ToastUtil.toast(e.toString());
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Checks the network, then asks CartApi to add the toy. Success shows a fixed toast; failures
     * go through the data.code switch below, and some branches chain further requests or call
     * addCard again.
     */
    private void addCard(final long toyId) {
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toastError(fragment.getActivity(), R.string.no_network);
        } else {
            if (cartApi == null) {
                cartApi = new CartApi();
            }
            cartApi.add(toyId, new ToyNetResponseListener() {
                @Override
                public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                    super.onRequestSucceed(request, data);
                    ToastUtil.toast("加入购物车成功");

                }

                // Only delegates to the base listener; this path adds no toast of its own.
                @Override
                public void onError(Request<ToyResponse> request, DescribableException e) {
                    super.onError(request, e);
                }

                // Unlike the other listeners here, this override does not call
                // super.onRequestFailed. Codes other than 128, 138 and 173 produce no visible
                // response.
                @Override
                public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                    switch (data.code) {
                        case 128:
                            // For code 128, a confirm dialog shows the server's msg, and its
                            // positive action sends the same want request as the out-of-stock tap
                            // path.
                            DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
                                @Override
                                public void onPositive(DialogInterface dialog) {
                                    super.onPositive(dialog);
                                    if (userApi == null) {
                                        userApi = new UserApi();
                                    }

                                    userApi.want(-1L, toyId, 101, new ToyNetResponseListener() {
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
                                        public void onError(Request<ToyResponse> request, DescribableException e) {
                                            super.onError(request, e);
                                            ToastUtil.toast(e.toString());
                                        }
                                    });
                                }

                                @Override
                                public void onNegative(DialogInterface dialog) {
                                    super.onNegative(dialog);
                                }
                            };
                            // Buttons are labelled not_reservation and reservation; the negative
                            // callback only delegates to its base.
                            DialogUtils.showDIYConfirm(fragment.getActivity(), ResUtil.getString(R.string.title),
                                    data.msg, callback, ResUtil.getString(R.string.not_reservation), ResUtil.getString(R.string.reservation));
                            break;
                        // For code 138, the positive action calls cartApi.update(toyId, 1, ...).
                        // cartApi cannot be null here, because addCard assigned it before sending
                        // the add request that led here.
                        case 138:
                            // callback was declared in case 128, and its scope covers the whole
                            // switch block, so this case assigns it without declaring it again.
                            callback = new DialogUtils.BaseConfirmCallback() {
                                @Override
                                public void onPositive(DialogInterface dialog) {
                                    super.onPositive(dialog);
                                    cartApi.update(toyId, 1, new ToyNetResponseListener() {
                                        @Override
                                        public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                                            super.onRequestSucceed(request, data);
                                        }

                                        @Override
                                        public void onError(Request<ToyResponse> request, DescribableException e) {
                                            super.onError(request, e);
                                        }

                                        @Override
                                        public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                                            // Failure of the update is handled again by code. 128
                                            // shows the same reservation dialog as above, 139
                                            // shows a single-button dialog with the server's msg,
                                            // and any other code is ignored.
                                            switch (data.code) {
                                                case 128:
                                                    DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
                                                        @Override
                                                        public void onPositive(DialogInterface dialog) {
                                                            super.onPositive(dialog);
                                                            if (userApi == null) {
                                                                userApi = new UserApi();
                                                            }

                                                            userApi.want(-1L, toyId, 101, new ToyNetResponseListener() {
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
                                                                public void onError(Request<ToyResponse> request, DescribableException e) {
                                                                    super.onError(request, e);
                                                                    ToastUtil.toast(e.toString());
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onNegative(DialogInterface dialog) {
                                                            super.onNegative(dialog);
                                                        }
                                                    };
                                                    DialogUtils.showDIYConfirm(fragment.getActivity(), ResUtil.getString(R.string.title),
                                                            data.msg, callback, ResUtil.getString(R.string.not_reservation), ResUtil.getString(R.string.reservation));
                                                    break;
                                                case 139:
                                                    DialogUtils.showSingleConfirm(fragment.getActivity(), ResUtil.getString(R.string.title),
                                                            data.msg, new DialogUtils.BaseConfirmCallback() {
                                                                @Override
                                                                public void onPositive(DialogInterface dialog) {
                                                                    super.onPositive(dialog);
                                                                }
                                                            });
                                                    break;
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onNegative(DialogInterface dialog) {
                                    super.onNegative(dialog);
                                }
                            };
                            // Buttons here are labelled not_mailing and continue_to_add, unlike
                            // the reservation dialog for code 128.
                            DialogUtils.showDIYConfirm(fragment.getActivity(), ResUtil.getString(R.string.title),
                                    data.msg, callback, ResUtil.getString(R.string.not_mailing), ResUtil.getString(R.string.continue_to_add));
                            break;

                        // For code 173, the positive action calls addCard again. That sends a new
                        // add request, whose failure can bring up the same dialogs again.
                        case 173:
                            callback = new DialogUtils.BaseConfirmCallback() {
                                @Override
                                public void onPositive(DialogInterface dialog) {
                                    super.onPositive(dialog);
                                    addCard(toyId);
                                }

                                @Override
                                public void onNegative(DialogInterface dialog) {
                                    super.onNegative(dialog);
                                }
                            };

                            // This dialog uses the not_mailint_title string as its title, unlike
                            // the other cases, which use title.
                            DialogUtils.showDIYConfirm(fragment.getActivity(), ResUtil.getString(R.string.not_mailint_title),
                                    data.msg, callback, ResUtil.getString(R.string.not_mailing), ResUtil.getString(R.string.continue_to_add));
                            break;
                    }
                }
            });

        }
    }

    /**
     * Returns the id of the last toy in the list, or -1 when the list is null or empty. For
     * example, a list with ids 5 then 9 returns 9.
     */
    public long getStartToyId() {
        return (toys != null && !toys.isEmpty()) ? toys.get(toys.size() - 1).toyId : -1L;
    }


    /**
     * 加载更多，在原列表基础上添加
     */
    public void addToys(List<Toy> toys) {
        // Lets addToys work before any getToyList call.
        if (this.toys == null) {
            this.toys = new ArrayList<>();
        }

        // Appends to the current list object; when it came from getToyList, the caller's list is
        // changed too. Passing a null argument throws NullPointerException from addAll.
        this.toys.addAll(toys);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return toys == null ? 0 : toys.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id moves to another toy whenever the list is replaced.
        return position;
    }

    /**
     * Looks up every child view once per inflated row, so binding does no findViewById calls.
     * progressBar and shoppingCartLayout are looked up but never read by this adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView toyName;
        public TextView origPrice;
        public TextView rentPrice;
        public ProgressBar progressBar;
        public ImageView toySize;
        public LinearLayout toyIconLayout;
        public ImageView storageWarning;
        public ImageView isInRent;
        public ImageView shoppingCart;
        private final TextView priceType;
        public View shoppingCartLayout;
        private final View views;
        private final TextView babyAge;
        private final ImageView stockImg;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            shoppingCart = (ImageView) itemView.findViewById(R.id.item_shopping_cart);
            shoppingCartLayout = itemView.findViewById(R.id.shopping_cart_layout);
            toyName = (TextView) itemView.findViewById(R.id.toyName);
            origPrice = (TextView) itemView.findViewById(R.id.origPrice);
            rentPrice = (TextView) itemView.findViewById(R.id.rentPrice);
            views = itemView.findViewById(R.id.views);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            toySize = (ImageView) itemView.findViewById(R.id.toySize);
            storageWarning = (ImageView) itemView.findViewById(R.id.storageWarning);
            isInRent = (ImageView) itemView.findViewById(R.id.isInRent);
            toyIconLayout = (LinearLayout) itemView.findViewById(R.id.toyIconLayout);
            babyAge = (TextView) itemView.findViewById(R.id.baby_age);
            priceType = (TextView) itemView.findViewById(R.id.price_type);
            stockImg = (ImageView) itemView.findViewById(R.id.stock_img);

        }
    }

    /**
     * Null until setOnItemClickLitener is called; onBindViewHolder checks it before attaching row
     * listeners.
     */
    private OnItemClickLitener mOnItemClickLitener;


    /**
     * Affects only rows bound after this call; rows already on screen pick it up when they are
     * next rebound.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Both callbacks receive the row's itemView and its layout position at the moment of the
     * click.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

}
