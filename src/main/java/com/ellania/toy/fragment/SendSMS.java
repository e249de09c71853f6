/*
 * Screen that confirms and sends a text-message share to contacts chosen on an earlier screen.
 * initView reads the contacts, message text and origin from the arguments, shows each name as a
 * tag, and builds a JSON array of phone numbers with avatar flags. The toolbar's send button later
 * posts that array through ContactApi. A successful send is announced with a SendSMSSucceedEvent
 * on the default EventBus before the screen closes.
 */
package com.ellania.toy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.customview.flowlayout.FlowLayout;
import com.ellania.toy.customview.flowlayout.TagAdapter;
import com.ellania.toy.customview.flowlayout.TagFlowLayout;
import com.ellania.toy.eventbus.SendSMSSucceedEvent;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.model.ContactInfo;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.ContactApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class SendSMS extends BaseFragment {
    private TagFlowLayout nameContainer;
    private View parent;
    private TextView smsContant;
    private ContactApi contactApi;
    /**
     * Contacts passed in under "sendSMSList"; initView and sendSMS both read them.
     */
    private ArrayList<ContactInfo> chooseList;
    private String shareContant; // 短信内容;
    /**
     * Share type sent with the request: 2 when opened with from 3, 1 with from 4, otherwise 0.
     */
    private int shareType;
    /**
     * One object per chosen contact, built in initView and sent as a string by sendSMS.
     */
    private JSONArray array;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.fragment_send_sms, container, false);
        nameContainer = (TagFlowLayout) parent.findViewById(R.id.name_container);
        smsContant = (TextView) parent.findViewById(R.id.sms_contant);

        if (getArguments() != null) {
            chooseList = getArguments().getParcelableArrayList("sendSMSList");
            shareContant = getArguments().getString("smsShareContant", "");
            int from = getArguments().getInt("from");
            switch (from){
                case 3:
                    shareType = 2;
                    break;
                case 4:
                    shareType = 1;
                    break;
                default:
                    break;
            }
        }else{
            // With no arguments only this toast is shown; chooseList and shareContant stay null.
            ToastUtil.toast("请至少选择一个联系人");
        }
        smsContant.setText(shareContant);
        final ArrayList<String> names = new ArrayList<>();
        // Each contact becomes {"phone": ..., "hasAvatar": 1 or 0}, and its name is added to the
        // tag list in the same order. Any exception while building is dropped, so array keeps
        // whatever entries were added before it.
        try{
            array = new JSONArray();
            if(chooseList.size() > 0){
                for(ContactInfo info : chooseList){
                    names.add(info.getName());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("phone",info.getPhone());
                    jsonObject.put("hasAvatar", info.isHasAvatarThisTime() ? 1 : 0);
                    array.put(jsonObject);
                }
            }
        }catch (Exception e){

        }
        nameContainer.setAdapter(new TagAdapter<String>(names) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                LayoutInflater mInflater = LayoutInflater.from(mContext);
                TextView tv = (TextView) mInflater.inflate(R.layout.send_sms,
                        nameContainer, false);
                tv.setText(s);
                return tv;
            }
        });
        // Tag clicks are consumed with no action, so the names are display only.
        nameContainer.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                return true;
            }
        });
        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Title and send label are set once the activity exists.
        setToolbar("短信", R.mipmap.back, 0, 0, R.string.send);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                sendSMS();
                break;
        }
        // This event is logged for every click, including send, before the base class handles the
        // click.
        Analytics.onEvent(mContext, "msg_share_send_page_click_return");
        super.onClick(v);
    }

    private void sendSMS(){
        // The API object is created on the first send and reused after that.
        if(contactApi == null){
            contactApi = new ContactApi();
        }
        boolean wan = false;
        // wan becomes true when any contact shows an avatar this time and is in group 0; all four
        // icon fields in the event below report this same flag.
        for(ContactInfo info : chooseList){
            if(info.isHasAvatarThisTime()){
                switch (info.getGroup()){
                    case 0:
                        wan = true;
                        break;
                    default:
                        break;
                }
            }
        }
        Analytics.onEvent(mContext, "msg_share_send_page_click_send",new StrPair("send_normal_number",chooseList.size()),new StrPair("send_wan_icon",wan ? "yes" : "no"),new StrPair("send_ju_icon",wan ? "yes" : "no"),new StrPair("send_chao_icon", wan ? "yes" : "no"),new StrPair("send_ren_icon", wan ? "yes" : "no"));
        // On success the user is told, listeners get a SendSMSSucceedEvent and the screen closes;
        // failures and errors are left to the base listener.
        contactApi.sendSMS(array.toString(),shareType,shareContant,new ToyNetResponseListener(){
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                ToastUtil.toast("发送成功");
                EventBus.getDefault().post(new SendSMSSucceedEvent());
                finish();
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
            }

        });
    }
}
