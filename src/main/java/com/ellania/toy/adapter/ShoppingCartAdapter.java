/*
 * Renders a shopping cart in a swipeable RecyclerView. It shows hsToyList rows first, whose
 * quantity can change and which can be checked for checkout, then a divider row, then rows from
 * nhsToyList, which can only be checked in edit mode. updateToys loads the lists from CartInfo,
 * appends neToyList into nhsToyList, sizes two selection arrays and restores each user's saved
 * deselections from Pref; saveNotSelected writes them back. getItemAtPosition, getItemCount and
 * getItemViewType share one position layout. Plus and minus taps send a CartApi update and on
 * success ask the owning fragment to reload. Checkbox taps toggle the array for the fragment's
 * isEditMode, then refresh its select-all flags and cart info.
 */
package com.ellania.toy.adapter;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.fragment.ShoppingCart;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.CartInfo;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.Toy;
import com.ellania.toy.netapi.CartApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DataHandleUtil;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.Pref;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the swipe-menu adapter, so view creation is split into content inflation in
 * onCreateContentView and holder creation in onCompatCreateViewHolder instead of a single
 * onCreateViewHolder.
 */
public class ShoppingCartAdapter extends SwipeMenuAdapter<RecyclerView.ViewHolder> {

    /**
     * The owning fragment; its isEditMode, editSelectAll, normalSelectAll, cartApi and listener
     * fields are read and written directly by this adapter.
     */
    private ShoppingCart fragment;
    private List<Toy> hsToyList;//当前库存
    private List<Toy> nhsToyList;//未来库存
    private List<Toy> neToyList;//未来邮寄

    /**
     * Selection per row of hsToyList, index-aligned with it; only these rows can be chosen for
     * checkout.
     */
    private boolean normalArray[];
    /**
     * Selection per adapter position in edit mode, sized to getItemCount, so it also holds a slot
     * for the divider row when both lists are non-empty.
     */
    private boolean editArray[];

    /**
     * Set while a quantity update is in flight so further plus or minus taps send no second
     * request.
     */
    private boolean isBusy;

    private CartApi cartApi;
    private Pref pref;

    /**
     * Creates its own CartApi for quantity updates; cart reloads go through the fragment's
     * instance instead.
     */
    public ShoppingCartAdapter(ShoppingCart fragment) {
        this.cartApi = new CartApi();
        // Preferences are scoped by the logged-in user's phone, so saved deselections belong to
        // one user.
        this.pref = Pref.get(UserUtil.getUserPhone());
        this.fragment = fragment;
    }

    /**
     * Walks normalArray and collects the hsToyList entries at the checked indexes; returns an
     * empty list before the first updateToys.
     */
    public ArrayList<Toy> getSelectedToys() {
        ArrayList<Toy> toyList = new ArrayList<>();
        if (normalArray != null) {
            for (int i = 0; i < normalArray.length; i++) {
                if (normalArray[i]) {
                    toyList.add(hsToyList.get(i));
                }
            }
        }
        return toyList;
    }

    /**
     * Order matters: normalArray is sized from hsToyList alone, addCartNum then folds neToyList
     * into nhsToyList, and only after that does getItemCount include those rows, so editArray gets
     * the merged size. setNotSelected needs both arrays in place. Example: 2 hs toys, 1 nhs toy
     * and 2 ne toys give normalArray length 2 and editArray length 2 + 3 + 1 = 6.
     */
    public void updateToys(CartInfo cartInfo) {
        this.hsToyList = cartInfo.hsToyList;
        this.nhsToyList = cartInfo.nhsToyList;
        this.neToyList = cartInfo.neToyList;
        normalArray = new boolean[hsToyList.size()];
        addCartNum();
        editArray = new boolean[getItemCount()];
        setNotSelected();
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the list taken from CartInfo, so a second call on the same lists would
     * add the ne toys again.
     */
    public void addCartNum() {
        nhsToyList.addAll(neToyList);
    }

    /**
     * Restores selection from two stored JSON lists of deselected toys. A row counts as selected
     * unless an equal Toy is in the stored list, so toys new to the cart start selected. With
     * nothing stored, both lists are empty and every row is selected. Matching goes through
     * List.contains, so it depends on Toy's equality.
     */
    public void setNotSelected() {
        List<Toy> normalNotSelectList;
        String normalNotSelectListJson = pref.getString("normal_not_select_list", "");
        if (!TextUtils.isEmpty(normalNotSelectListJson)) {
            // The anonymous TypeToken carries the generic List<Toy> type so Gson can rebuild the
            // list elements as Toy.
            normalNotSelectList = GsonHelper.fromJson(normalNotSelectListJson, new TypeToken<List<Toy>>() {
            }.getType());
        } else {
            normalNotSelectList = new ArrayList<>();
        }
        // Index i of normalArray lines up with hsToyList index i.
        for (int i = 0; i < normalArray.length; i++) {
            normalArray[i] = !normalNotSelectList.contains(hsToyList.get(i));
        }
        List<Toy> editModeNotSelectList;
        String editModeNotSelectListJson = pref.getString("edit_mode_not_select_list", "");
        if (!TextUtils.isEmpty(editModeNotSelectListJson)) {
            editModeNotSelectList = GsonHelper.fromJson(editModeNotSelectListJson, new TypeToken<List<Toy>>() {
            }.getType());
        } else {
            editModeNotSelectList = new ArrayList<>();
        }
        // Edit mode covers every position, looked up through getItemAtPosition, which yields null
        // for the divider slot.
        for (int i = 0; i < editArray.length; i++) {
            editArray[i] = !editModeNotSelectList.contains(getItemAtPosition(i));
        }
    }

    /**
     * Inverse of setNotSelected: stores only the unchecked toys, so toys not yet seen stay
     * selected by default. Returns early before updateToys has sized the arrays.
     */
    public void saveNotSelected() {
        if (normalArray == null || editArray == null) return;
        List<Toy> toyList = new ArrayList<>();
        for (int i = 0; i < normalArray.length; i++) {
            if (!normalArray[i]) {
                toyList.add(hsToyList.get(i));
            }
        }
        pref.put("normal_not_select_list", GsonHelper.toJson(toyList));
        toyList = new ArrayList<>();
        for (int i = 0; i < editArray.length; i++) {
            if (!editArray[i]) {
                toyList.add(getItemAtPosition(i));
            }
        }
        pref.put("edit_mode_not_select_list", GsonHelper.toJson(toyList));
    }

    /**
     * Collects the items at every checked edit-mode position, across both sections of the list.
     */
    public List<Toy> getEditModeSelectedToys() {
        List<Toy> toyList = new ArrayList<>();
        if (editArray != null) {
            for (int i = 0; i < editArray.length; i++) {
                if (editArray[i]) {
                    toyList.add(getItemAtPosition(i));
                }
            }
        }
        return toyList;
    }

    /**
     * Checks all rows for whichever mode the fragment is in now.
     */
    public void selectedAll() {
        selectedAll(false);
    }

    /**
     * With both set, every entry in both arrays is checked; otherwise only the array for the
     * fragment's current mode changes. Does nothing before updateToys has run.
     */
    public void selectedAll(boolean both) {
        if ((normalArray == null || editArray == null)) return;
        int normalLength = normalArray.length;
        int editLength = editArray.length;
        if (both) {
            for (int i = 0; i < normalLength; i++) {
                normalArray[i] = true;
            }
            for (int i = 0; i < editLength; i++) {
                editArray[i] = true;
            }
        } else {
            if (fragment.isEditMode) {
                for (int i = 0; i < editLength; i++) {
                    editArray[i] = true;
                }
            } else {
                for (int i = 0; i < normalLength; i++) {
                    normalArray[i] = true;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears only the array for the current mode; the other mode's choices stay as they were. Does
     * nothing before updateToys.
     */
    public void notSelectedAll() {
        if (normalArray == null || editArray == null) return;
        if (fragment.isEditMode) {
            for (int i = 0; i < editArray.length; i++) {
                editArray[i] = false;
            }
        } else {
            for (int i = 0; i < normalArray.length; i++) {
                normalArray[i] = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Inflates one of three layouts by view type; the swipe library wraps the returned view with
     * its menu. Any other type, NOT_CART included, throws.
     */
    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case ITEM_TYPE.AVAILABLE:
                view = mLayoutInflater.inflate(R.layout.item_cart_toy_available, parent, false);
                break;
            case ITEM_TYPE.NOT_AVAILABLE:
                view = mLayoutInflater.inflate(R.layout.item_cart_toy_not_available, parent, false);
                break;
            case ITEM_TYPE.DIVIDER:
                view = mLayoutInflater.inflate(R.layout.item_cart_divider, parent, false);
                break;
            default:
                throw new RuntimeException("there is no type that matches the type "
                        + viewType + " + make sure your using types correctly");
        }
        return view;
    }

    /**
     * Builds the holder on the view handed back by the swipe library, using the same type switch
     * as onCreateContentView, so the two switches must change together.
     */
    @Override
    public RecyclerView.ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case ITEM_TYPE.AVAILABLE:
                holder = new AvailableViewHolder(realContentView);
                break;
            case ITEM_TYPE.NOT_AVAILABLE:
                holder = new NotAvailableViewHolder(realContentView);
                break;
            case ITEM_TYPE.DIVIDER:
                holder = new DividerViewHolder(realContentView);
                break;
            default:
                throw new RuntimeException("there is no type that matches the type "
                        + viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    /**
     * Fills one row. A null item comes from the divider position, whose view takes no data, so
     * binding stops there.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final Toy toy = getItemAtPosition(position);

        if (toy == null)
            return;

        if (holder instanceof AvailableViewHolder) {
            final AvailableViewHolder availableViewHolder = (AvailableViewHolder) holder;

            // Only the first hs row shows the warehouse header.
            if (position == 0) {
                ViewUtil.showView(availableViewHolder.warehouseLayoyt, false);
            } else {
                ViewUtil.goneView(availableViewHolder.warehouseLayoyt, false);
            }
            availableViewHolder.toyName.setText(toy.toyName);
            ImageHelper.requestImage(availableViewHolder.toyImage, toy.image);
            DataHandleUtil.setToyLable(toy.toySizes, availableViewHolder.toySize);
            // The stock badge is hidden only when sw is false and stock is left; otherwise sw
            // picks the warning icon, and a stock of zero or less picks the out-of-stock icon.
            if (!toy.sw && toy.stockNum > 0) {
                ViewUtil.goneView(availableViewHolder.storageWarning, false);
            } else {
                ViewUtil.showView(availableViewHolder.storageWarning, false);
                if (toy.sw) {
                    availableViewHolder.storageWarning.setImageResource(R.mipmap.small_cart_storage_warning);
                } else {
                    availableViewHolder.storageWarning.setImageResource(R.mipmap.small_cart_not_storage);
                }
            }
            availableViewHolder.ageRange.setText(ResUtil.getString(R.string.age_range_input, toy.ageRange));
            // A special price shows specialMoney as the main price and the regular rentMoney in
            // the second pair of views, struck through; without one the second pair is hidden.
            if (toy.isSpecialMoney) {
                ViewUtil.showView(availableViewHolder.rentPrice2, false);
                ViewUtil.showView(availableViewHolder.rentPeriodType2, false);
                availableViewHolder.rentPrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.specialMoney)));
                availableViewHolder.rentPeriodType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));
                availableViewHolder.rentPrice2.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.rentMoney)));
                availableViewHolder.rentPeriodType2.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));
                // setFlags replaces all paint flags, so anti-aliasing is set again next to the
                // strike-through.
                availableViewHolder.rentPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                availableViewHolder.rentPeriodType2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                ViewUtil.goneView(availableViewHolder.rentPrice2, false);
                ViewUtil.goneView(availableViewHolder.rentPeriodType2, false);
                availableViewHolder.rentPrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.rentMoney)));
                availableViewHolder.rentPeriodType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));
            }
            availableViewHolder.toyCount.setText(ResUtil.getString(R.string.count_unit, toy.toyNum));
            // The icons only look disabled; the click handlers below repeat the same bounds
            // checks. Example: toyNum 3 and stockNum 3 give a normal minus and a greyed plus.
            if (toy.toyNum <= 1) {
                availableViewHolder.minus.setImageResource(R.mipmap.shopcar_icon_minus_unclickable);
            } else {
                availableViewHolder.minus.setImageResource(R.mipmap.shopcar_icon_minus_clickable);
            }
            if (toy.toyNum >= toy.stockNum) {
                availableViewHolder.adds.setImageResource(R.mipmap.shopcar_icon_plus_unclickable);
            } else {
                availableViewHolder.adds.setImageResource(R.mipmap.shopcar_icon_plus_clickable);
            }

            // Every bind clears the in-flight guard. Once a request sets it, further plus or minus
            // taps on any row are ignored until a row is bound again or the request fails.
            isBusy = false;
            // Adding at or past the stock count shows a toast with the remaining count instead of
            // sending a request.
            availableViewHolder.add.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!isBusy) {
                        if (toy.toyNum >= toy.stockNum) {
                            ToastUtil.toast("该玩具库存不足，仅剩" + toy.stockNum + "件，请尽快下单!");
                        } else {
                            isBusy = true;
                            // A quantity of 0 is reported as 1 in the analytics event.
                            Analytics.onEvent(v.getContext(), "cart_add_toy",
                                    new StrPair("toy_name", toy.toyName),
                                    new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                                    new StrPair("toy_special_price", toy.isSpecialMoney ? NumberConvertUtils.formatDouble(toy.specialMoney) : "0"),
                                    new StrPair("toy_number", toy.toyNum == 0 ? 1 : toy.toyNum));
                            // Operation code 1 is sent for add and 2 for minus. On success the
                            // fragment reloads the whole cart through its own CartApi, created
                            // here if missing, and isBusy is left set; on failure the flag is
                            // cleared and the server message is shown.
                            cartApi.update(toy.toyId, 1, new ToyNetResponseListener() {
                                @Override
                                public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                                    super.onRequestSucceed(request, data);
                                    if (fragment.cartApi == null) {
                                        fragment.cartApi = new CartApi();
                                    }
                                    fragment.cartApi.list(fragment.listener);
                                }

                                @Override
                                public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                                    super.onRequestFailed(request, data);
                                    isBusy = false;
                                    ToastUtil.toast(data.msg);
                                }
                            });
                        }
                    }
                }
            });
            availableViewHolder.min.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!isBusy) {
                        // Quantity never drops below 1 from this control; at 1 the tap does
                        // nothing.
                        if (toy.toyNum > 1) {
                            isBusy = true;
                            Analytics.onEvent(v.getContext(), "cart_minus_toy",
                                    new StrPair("toy_name", toy.toyName),
                                    new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                                    new StrPair("toy_special_price", toy.isSpecialMoney ? NumberConvertUtils.formatDouble(toy.specialMoney) : "0"),
                                    new StrPair("toy_number", toy.toyNum == 0 ? 1 : toy.toyNum));
                            // Same request flow as add, with operation code 2.
                            cartApi.update(toy.toyId, 2, new ToyNetResponseListener() {
                                @Override
                                public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                                    super.onRequestSucceed(request, data);
                                    if (fragment.cartApi == null) {
                                        fragment.cartApi = new CartApi();
                                    }
                                    fragment.cartApi.list(fragment.listener);
                                }

                                @Override
                                public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                                    super.onRequestFailed(request, data);
                                    isBusy = false;
                                    ToastUtil.toast(data.msg);
                                }
                            });
                        }
                    }
                }
            });

            // The checkbox image reads the array for the current mode, so after a mode switch and
            // rebind the row shows the other mode's choice.
            if (fragment.isEditMode) {
                if (editArray[position]) {
                    availableViewHolder.choose.setImageResource(R.mipmap.shopcar_icon_choose);
                } else {
                    availableViewHolder.choose.setImageResource(R.mipmap.shopcar_icon_unchoose);
                }
            } else {
                if (normalArray[position]) {
                    availableViewHolder.choose.setImageResource(R.mipmap.shopcar_icon_choose);
                } else {
                    availableViewHolder.choose.setImageResource(R.mipmap.shopcar_icon_unchoose);
                }
            }
            // Toggles the entry for the position captured at bind time, then rebinds every row,
            // recomputes the fragment's select-all flags and lets the fragment refresh its cart
            // info.
            availableViewHolder.choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment.isEditMode) {
                        editArray[position] = !editArray[position];
                    } else {
                        // The analytics event is picked from the value before the toggle below.
                        if (normalArray[position]) {
                            Analytics.onEvent(v.getContext(), "cart_select_toy",
                                    new StrPair("toy_name", toy.toyName),
                                    new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                                    new StrPair("toy_special_price", toy.isSpecialMoney ? NumberConvertUtils.formatDouble(toy.specialMoney) : "0"),
                                    new StrPair("toy_number", toy.toyNum == 0 ? 1 : toy.toyNum));
                        } else {
                            Analytics.onEvent(v.getContext(), "cart_unselect_toy",
                                    new StrPair("toy_name", toy.toyName),
                                    new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                                    new StrPair("toy_special_price", toy.isSpecialMoney ? NumberConvertUtils.formatDouble(toy.specialMoney) : "0"),
                                    new StrPair("toy_number", toy.toyNum == 0 ? 1 : toy.toyNum));
                        }
                        normalArray[position] = !normalArray[position];
                    }
                    notifyDataSetChanged();
                    checkSelected();
                    fragment.setCartInfo();
                }
            });
        } else if (holder instanceof NotAvailableViewHolder) {
            final NotAvailableViewHolder notAvailableViewHolder = (NotAvailableViewHolder) holder;
            notAvailableViewHolder.toyName.setText(toy.toyName);
            ImageHelper.requestImage(notAvailableViewHolder.toyImage, toy.image);
            DataHandleUtil.setToyLable(toy.toySizes, notAvailableViewHolder.toySize);
            // In-stock toys that also appear in neToyList get the not-mailing icon; other in-stock
            // rows hide the badge.
            if (!toy.sw && toy.stockNum > 0) {
                if (neToyList.contains(toy)) {
                    notAvailableViewHolder.storageWarning.setImageResource(R.mipmap.not_mailing);
                } else {
                    ViewUtil.goneView(notAvailableViewHolder.storageWarning, false);
                }
            } else {
                ViewUtil.showView(notAvailableViewHolder.storageWarning, false);
                if (toy.sw) {
                    notAvailableViewHolder.storageWarning.setImageResource(R.mipmap.small_cart_storage_warning);
                } else {
                    notAvailableViewHolder.storageWarning.setImageResource(R.mipmap.small_cart_not_storage);
                }
            }
            notAvailableViewHolder.ageRange.setText(ResUtil.getString(R.string.age_range_input, toy.ageRange));
            if (toy.isSpecialMoney) {
                ViewUtil.showView(notAvailableViewHolder.rentPrice2, false);
                ViewUtil.showView(notAvailableViewHolder.rentPeriodType2, false);
                notAvailableViewHolder.rentPrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.specialMoney)));
                notAvailableViewHolder.rentPeriodType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));
                notAvailableViewHolder.rentPrice2.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.rentMoney)));
                notAvailableViewHolder.rentPeriodType2.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));
                notAvailableViewHolder.rentPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                notAvailableViewHolder.rentPeriodType2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                ViewUtil.goneView(notAvailableViewHolder.rentPrice2, false);
                ViewUtil.goneView(notAvailableViewHolder.rentPeriodType2, false);
                notAvailableViewHolder.rentPrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.rentMoney)));
                notAvailableViewHolder.rentPeriodType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));
            }
            notAvailableViewHolder.toyCount.setText(ResUtil.getString(R.string.count_unit, toy.toyNum));

            // These rows can be checked only in edit mode; in normal mode the checkbox is disabled
            // and shows the can't-choose icon.
            if (fragment.isEditMode) {
                notAvailableViewHolder.choose.setEnabled(true);
                if (editArray[position]) {
                    notAvailableViewHolder.choose.setImageResource(R.mipmap.shopcar_icon_choose);
                } else {
                    notAvailableViewHolder.choose.setImageResource(R.mipmap.shopcar_icon_unchoose);
                }
            } else {
                notAvailableViewHolder.choose.setEnabled(false);
                notAvailableViewHolder.choose.setImageResource(R.mipmap.shopcar_icon_cantchoose);
            }
            // Quantity cannot change for these rows, so plus and minus get listeners that do
            // nothing.
            notAvailableViewHolder.add.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 这里无效
                }
            });
            notAvailableViewHolder.min.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 这里无效
                }
            });
            // Reachable only in edit mode, since the view is disabled otherwise, so it toggles
            // editArray alone.
            notAvailableViewHolder.choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editArray[position] = !editArray[position];
                    notifyDataSetChanged();
                    checkSelected();
                    fragment.setCartInfo();
                }
            });
        }
        // Row taps go to the external listener for every row but the divider; the position is read
        // from the holder at click time, not from the bind-time position.
        if (!(holder instanceof DividerViewHolder)) {
            if (null != mOnItemClickListener) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView, pos);
                    }
                });
            }
        }
    }

    /**
     * Sets the fragment's select-all flag for the current mode: true only when the array is
     * non-empty and every entry is checked, false at the first unchecked entry or when empty.
     * Example: editArray {true, false, true} sets editSelectAll to false.
     */
    public void checkSelected() {
        if (normalArray == null || editArray == null) return;
        if (fragment.isEditMode) {
            if (editArray.length != 0) {
                for (boolean b : editArray) {
                    if (!b) {
                        fragment.editSelectAll = false;
                        return;
                    }
                }
                fragment.editSelectAll = true;
            } else {
                fragment.editSelectAll = false;
            }
        } else {
            if (normalArray.length != 0) {
                for (boolean b : normalArray) {
                    if (!b) {
                        fragment.normalSelectAll = false;
                        return;
                    }
                }
                fragment.normalSelectAll = true;
            } else {
                fragment.normalSelectAll = false;
            }
        }
    }

    /**
     * Maps a position to a toy with the same layout as getItemCount. With both lists non-empty,
     * the divider sits at index hsToyList.size() and yields null. Example: 2 hs and 3 nhs toys;
     * positions 0 and 1 read hsToyList, 2 is the divider, and position 4 reads nhsToyList at 4 - 2
     * - 1 = 1. With only one list non-empty there is no divider, and positions index that list
     * directly.
     */
    public Toy getItemAtPosition(int position) {
        Toy toy = null;
        if ((null == hsToyList || hsToyList.isEmpty()) && (null == nhsToyList || nhsToyList.isEmpty())) {
            toy = null;
        } else if (null != hsToyList && !hsToyList.isEmpty() && null != nhsToyList && !nhsToyList.isEmpty()) {
            if (position < hsToyList.size()) {
                toy = hsToyList.get(position);
            } else if (position > hsToyList.size()) {
                int newPosition = position - hsToyList.size() - 1;
                toy = nhsToyList.get(newPosition);
            }
        } else if ((null == hsToyList || hsToyList.isEmpty()) && null != nhsToyList && !nhsToyList.isEmpty()) {
            toy = nhsToyList.get(position);
        } else if (null != hsToyList && !hsToyList.isEmpty() && (null == nhsToyList || nhsToyList.isEmpty())) {
            toy = hsToyList.get(position);
        }

        return toy;

    }

    /**
     * Counts rows, adding one for the divider only when both lists have items: sizes 2 and 3 give
     * 6, sizes 0 and 3 give 3, and two empty lists give 0.
     */
    @Override
    public int getItemCount() {
        int count;
        if ((null == hsToyList || hsToyList.isEmpty()) && (null == nhsToyList || nhsToyList.isEmpty())) {
            count = 0;
        } else if (null != hsToyList && !hsToyList.isEmpty() && null != nhsToyList && !nhsToyList.isEmpty()) {
            count = hsToyList.size() + nhsToyList.size() + 1;
        } else if ((null == hsToyList || hsToyList.isEmpty()) && null != nhsToyList && !nhsToyList.isEmpty()) {
            count = nhsToyList.size();
        } else if (null != hsToyList && !hsToyList.isEmpty() && (null == nhsToyList || nhsToyList.isEmpty())) {
            count = hsToyList.size();
        } else {
            count = 0;
        }
        return count;
    }


    /**
     * Classifies positions the same way: below hsToyList.size() is AVAILABLE, above it is
     * NOT_AVAILABLE, and exactly at it is DIVIDER. With both lists empty it defers to the
     * superclass.
     */
    @Override
    public int getItemViewType(int position) {
        int itemType;
        if ((null == hsToyList || hsToyList.isEmpty()) && (null == nhsToyList || nhsToyList.isEmpty())) {
            itemType = super.getItemViewType(position);
        } else if (null != hsToyList && !hsToyList.isEmpty() && null != nhsToyList && !nhsToyList.isEmpty()) {

            if (position < hsToyList.size()) {
                itemType = ITEM_TYPE.AVAILABLE;
            } else if (position > hsToyList.size()) {
                itemType = ITEM_TYPE.NOT_AVAILABLE;
            } else {
                itemType = ITEM_TYPE.DIVIDER;
            }

        } else if ((null == hsToyList || hsToyList.isEmpty()) && null != nhsToyList && !nhsToyList.isEmpty()) {
            itemType = ITEM_TYPE.NOT_AVAILABLE;
        } else if (null != hsToyList && !hsToyList.isEmpty() && (null == nhsToyList || nhsToyList.isEmpty())) {
            itemType = ITEM_TYPE.AVAILABLE;
        } else {
            itemType = super.getItemViewType(position);
        }
        return itemType;
    }

    /**
     * View type codes shared by the create, holder and bind methods; DIVIDER is 99, apart from the
     * row codes.
     */
    public interface ITEM_TYPE {
        int AVAILABLE = 0;
        int NOT_AVAILABLE = 1;
        int NOT_CART = 2;
        int DIVIDER = 99;
    }

    /**
     * Looks up every view of an hs row once, so binding only sets content and listeners.
     */
    public static class AvailableViewHolder extends RecyclerView.ViewHolder {
        public ImageView choose;
        public ImageView toyImage;
        public ImageView toySize;
        public ImageView storageWarning;
        public ImageView minus;
        public ImageView adds;
        public TextView toyName;
        public TextView ageRange;
        public TextView rentPrice;
        public TextView rentPrice2;
        public TextView toyCount;
        public TextView rentPeriodType;
        public TextView rentPeriodType2;
        public View add;
        public View min;
        public View divider;
        public LinearLayout warehouseLayoyt;
        public TextView warehouse;

        AvailableViewHolder(final View view) {
            super(view);
            choose = (ImageView) view.findViewById(R.id.choose);
            toyImage = (ImageView) view.findViewById(R.id.toyImage);
            toySize = (ImageView) view.findViewById(R.id.toySize);//玩具标签
            storageWarning = (ImageView) view.findViewById(R.id.storageWarning);//库存警报
            minus = (ImageView) view.findViewById(R.id.minus);
            adds = (ImageView) view.findViewById(R.id.adds);
            toyName = (TextView) view.findViewById(R.id.toyName);
            ageRange = (TextView) view.findViewById(R.id.ageRange);
            rentPrice = (TextView) view.findViewById(R.id.rentPrice);
            rentPrice2 = (TextView) view.findViewById(R.id.rentPrice2);
            toyCount = (TextView) view.findViewById(R.id.toyCount);//玩具数量
            rentPeriodType = (TextView) view.findViewById(R.id.rentPeriodType);
            rentPeriodType2 = (TextView) view.findViewById(R.id.rentPeriodType2);
            add = view.findViewById(R.id.add);
            min = view.findViewById(R.id.min);
            divider = view.findViewById(R.id.divider);
            warehouseLayoyt = (LinearLayout) view.findViewById(R.id.warehouse_layout);
            warehouse = (TextView) view.findViewById(R.id.warehouse);
        }
    }

    /**
     * Same lookups as the hs row, without the minus and plus icons and the warehouse header.
     */
    public static class NotAvailableViewHolder extends RecyclerView.ViewHolder {
        public ImageView choose;
        public ImageView toyImage;
        public ImageView toySize;
        public ImageView storageWarning;
        public TextView toyName;
        public TextView ageRange;
        public TextView rentPrice;
        public TextView rentPrice2;
        public TextView toyCount;
        public TextView rentPeriodType;
        public TextView rentPeriodType2;
        public View add;
        public View min;
        public View divider;

        NotAvailableViewHolder(final View view) {
            super(view);
            choose = (ImageView) view.findViewById(R.id.choose);
            toyImage = (ImageView) view.findViewById(R.id.toyImage);
            toySize = (ImageView) view.findViewById(R.id.toySize);//玩具标签
            storageWarning = (ImageView) view.findViewById(R.id.storageWarning);//库存警报
            toyName = (TextView) view.findViewById(R.id.toyName);
            ageRange = (TextView) view.findViewById(R.id.ageRange);
            rentPrice = (TextView) view.findViewById(R.id.rentPrice);
            rentPrice2 = (TextView) view.findViewById(R.id.rentPrice2);
            toyCount = (TextView) view.findViewById(R.id.toyCount);
            rentPeriodType = (TextView) view.findViewById(R.id.rentPeriodType);
            rentPeriodType2 = (TextView) view.findViewById(R.id.rentPeriodType2);
            add = view.findViewById(R.id.add);
            min = view.findViewById(R.id.min);
            divider = view.findViewById(R.id.divider);
        }
    }

    /**
     * Holds only the divider view; onBindViewHolder returns before touching it.
     */
    public static class DividerViewHolder extends RecyclerView.ViewHolder {
        public View divider;

        DividerViewHolder(View view) {
            super(view);
            divider = view.findViewById(R.id.divider);
        }
    }

    /**
     * Holds no views of its own.
     */
    public static class HeadViewHolder extends RecyclerView.ViewHolder {

        public HeadViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Optional; when null, rows get no item click listener at bind time.
     */
    private OnItemClickListener mOnItemClickListener;


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Takes effect for rows bound after the call.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

}
