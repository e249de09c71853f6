/*
 * Edits one delivery address, either a new one or one passed in the fragment arguments, and saves
 * or deletes it through AddressApi. initView binds the form and fills it from the argument bean.
 * onActivityCreated then picks the toolbar and, for a new address, creates a blank bean. The click
 * handler keeps the bean's sex and default flag in step with the check boxes. A map screen and a
 * contact picker are opened by click and answer through EventBus events that write into the bean
 * or the inputs. submit validates the inputs, copies them into the bean and sends it; on success
 * the outcome is broadcast according to the from code before the screen closes.
 */
package com.ellania.toy.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.ellania.toy.R;
import com.ellania.toy.customview.CustomDialog;
import com.ellania.toy.customview.OrderDesDialog;
import com.ellania.toy.eventbus.ChooseContactEvent;
import com.ellania.toy.eventbus.ChooseLocationEvent;
import com.ellania.toy.eventbus.CreateOrderAddressChangeEvent;
import com.ellania.toy.eventbus.RefreshAddressListEvent;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.AddressBean;
import com.ellania.toy.model.ContactInfo;
import com.ellania.toy.model.DialogDataBean;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.AddressApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.InputCheckUtil;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.StringUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddressDetail extends BaseFragment {


    private View parent;
    private LinearLayout addressLayout;
    private TextView gotoLocation;
    private CheckBox girlCheck;
    private TextView girlText;
    private CheckBox boyCheck;
    private TextView boyText;
    private CheckBox defaultAddressCheck;
    private TextView defaultAddressText;
    private ImageView locationIcon;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText detailAddressInput;
    private TextView bthSave;
    /**
     * Created on demand by whichever of delete or submit runs first, then reused for later calls.
     */
    private AddressApi mAddressApi;
    /**
     * Working copy of the address, non-null once onActivityCreated has run; click handlers,
     * location events and submit all write into it, and the check boxes are set to mirror it.
     */
    private AddressBean addressBean;
    /**
     * True when an address came in through the arguments; it picks the toolbar variant and the add
     * versus edit analytics event names.
     */
    private boolean isModify;
    /**
     * Caller code from the arguments, 0 when none was passed; the values 1943 and 1905 change what
     * delete and submit report and which event a successful save posts.
     */
    private int from;

    @Override
    @SuppressLint("ResourceAsColor")
    public void onActivityCreated(Bundle savedInstanceState) {
        // Relies on initView having run first, since that is where addressBean is read from the
        // arguments and the views used below are bound.
        if (addressBean != null) {
            isModify = true;
            // An existing address with latitude 0 has no map location yet, so it gets the update
            // title rather than the modify title; both keep the delete action on the right.
            if (addressBean.getGdLatitude() == 0) {
                setToolbar(ResUtil.getString(R.string.update_address), R.drawable.back, 0, 0, R.string.history_delete_title);
            } else {
                setToolbar(ResUtil.getString(R.string.modify_address), R.drawable.back, 0, 0, R.string.history_delete_title);
            }
        } else {
            isModify = false;
            setToolbar(ResUtil.getString(R.string.new_address), R.drawable.back, 0, 0, 0);
            // A new address starts as non-default with sex 1, which the form shows as the girl box
            // checked, so the views match what submit will send.
            addressBean = new AddressBean();
            addressBean.setDefault(false);
            addressBean.setConsigneeSex(1);
            defaultAddressCheck.setChecked(addressBean.isDefault());
            defaultAddressText.setEnabled(addressBean.isDefault());

            girlCheck.setChecked(true);
            girlText.setEnabled(true);
            boyCheck.setChecked(false);
            boyText.setEnabled(false);


        }
        // The window resizes for the soft keyboard instead of panning, so the inputs stay in the
        // resized area.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE);
        hideKeyboardAtStart();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.new_address_detail, container, false);
        gotoLocation = (TextView) parent.findViewById(R.id.goto_location);
        boyCheck = (CheckBox) parent.findViewById(R.id.boy_check);
        girlCheck = (CheckBox) parent.findViewById(R.id.girl_check);
        boyText = (TextView) parent.findViewById(R.id.boy_text);
        girlText = (TextView) parent.findViewById(R.id.girl_text);
        defaultAddressText = (TextView) parent.findViewById(R.id.default_address_text);
        defaultAddressCheck = (CheckBox) parent.findViewById(R.id.default_address_check);
        locationIcon = (ImageView) parent.findViewById(R.id.location_icon);
        nameInput = (EditText) parent.findViewById(R.id.name_input);
        phoneInput = (EditText) parent.findViewById(R.id.phone_input);
        detailAddressInput = (EditText) parent.findViewById(R.id.detail_address_input);
        bthSave = (TextView) parent.findViewById(R.id.bth_save);


        // getParcelable yields null when no bean was passed, which onActivityCreated treats as add
        // mode, and getInt gives 0 when no from code was passed.
        Bundle arguments = getArguments();
        if (arguments != null) {
            addressBean = (AddressBean) arguments.getParcelable("addressBean");
            from = arguments.getInt("from");
            if (addressBean != null) {
                nameInput.setText(addressBean.getAddressConsignee());
                phoneInput.setText(String.valueOf(addressBean.getConsigneePhone()));
                // Location title and detail are filled only when both coordinates are nonzero;
                // otherwise the location text stays empty and submit refuses to save until a place
                // is picked on the map.
                if (addressBean.getGdLatitude() != 0 && addressBean.getGdLongitude() != 0) {
                    gotoLocation.setText(addressBean.getGdTitle());
                    detailAddressInput.setText(addressBean.getAddressDetail());
                }
                // Sex 1 maps to the girl controls, any other value to the boy controls.
                if (addressBean.getConsigneeSex() == 1) {
                    girlCheck.setChecked(true);
                    girlText.setEnabled(true);
                    boyCheck.setChecked(false);
                    boyText.setEnabled(false);
                } else {
                    girlCheck.setChecked(false);
                    girlText.setEnabled(false);
                    boyCheck.setChecked(true);
                    boyText.setEnabled(true);
                }
                defaultAddressCheck.setChecked(addressBean.isDefault());
                defaultAddressText.setEnabled(addressBean.isDefault());
                // An address that is already default hides its toggle, so the default flag cannot
                // be cleared on this screen and is sent as true again on save.
                if (addressBean.isDefault()) {
                    defaultAddressCheck.setVisibility(View.GONE);
                    defaultAddressText.setVisibility(View.GONE);
                }
            }
        }
        ViewUtil.setChildOnClickListener(parent, new int[]{
                R.id.address_layout,
                R.id.girl_layout,
                R.id.boy_layout,
                R.id.girl_check,
                R.id.boy_check,
                R.id.default_address_layout,
                R.id.default_address_check,
                R.id.choose_contact_container,
                R.id.bth_save,
        }, this);
        return parent;
    }

    @Override
    public void onClick(View v) {
        // left closes the screen; right, given a label only in edit mode by onActivityCreated,
        // asks before deleting.
        switch (v.getId()) {
            case R.id.left:
                ViewUtil.hideKeyboard(v);
                finish();
                break;
            case R.id.right:
                // delete runs only from the positive button; the negative button's handler does
                // nothing.
                new CustomDialog.Builder(mContext).setTitle("提示")
                        .setMessage("确定删除此收货地址吗？", "", "")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delete();
                            }
                        })
                        .create().showDialog();
                ViewUtil.hideKeyboard(v);
                break;

            // The current bean goes to the map screen, and the picked place comes back through
            // setLocationInfo rather than as an activity result.
            case R.id.address_layout:
                if (!isModify) {
                    Analytics.onEvent(mContext, "add_address_edit_enter_location");
                } else {
                    Analytics.onEvent(mContext, "address_edit_enter_location");
                }
                Bundle b = new Bundle();
                b.putParcelable("addressBean", addressBean);
                startActivity(ReusingActivityHelper.builder(mContext)
                        .setFragment(MAP.class, b)
                        .build()
                );
                break;
            case R.id.girl_layout:
            case R.id.girl_check:
                // Boxes, labels and bean sex are set together so the two boxes behave as one radio
                // pair: girl is sex 1, boy is sex 0.
                girlCheck.setChecked(true);
                boyCheck.setChecked(false);
                girlText.setEnabled(true);
                boyText.setEnabled(false);
                addressBean.setConsigneeSex(1);
                break;
            case R.id.boy_layout:
            case R.id.boy_check:
                girlCheck.setChecked(false);
                boyCheck.setChecked(true);
                girlText.setEnabled(false);
                boyText.setEnabled(true);
                addressBean.setConsigneeSex(0);
                break;

            case R.id.default_address_layout:
            case R.id.default_address_check:
            case R.id.default_address_text:
                // The toggle reads the bean, not the checkbox, and sets both views and the bean
                // from that value. For example, false becomes true on all three even if the
                // checkbox's own click already flipped its state.
                boolean isCheck = addressBean.isDefault();
                defaultAddressCheck.setChecked(!isCheck);
                defaultAddressText.setEnabled(!isCheck);
                addressBean.setDefault(!isCheck);
                break;
            case R.id.bth_save:
                submit();
                break;
            case R.id.choose_contact_container:


                if (!isModify) {
                    Analytics.onEvent(mContext, "add_edit_click_choose_contact");
                } else {
                    Analytics.onEvent(mContext, "address_edit_click_choose_contact");
                }
                // Mode 1000 is passed to the contact list; the chosen contact arrives through
                // chooseContact.
                Bundle b1 = new Bundle();
                b1.putInt("contactFragmentMode", 1000);
                startActivity(ReusingActivityHelper.builder(mContext)
                        .setFragment(ContactFragment.class, b1)
                        .build()
                );
                break;
        }
        // Every click, handled here or not, is also passed on to the base class.
        super.onClick(v);
    }


    /**
     * Builds a two-section dialog from fixed texts, each section a title plus a multi-line
     * description. It shows them with a positive button whose handler does nothing.
     */
    private void showRule() {
        DialogDataBean bean = new DialogDataBean();
        bean.setTitle("配送范围及运费规则");
        ArrayList<DialogDataBean.DialogData> dialogData = new ArrayList<>();
        dialogData.add(new DialogDataBean().new DialogData().setDataTitle("配送范围").setDateDes("12341234\n13242134\n1234234124\n12342314213\n"));
        dialogData.add(new DialogDataBean().new DialogData().setDataTitle("配送运费").setDateDes("12341234\n13242134\n1234234124\n12342314213\n"));

        bean.setDataList(dialogData);

        new OrderDesDialog.Builder(mContext)
                .setDialogDataBean(bean)
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create().showDialog();
    }

    private void delete() {
        if (mAddressApi == null) {
            mAddressApi = new AddressApi();
        }
        // Only the success callback is overridden here, so the analytics event, the list refresh
        // and closing the screen happen only after a successful delete.
        mAddressApi.deleteAddr(addressBean.getAddressId(), new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                // from 1905 logs the choose-address event name; any other value logs the edit
                // event.
                if (from == 1905) {
                    Analytics.onEvent(mContext, "choose_address_delete");
                } else {
                    Analytics.onEvent(mContext, "address_edit_delete");
                }
                EventBus.getDefault().post(new RefreshAddressListEvent());
                finish();
            }
        });
    }


    private void submit() {
        // Inputs are trimmed before the checks and before being stored, so a name of only spaces
        // counts as empty.
        String phone = phoneInput.getText().toString().trim();
        String name = nameInput.getText().toString().trim();
        String detail = detailAddressInput.getText().toString().trim();

        // Checks run in form order and stop at the first failure with a single toast. The order is
        // name count 1 to 20, then phone, then location title, then detail count 1 to 72, all
        // counts as measured by StringUtil.getCount.
        if (TextUtils.isEmpty(name) || StringUtil.getCount(name) > 20) {
            ToastUtil.toast(mContext, ResUtil.getString(R.string.name_error));
            return;
        }
        if (!InputCheckUtil.isPhoneNumber(phone)) {
            ToastUtil.toast(mContext, ResUtil.getString(R.string.phone_error));
            return;
        }
        // The location text is filled only by setLocationInfo, or by initView for a bean with
        // coordinates, so this check demands a map pick for a new address.
        String location = gotoLocation.getText().toString().trim();
        if (StringUtil.getCount(location) <= 0) {
            ToastUtil.toast(ResUtil.getString(R.string.addr_location_empty));
            return;
        }
        if (StringUtil.getCount(detail) <= 0) {
            ToastUtil.toast(mContext, ResUtil.getString(R.string.addr_detail_empty));
            return;
        }
        // For example, a detail counting 73 is refused here, while one counting 72 passes.
        if (StringUtil.getCount(detail) > 72) {
            ToastUtil.toast(mContext, ResUtil.getString(R.string.adrr_max));
            return;
        }

        // The bean receives the inputs only after every check passes, so a refused submit leaves
        // it unchanged.
        addressBean.setConsigneePhone(phone);
        addressBean.setAddressConsignee(name);
        addressBean.setAddressDetail(detail);
        if (addressBean.isDefault()) {
            if (!isModify) {
                Analytics.onEvent(mContext, "add_address_edit_set_default");
            } else {
                Analytics.onEvent(mContext, "address_edit_set_default");
            }
        }

        if (mAddressApi == null) {
            mAddressApi = new AddressApi();
        }


        // Add and edit log the same properties under different event names. Gender is chosen by
        // sex 1 versus any other value, and original_page is list for from 1943 and order for
        // anything else.
        if (!isModify) {
            Analytics.onEvent(mContext, "add_address_submit"
                    , new StrPair("customer_gender", addressBean.getConsigneeSex() == 1 ? "女" : "男")
                    , new StrPair("customer_name", name)
                    , new StrPair("customer_phone", phone)
                    , new StrPair("address_city", addressBean.getGdCityName())
                    , new StrPair("address_building", addressBean.getShowAddress())
                    , new StrPair("address_room_no", addressBean.getAddressDetail())
                    , new StrPair("original_page", from == 1943 ? "list" : "order")

            );
        } else {
            Analytics.onEvent(mContext, "address_edit_submit"
                    , new StrPair("customer_gender", addressBean.getConsigneeSex() == 1 ? "女" : "男")
                    , new StrPair("customer_name", name)
                    , new StrPair("customer_phone", phone)
                    , new StrPair("address_city", addressBean.getGdCityName())
                    , new StrPair("address_building", addressBean.getShowAddress())
                    , new StrPair("address_room_no", addressBean.getAddressDetail())
                    , new StrPair("original_page", from == 1943 ? "list" : "order")

            );
        }
        // One update call serves both add and edit, taking the address id, the bean's JSON and the
        // default flag as 1 or 0.
        mAddressApi.update(addressBean.getAddressId(), addressBean.toJSON(), addressBean.isDefault() ? 1 : 0, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                // 1943 posts a list refresh. 1905 reads the saved address back from the response's
                // address object and posts it in a CreateOrderAddressChangeEvent. Any other code
                // just closes.
                if (from == 1943) {
                    EventBus.getDefault().post(new RefreshAddressListEvent());
                } else if (from == 1905) {
                    JsonObject object = data.data.getAsJsonObject();
                    AddressBean bean = GsonHelper.fromJson(object.get("address").getAsJsonObject(), AddressBean.class);
                    EventBus.getDefault().post(new CreateOrderAddressChangeEvent().setAddrInfo(bean));
                }
                finish();
            }
        });

    }


    /**
     * Delivered on the main thread because it writes to a view. It copies the picked POI's id,
     * coordinates, title, snippet, business area and region codes and names into the bean, and
     * shows the title, which submit then requires to be non-empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setLocationInfo(ChooseLocationEvent event) {
        PoiItem poiInfo = event.getPoiInfo();


        poiInfo.getLatLonPoint();

        gotoLocation.setText(poiInfo.getTitle());
        addressBean.setGdId(poiInfo.getPoiId());
        addressBean.setGdLatitude(poiInfo.getLatLonPoint().getLatitude());
        addressBean.setGdLongitude(poiInfo.getLatLonPoint().getLongitude());
        addressBean.setGdTitle(poiInfo.getTitle());
        addressBean.setGdSnippet(poiInfo.getSnippet());
        addressBean.setGdBusinessArea(poiInfo.getBusinessArea());
        addressBean.setGdAdCode(poiInfo.getAdCode());
        addressBean.setGdAdName(poiInfo.getAdName());
        addressBean.setGdCityCode(poiInfo.getCityCode());
        addressBean.setGdCityName(poiInfo.getCityName());
        addressBean.setGdProvinceCode(poiInfo.getProvinceCode());
        addressBean.setGdProvinceName(poiInfo.getProvinceName());


    }


    /**
     * Only the first phone number of the contact is used, with spaces removed, so a number written
     * in three space-separated groups becomes one string. Name and phone go into the inputs and
     * reach the bean only on submit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chooseContact(ChooseContactEvent chooseContactEvent) {
        ContactInfo contactInfo = chooseContactEvent.getContactInfo();
        if (contactInfo != null) {
            String phone = contactInfo.getPhone().get(0);
            phone = phone.replace(" ", "");
            String name = contactInfo.getName();
            phoneInput.setText(phone);
            nameInput.setText(name);

        }
    }

}
