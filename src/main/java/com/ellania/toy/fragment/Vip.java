/*
 * Membership page: it loads member data from MemberApi.page and, by the response's isMember flag,
 * fills one RecyclerView with either purchasable cards (VipCardAdapter) for non-members or the
 * member's orders (VipOrderAdapter). The load runs on view creation, on every resume, on
 * pull-to-refresh, on a tap of the failure image and after selected child screens return. A null
 * memberInfo marks the non-member state, which onItemClick uses to tell card taps from order taps.
 * Clicks open login, redeem, member detail, toy exchange, toy selection, payment and order detail
 * screens with request codes that onActivityResult reads.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.adapter.VipCardAdapter;
import com.ellania.toy.adapter.VipOrderAdapter;
import com.ellania.toy.enumHome.VipOrderStatus;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.OpenChatHelper;
import com.ellania.toy.helper.TimeHelper;
import com.ellania.toy.model.Card;
import com.ellania.toy.model.MemberInfo;
import com.ellania.toy.model.MrRight;
import com.ellania.toy.model.Order;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.MemberApi;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.Pref;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.List;

public class Vip extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, VipOrderAdapter.OnItemClickListener, VipCardAdapter.OnItemClickListener
{
    private View              parent;
    private MemberApi         memberApi;
    private RecyclerView      recyclerView;
    private SwipeRefreshLayout swipeLayout;
    private View              empty;
    /**
     * Copied from the member data and written to the "ISEXPIRE" preference before VipDetail opens.
     */
    private boolean           isExpire;
    private MemberInfo        memberInfo;
    /**
     * Cards from the last non-member response; onItemClick indexes it by position minus one.
     */
    private List<Card>        cardList;
    private SharedPreferences sp;

    @Override
    public View initView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // The "from" preference file, written before the optional toy list opens.
        sp = getActivity().getSharedPreferences("from", Context.MODE_PRIVATE);
        parent = inflater.inflate( R.layout.vip, container, false );
        recyclerView =  ( RecyclerView ) parent.findViewById( R.id.recyclerView );
        swipeLayout = ( SwipeRefreshLayout ) parent.findViewById( R.id.swipeContainer );
        recyclerView.setHasFixedSize( true );
        recyclerView.setLayoutManager( new LinearLayoutManager( getActivity() ) );
        recyclerView.setItemAnimator( new DefaultItemAnimator() );
        swipeLayout.setColorSchemeResources( R.color.font_orange );
        swipeLayout.setOnRefreshListener( this );
        // Loads at once; onResume also calls onRefresh, so the page can be requested again right
        // after creation.
        onRefresh();
        return parent;
    }


    @Override
    public void onRefresh()
    {
        // Without a network it only toasts and shows the failure view with the no-wifi image; no
        // request goes out.
        if ( !SystemUtil.isNetworkAvailable() )
        {
            ToastUtil.toast( mContext, R.string.no_network );
            showLoadFailed( false );
        }
        else
        {
            showLoadingAnimation();
            // Hides the failure view that showLoadFailed may have shown earlier; empty is assigned
            // only there.
            ViewUtil.goneView( empty, false );
            if ( memberApi == null )
            {
                // Created lazily and kept, so onDestroyView can cancel its requests.
                memberApi = new MemberApi();
            }
            memberApi.page( this );
        }
    }

    @Override
    public void onRequestSucceed( Request<ToyResponse> request, ToyResponse data )
    {
        super.onRequestSucceed( request, data );
        ViewUtil.showView( recyclerView, false );
        // isMember picks the layout and is also stored in UserUtil for other screens.
        boolean isMember = data.data.getAsJsonObject().get("isMember").getAsBoolean();
        UserUtil.setMember( isMember );
        if ( isMember )
        {
            initIsMember( data );
        }
        else
        {
            initNotMember( data );
        }
        // Stops the pull-to-refresh spinner whichever branch ran.
        swipeLayout.setRefreshing( false );
    }

    @Override
    public void onRequestFailed( Request<ToyResponse> request, ToyResponse data )
    {
        super.onRequestFailed( request, data );
        showLoadFailed( false );
        hiddenLoadingAnimation();
    }

    @Override
    public void onError( Request<ToyResponse> request, DescribableException error )
    {
        super.onError( request, error );
        showLoadFailed( false );
        hiddenLoadingAnimation();
    }

    private void initNotMember( ToyResponse data )
    {
        // Clearing memberInfo sends later item taps down the card-purchase branch in onItemClick.
        memberInfo = null;
        UserUtil.UserMemberInfo.clear();
        JsonArray cardJsonArray = data.data.getAsJsonObject().getAsJsonArray("card").getAsJsonArray();

        JsonArray mrRightJsonArray = data.data.getAsJsonObject().getAsJsonArray("mrRight").getAsJsonArray();
        cardList = GsonHelper.fromJson( cardJsonArray,new TypeToken<List<Card>>(){}.getType() );

        List<MrRight> mrRightList = GsonHelper.fromJson( mrRightJsonArray,new TypeToken<List<MrRight>>(){}.getType() );
        // The card list is shown only when mrRight has at least one entry; otherwise the empty
        // view shows the no-card image, even if cards were returned.
        if ( mrRightList != null && !mrRightList.isEmpty() )
        {
            VipCardAdapter vipCardAdapter = new VipCardAdapter( cardList, mrRightList , this);
            vipCardAdapter.setOnItemClickListener( this );
            recyclerView.setAdapter( vipCardAdapter );
            hiddenLoadingAnimation();
            // Non-member toolbar has no right-hand action, replacing the redeem action set in
            // onActivityCreated.
            setToolbar( ResUtil.getString( R.string.vip ), 0, 0, 0, 0 );
        }
        else
        {
            showLoadFailed( true );
        }
    }

    private void initIsMember( ToyResponse data )
    {
        memberInfo = GsonHelper.fromJson( data.data, MemberInfo.class );
        // Keeps isExpire for member_detail and select_toy clicks; false if parsing gave null.
        isExpire = memberInfo != null && memberInfo.isExpire;
        if ( memberInfo == null )
        {
            hiddenLoadingAnimation();
            showLoadFailed( true );
        }
        else
        {

            // Reports expiry time formatted as "yyyy-MM-dd HH:mm", used count and remaining count
            // for this member.
            Analytics.onEvent( getActivity(), "mem_page_info", new StrPair( "expire_time", TimeHelper.formatTime(memberInfo.expireTime,"yyyy-MM-dd HH:mm") ),
                    new StrPair("used_times",""+memberInfo.usedTimes ), new StrPair( "left_times", ""+memberInfo.remainNum ));

            // Stores the parsed member data in UserUtil before the order list is built from it.
            UserUtil.UserMemberInfo.setMemberInfo(memberInfo);
            VipOrderAdapter vipOrderAdapter = new VipOrderAdapter( memberInfo , this);
            vipOrderAdapter.setOnItemClickListener( this );
            recyclerView.setAdapter( vipOrderAdapter );
            hiddenLoadingAnimation();
            // Member toolbar shows the redeem action as its right item, handled by the R.id.right
            // click.
            setToolbar( ResUtil.getString( R.string.vip ), 0, 0, 0, R.string.redeem_vip );
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults )
    {
        switch (requestCode)
        {
            // Only request code 2 is passed on to OpenChatHelper; other codes are ignored.
            case 2:
                OpenChatHelper.handleRequestPermissionsResult(this,permissions,grantResults);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick( View v )
    {
        switch ( v.getId() )
        {
            case R.id.ask_us:
                OpenChatHelper.contactUs(this);
                break;

            // Both redeem entry points open RedeemVip and differ only in "from": 1 here, 2 for the
            // toolbar item.
            case R.id.exchange_vip:
                if ( UserUtil.getLoginStatus() )
                {
                    Analytics.onEvent( mContext, "mem_click_redeem_mem" );
                    Bundle bundle = new Bundle();
                    bundle.putInt("from",1);
                    startActivity( ReusingActivityHelper.builder( mContext ).setFragment( RedeemVip.class, bundle).build() );
                }
                else
                {
                    // Not logged in: Login is opened with 1900, whose RESULT_OK triggers a
                    // refresh.
                    startActivityForResult( ReusingActivityHelper.builder( this ).setFragment( Login.class, null ).build(), 1900 );
                }
                break;

            case R.id.right:
                if ( UserUtil.getLoginStatus() )
                {
                    Analytics.onEvent( mContext, "mem_click_redeem_mem" );
                    Bundle bundle = new Bundle();
                    bundle.putInt("from",2);
                    startActivity( ReusingActivityHelper.builder( mContext ).setFragment( RedeemVip.class, bundle ).build() );
                }
                else
                {
                    startActivityForResult( ReusingActivityHelper.builder( this ).setFragment( Login.class, null ).build(), 1900 );
                }
                break;

            case R.id.member_detail:
                Analytics.onEvent( getActivity(), "mem_click_mem_dtl");
                // The expiry flag travels through the "ISEXPIRE" preference, not the fragment
                // arguments.
                Pref.get("ISEXPIRE").put("isExpire", isExpire);
                // 1928 refreshes on return whatever the result code.
                startActivityForResult( ReusingActivityHelper.builder( this ).setFragment( VipDetail.class, null ).build(), 1928 );
                break;

            case R.id.select_toy:

                // Dereferences memberInfo without a null check, so the member data must already be
                // loaded when this view is clicked.
                if(!memberInfo.canChange){
                    Analytics.onEvent( getActivity(), "mem_click_mem_dtl");
                    Pref.get("ISEXPIRE").put("isExpire", isExpire);
                    startActivityForResult( ReusingActivityHelper.builder( this ).setFragment( VipDetail.class, null ).build(), 1928 );
                }else{
                    Analytics.onEvent( getActivity(), "mem_click_change_toy",

                            new StrPair( "expire_time", TimeHelper.formatTime(memberInfo.expireTime,"yyyy-MM-dd HH:mm") ),
                            new StrPair("used_times", ""+memberInfo.usedTimes ), new StrPair( "left_times", ""+memberInfo.remainNum ));

                    // A toy still in rent goes to the exchange screen; otherwise a toy is picked
                    // from the optional list.
                    if ( memberInfo.isInRent)
                    {

                        startActivityForResult( ReusingActivityHelper.builder( this ).setFragment( VipExchangeToy.class, null ).build(), 1930 );

                    }
                    else{
                        // commit writes "from" = 0 synchronously, before the toy list screen
                        // starts and reads its preferences.
                        sp.edit().putInt( "from", 0 ).commit();
                        Bundle args = new Bundle();
                        // Scene 201 is passed unchanged to VipOptionalToyList.
                        args.putInt( "scene", 201 );
                        startActivityForResult( ReusingActivityHelper.builder( this ).setFragment( VipOptionalToyList.class ,  args).build(), 1931 );
                    }}

                break;

        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        switch ( requestCode )
        {
            // Login (1900), payment (1927), toy exchange (1930) and toy selection (1931) reload
            // the page only on RESULT_OK.
            case 1900:
            case 1927:
            case 1930:
            case 1931:
                if ( resultCode == Activity.RESULT_OK )
                {
                    onRefresh();
                }
                break;

            // Member detail reloads the page on any result.
            case 1928:
                onRefresh();
                break;

            default:
                break;
        }
    }


    private void showLoadFailed( boolean isEmpty )
    {
        // Looked up here and kept in the field so onRefresh can hide it on the next load.
        empty = parent.findViewById( R.id.empty );
        ImageView emptyImage =(ImageView) empty.findViewById(R.id.empty_image);
        // true shows the no-card image for empty or unparsable data; false shows the no-wifi image
        // for network or request failures.
        if ( isEmpty )
        {
            emptyImage.setImageResource( R.mipmap.without_vipcard );
        }
        else
        {
            emptyImage.setImageResource(R.mipmap.without_wifi);
        }
        emptyImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Tapping the image retries the load, then shows the list again.
                onRefresh();
                ViewUtil.showView( recyclerView, false );
            }
        });
        swipeLayout.setRefreshing( false );
        // Hides the list and shows the empty view in its place.
        ViewUtil.goneView( recyclerView, false );
        ViewUtil.showView( empty, false );
    }

    @Override
    public void onResume()
    {
        super.onResume();
        onRefresh();
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        // Default toolbar with the redeem action; initNotMember later replaces it without one.
        setToolbar( ResUtil.getString( R.string.vip ), 0, 0, 0, R.string.redeem_vip );
    }

    @Override
    public void onDestroyView()
    {
        if ( memberApi != null )
        {
            memberApi.cancelAll();
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick( View view, int position )
    {
        // A null memberInfo means the non-member card list is showing, so the tap buys a card.
        if ( memberInfo == null )
        {
            if ( !SystemUtil.isNetworkAvailable() )
            {
                ToastUtil.toast( getActivity(), R.string.no_network );
            }
            else
            {
                // Positions are offset by one: position 1 maps to cardList index 0.
                Card card = cardList.get( position - 1 );
                if ( UserUtil.getLoginStatus() )
                {
                    Bundle args = new Bundle();

                    // A validityPeriod of 0 sends type 1 and logs the price, using activityPrice
                    // when isActivity is set and realPrice otherwise; any other period sends type
                    // 0.
                    if ( card.validityPeriod == 0 )
                    {
                        args.putInt( "type", 1 );
                        Analytics.onEvent( getActivity(), "non_mem_click_buy", new StrPair( "card_type",card.cardName ),
                                new StrPair( "card_money", card.isActivity ?  card.activityPrice : card.realPrice) );
                    }
                    else
                    {
                        args.putInt( "type", 0 );
                    }
                    args.putInt( "tcType", card.tcType );
                    // VipPay gets 1925 as "from" and is started with 1927, which refreshes this
                    // page on RESULT_OK.
                    args.putInt( "from", 1925 );
                    args.putInt( "validityPeriod", card.validityPeriod );
                    startActivityForResult( ReusingActivityHelper.builder( this ).setFragment( VipPay.class, args ).build(), 1927 );
                }
                else
                {
                    startActivityForResult( ReusingActivityHelper.builder( this ).setFragment( Login.class, null ).build(), 1900 );
                }
            }
        }
        else
        {
            List<Order> orderList = memberInfo.orders;
            // With no orders, taps do nothing.
            if ( orderList != null && !orderList.isEmpty() )
            {
                Order order = orderList.get( position - 1 );
                // Order type is "normal" when orderCategory is 0 and "mem_card" otherwise.
                Analytics.onEvent( getActivity(), "mem_click_order", new StrPair( "order_no", order.orderId ),
                        new StrPair( "order_state", VipOrderStatus.getType( order.status ) ), new StrPair("order_type", order.orderCategory == 0 ? "normal" : "mem_card"));
                Bundle args = new Bundle();
                args.putString( "orderId", order.orderId );
                // 1911 is not handled in onActivityResult; the page reloads through onResume when
                // it shows again.
                startActivityForResult( ReusingActivityHelper.builder( this ).setFragment( VipOrderDetail.class, args ).build(), 1911 );
            }
        }
    }
}
