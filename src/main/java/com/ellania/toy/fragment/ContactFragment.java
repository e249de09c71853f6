/*
 * Shows a ListView over the contacts list, which loadContacts fills from ContactEngine once
 * READ_CONTACTS is held, asking for it first on Android 6 and later. The adapter holds no copy and
 * reads that list directly. Each ContactInfo carries its own checked flag, so a tap in share mode
 * only flips the flag and refreshes the list. The pick flag is set once in initView and then read
 * by the toolbar, the tap handler and every row.
 */
package com.ellania.toy.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.database.ContactEngine;
import com.ellania.toy.eventbus.ChooseContactEvent;
import com.ellania.toy.eventbus.SendSMSSucceedEvent;
import com.ellania.toy.model.ContactInfo;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * The phone's contacts that have a number, sorted by name. With "contactFragmentMode" 1000 a tap
 * picks one contact, handed back as a ChooseContactEvent. Otherwise (the SMS share, with
 * "smsShareContant" and "from") taps tick contacts and the toolbar's button opens SendSMS with
 * them; once that has sent, this screen closes too.
 */
public class ContactFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Value of the "contactFragmentMode" argument that turns on pick mode; any other value, or no
     * arguments at all, means share mode.
     */
    private static final int MODE_PICK = 1000;
    /**
     * Request code of the contacts permission; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    private static final int REQUEST_READ_CONTACTS = 1;

    private boolean pick;
    private ListView listView;
    private TextView emptyView;
    private ContactAdapter adapter;
    /**
     * Filled only by loadContacts and shared by the adapter, the tap handler and the send button,
     * so a row's position is an index into this list.
     */
    private final ArrayList<ContactInfo> contacts = new ArrayList<>();

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Null arguments count as share mode.
        pick = getArguments() != null && getArguments().getInt("contactFragmentMode") == MODE_PICK;
        View parent = inflater.inflate(R.layout.fragment_contact, container, false);
        listView = (ListView) parent.findViewById(R.id.contact_list);
        emptyView = (TextView) parent.findViewById(R.id.contact_empty);
        adapter = new ContactAdapter(inflater);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Before Android 6 the permission is granted at install, so contacts load at once;
        // otherwise they load only after onRequestPermissionsResult hears a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        } else {
            loadContacts();
        }
        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The last argument is the right button's text: share mode gets R.string.ok for sending,
        // and pick mode passes 0, since a tap there already finishes.
        setToolbar("选择联系人", R.drawable.back, 0, 0, pick ? 0 : R.string.ok);
    }

    private void loadContacts() {
        // Clearing first keeps a second load from listing every contact twice.
        contacts.clear();
        contacts.addAll(ContactEngine.getAllContacts2(mContext));
        Iterator<ContactInfo> iterator = contacts.iterator();
        while (iterator.hasNext()) {
            // Contacts without any number are dropped, because each row shows getPhone().get(0).
            if (iterator.next().getPhone().isEmpty()) {
                iterator.remove();
            }
        }
        // Sorts by ContactInfo's natural order, which the adapter then shows as is.
        Collections.sort(contacts);
        // The adapter reads the list itself, so this refresh is what makes the new contents
        // appear.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_READ_CONTACTS) {
            // An empty grantResults, as from a cancelled request, counts as a refusal: nothing
            // loads and the empty view shows.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            } else {
                ToastUtil.toast(this, "请您在设置中打开读取通讯录的权限");
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions match list indexes because getItem and getView read the same list and the
        // list has no header rows.
        ContactInfo info = contacts.get(position);
        if (pick) {
            EventBus.getDefault().post(new ChooseContactEvent().setContactInfo(info));
            finish();
        } else {
            // The tick lives in the ContactInfo, not in the row view, so it survives row recycling
            // and is what onClick later collects.
            info.setChecked(!info.isChecked());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.right) {
            // Collects ticked contacts in list order, so SendSMS gets them already sorted.
            ArrayList<ContactInfo> chosen = new ArrayList<>();
            for (ContactInfo info : contacts) {
                if (info.isChecked()) {
                    chosen.add(info);
                }
            }
            // With nothing ticked the screen stays open and nothing is started.
            if (chosen.isEmpty()) {
                ToastUtil.toast(this, "请至少选择一个联系人");
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("sendSMSList", chosen);
            // The share text and "from" are passed on from this screen's own arguments; a missing
            // text becomes "" and a missing "from" becomes 0.
            bundle.putString("smsShareContant", getArguments().getString("smsShareContant", ""));
            bundle.putInt("from", getArguments().getInt("from"));
            startActivity(ReusingActivityHelper.builder(this).setFragment(SendSMS.class, bundle).build());
            return;
        }
        // Clicks on any other view go to BaseFragment's handling.
        super.onClick(v);
    }

    /**
     * EventBus calls this on the main thread when a SendSMSSucceedEvent is posted while this
     * object is registered, so the list closes along with the send.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSent(SendSMSSucceedEvent event) {
        finish();
    }

    private class ContactAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        ContactAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids; rows have no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows are reused as given, so every field below is set again and nothing
            // from the row's previous contact remains.
            if (view == null) {
                view = inflater.inflate(R.layout.item_contact, parent, false);
            }
            ContactInfo info = contacts.get(position);
            ((TextView) view.findViewById(R.id.contact_name)).setText(info.getName());
            ((TextView) view.findViewById(R.id.contact_phone)).setText(info.getPhone().get(0));
            CheckBox check = (CheckBox) view.findViewById(R.id.contact_check);
            // Checkboxes appear only in share mode; setting both visibility and state on each bind
            // keeps recycled rows correct.
            check.setVisibility(pick ? View.GONE : View.VISIBLE);
            check.setChecked(info.isChecked());
            return view;
        }
    }
}
