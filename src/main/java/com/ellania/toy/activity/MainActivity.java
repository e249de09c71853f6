/*
 * Hosts four tab pages in one container and switches among them by hiding and showing, so a page
 * keeps its state once it is made. The index of the shown tab lives in current, and setTabPage is
 * what shows a page. handleCode maps the int extra "code" of the starting intent or a later one
 * onto a tab or onto an order list. Pages are found again by the tags tab0 to tab3, so tag,
 * createTab and the order of TABS must agree.
 */
package com.ellania.toy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ellania.toy.R;
import com.ellania.toy.eventbus.WhichOrderListEvent;
import com.ellania.toy.fragment.Mine;
import com.ellania.toy.fragment.OrderOption;
import com.ellania.toy.fragment.ToyMain;
import com.ellania.toy.fragment.Vip;
import com.ellania.toy.push.PushDataDispatcher;

import org.greenrobot.eventbus.EventBus;

/**
 * The tab host: home, member, orders and mine. Callers pick a tab through the "code" extra.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Order matters: a tab's index here is its page's index in createTab and in its tag.
     */
    private static final int[] TABS = {R.id.tab_home, R.id.tab_vip, R.id.tab_order, R.id.tab_mine};
    /**
     * -1 means no page is shown yet, so the first setTabPage never returns early.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : TABS) {
            findViewById(id).setOnClickListener(this);
        }
        setTabPage(0);
    }

    /**
     * The starting intent's code is handled once the tab pages have their views.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        handleCode(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current for later reads of the new code.
        setIntent(intent);
        handleCode(intent);
    }

    private void handleCode(Intent intent) {
        // A missing extra reads as 0 and, like any code not listed here, goes to the push
        // dispatcher.
        switch (intent.getIntExtra("code", 0)) {
            case 1901:
                // Signed out: the pages made for the old user give way, each made anew when next shown.
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                for (int i = 0; i < TABS.length; i++) {
                    Fragment page = fm.findFragmentByTag(tag(i));
                    if (page != null) {
                        ft.remove(page);
                    }
                }
                ft.commitNowAllowingStateLoss();
                // Reset so that setTabPage(0) below does not return early when tab 0 was already
                // current.
                current = -1;
                setTabPage(0);
                break;
            case 1914:
                setTabPage(0);
                break;
            case 1925:
                setTabPage(1);
                break;
            case 1912:
            case 1939:
                showOrderList(WhichOrderListEvent.NORMAL_LIST);
                break;
            case 1940:
                showOrderList(WhichOrderListEvent.GROUP_LIST);
                break;
            default:
                // A tapped push notification (code 20150611) opens its landing page.
                PushDataDispatcher.handleDispatch(this, intent);
        }
    }

    /**
     * The orders tab, turned to the normal or the group-buy list once its page exists.
     */
    private void showOrderList(int which) {
        setTabPage(2);
        EventBus.getDefault().post(new WhichOrderListEvent().setWhich(which));
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped view back to its index in TABS; a view not in TABS changes nothing.
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == v.getId()) {
                setTabPage(i);
            }
        }
    }

    /**
     * Shows the tab at index, making its page on first use.
     */
    public void setTabPage(int index) {
        // Tapping the tab that is already shown does nothing.
        if (index == current) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TABS.length; i++) {
            // The selected state of every tab button follows the index.
            findViewById(TABS[i]).setSelected(i == index);
            Fragment page = fm.findFragmentByTag(tag(i));
            if (i == index) {
                if (page == null) {
                    ft.add(R.id.main_container, createTab(i), tag(i));
                } else {
                    ft.show(page);
                }
            } else if (page != null) {
                ft.hide(page);
            }
        }
        // Committed at once, so findFragmentByTag sees a page that was just added, and
        // showOrderList can post to it right away.
        ft.commitNowAllowingStateLoss();
        current = index;
    }

    private static String tag(int index) {
        return "tab" + index;
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new ToyMain();
            case 1:
                return new Vip();
            case 2:
                return new OrderOption();
            // Index 3 and any other index make the mine page.
            default:
                return new Mine();
        }
    }
}
