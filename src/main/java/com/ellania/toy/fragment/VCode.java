/*
 * Verification-code screen for the phone number and password passed in as arguments: it requests a
 * code as soon as its view is built and then lets the user resend it or submit what they typed.
 * Each successful code request records the returned channel and posts the fragment itself as a
 * Runnable, which counts down on the resend button once a second until it re-enables it.
 * Submitting sends the phone, an MD5 of the password, the typed code and a saved city code through
 * lor. Success stores the completion flag, logs the phone in and finishes with RESULT_OK; back
 * presses go through a confirm dialog.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.EncryptUtil;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class VCode extends BaseFragment implements ReusingActivity.onBackPressedCallback, Runnable
{
    /**
     * Seconds in one resend countdown; count starts here and is reset to it when a countdown ends.
     */
    private static final int max_count = 60;
    private int        count = max_count;
    private String     phone, password;
    private View       parent;
    /**
     * Number of code requests so far; requestVCode adds one before it decides whether to send the
     * recorded channels.
     */
    private int        clickCount;
    private UserApi    api;
    /**
     * Channel strings returned by earlier successful code requests, appended by listener.
     */
    private List<String> channels;
    private SharedPreferences sp;

    @Override
    public View initView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        parent = inflater.inflate( R.layout.vcode, container, false );
        // The "City" preference file supplies cityCode at submit time; an absent key is sent as an
        // empty string.
        sp=getActivity().getSharedPreferences("City", Context.MODE_PRIVATE);
        ViewUtil.setChildOnClickListener( parent, new int[] { R.id.re_vcode, R.id.submit }, this );

        if ( getArguments() != null )
        {
            phone = getArguments().getString( "phone" );
            password = getArguments().getString( "password" );
        }

        ((TextView)parent.findViewById( R.id.phone_number )).setText( phone );

        api = new UserApi();
        channels = new ArrayList<>();

        // Only a non-empty channel list starts the countdown here, one second after the view is
        // built.
        if ( channels.isEmpty() )
        {
            clickCount = 0;
        }
        else
        {
            clickCount = 1;
            parent.postDelayed( this, 1000 );
        }

        // The first code request goes out as soon as the view exists; its result arrives through
        // listener.
        getCode();
        return parent;
    }

    private void getCode()
    {
        showProgress( null, R.string.requesting_vcode );
        new UserApi().code( phone, listener );
    }

    @Override
    public void onClick( View v )
    {
        switch( v.getId() )
        {
            // Goes through the same confirm dialog as the system back press instead of closing at
            // once.
            case R.id.left:
                ViewUtil.hideKeyboard( v );
                onBackPressed();
                break;

            case R.id.re_vcode:
                ViewUtil.hideKeyboard( v );
                Analytics.onEvent( getActivity(),  "verify_code_click_send" );
                requestVCode();
                break;

            case R.id.submit:
                ViewUtil.hideKeyboard( v );
                Analytics.onEvent( getActivity(),  "vertify_code_click_submit");
                submit();
                break;

            default:
                super.onClick( v );
                break;
        }
    }

    private void requestVCode()
    {
        // Counted before the check below: on the second and later requests, with at least one
        // recorded channel, those channels are sent along.
        clickCount += 1;
        showProgress( null, null );

        if ( clickCount > 1 && channels != null && !channels.isEmpty() )
        {
            StringBuilder builder = new StringBuilder();
            for ( String channel : channels )
            {
                // Each channel is followed by a comma, trailing one included: ["a", "b"] is sent
                // as "a,b,".
                builder.append( channel ).append( "," );
            }
            api.code( phone, builder.toString(), listener );
        }
        else
        {
            api.code( phone, listener );
        }
    }

    private void submit()
    {
        View et = parent.findViewById( R.id.vcode );
        ViewUtil.hideKeyboard( et );
        String vcode = ViewUtil.getTextViewText( parent, R.id.vcode );

        // An empty code only shows an error toast; no progress and no request.
        if ( TextUtils.isEmpty( vcode ) )
        {
            ToastUtil.toastError( this, R.string.invalid_vcode );
        }
        else
        {
            showProgress( null, null );
            try
            {
                String cityCode=sp.getString("cityCode","");
                // The fragment itself is the response listener, so success lands in
                // onRequestSucceed below.
                new UserApi().lor( phone, EncryptUtil.md5( password ), vcode, cityCode, this);
            }
            catch ( UnsupportedEncodingException e )
            {
                L.e("register",e.getMessage().toString());
            }
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        setToolbar( ResUtil.getString( R.string.vcode ), R.drawable.back, 0, 0, 0 );
    }

    @Override
    public void run()
    {
        // Decrements before testing, so a fresh countdown of 60 first shows 59 and, one second
        // apart, reaches 1; the next tick hits 0 and restores the button.
        --count;

        if ( count > 0 )
        {
            TextView t = ViewUtil.setTextView( parent, R.id.re_vcode,
                    ResUtil.getString( R.string.request_vcode_after, count ) );
            t.setTextColor( ResUtil.getColor( R.color.white ) );
            t.setBackgroundColor( ResUtil.getColor( R.color.font_darkgray ) );
            // The button stays disabled and unclickable while counting, so no resend can start
            // mid-countdown.
            t.setEnabled( false );
            t.setClickable( false );

            parent.postDelayed( this, 1000 );
        }
        else
        {
            TextView t = ViewUtil.setTextView( parent,
                    R.id.re_vcode,  R.string.request_vcode_again );
            t.setTextColor( ResUtil.getColor( R.color.white ) );
            t.setBackgroundColor( ResUtil.getColor( R.color.yellow_background ) );
            t.setEnabled( true );
            t.setClickable( true );
            // Reset so the next successful request starts a full countdown again.
            count = max_count;
        }
    }

    /**
     * Shared callback for the first request and manual resends. It records the returned channel
     * and restarts the countdown. Resends can only come from the enabled button, so count is
     * already back at max_count here.
     */
    ToyNetResponseListener listener = new ToyNetResponseListener()
    {
        @Override
        public void onRequestSucceed( Request<ToyResponse> request, ToyResponse data )
        {
            super.onRequestSucceed( request, data );
            // Reads data.channel from the response object and keeps it for later resends.
            channels.add( data.data.getAsJsonObject().get( "channel" ).getAsString() );
            // post runs the first tick at once, so the label changes as soon as the code is sent;
            // later ticks come from postDelayed in run.
            parent.post( VCode.this );
            dismissProgressDialog();
        }

        @Override
        public void onRequestFailed( Request<ToyResponse> request, ToyResponse data )
        {
            super.onRequestFailed( request, data );
            // On failure or error no countdown starts, so the resend button keeps its current
            // state.
            dismissProgressDialog();
            ToastUtil.toastError( VCode.this, R.string.vcode_error );
        }

        @Override
        public void onError( Request<ToyResponse> request, DescribableException error )
        {
            super.onError( request, error );
            dismissProgressDialog();
            ToastUtil.toastError( VCode.this, R.string.vcode_error );
        }
    };

    @Override
    public void onRequestSucceed( Request<ToyResponse> request, ToyResponse data )
    {
        super.onRequestSucceed( request, data );
        Analytics.onEvent( getActivity(), "reg_register_success" );
        // isComplete comes from the lor response and is stored before login so the caller sees the
        // updated flag.
        boolean isComplete = data.data.getAsJsonObject().get( "isComplete" ).getAsBoolean();
        UserUtil.setComplete( isComplete );
        UserUtil.login( phone );
        // RESULT_OK tells the starting screen that registration or login finished.
        finish( Activity.RESULT_OK );
    }

    @Override
    public boolean onBackPressed()
    {
        Analytics.onEvent( getActivity(), "vertify_code_return" );
        DialogUtils.ConfirmCallback lis=new DialogUtils.BaseConfirmCallback(){

            @Override
            public void onPositive( DialogInterface dialog ) {
                super.onPositive( dialog );
                Analytics.onEvent( getActivity(), "vertify_code_confirm_return" );
                // Only the positive "close" button leaves the screen; the negative "wait" button
                // only logs an event and stays.
                finish();
            }

            @Override
            public void onNegative( DialogInterface dialog ) {
                super.onNegative( dialog );
                Analytics.onEvent( getActivity(), "vertify_code_cancel_return" );
            }

            @Override
            public String getPositiveHint() {
                return ResUtil.getString( R.string.close );
            }

            @Override
            public String getNegativeHint() {
                return ResUtil.getString( R.string.wait );
            }

        };

        DialogUtils.showConfirm( getActivity(), ResUtil.getString(
                R.string.modify_limit_title ), ResUtil.getString( R.string.verify_exit_vcode ),lis);

        // Returns true after showing the dialog, whichever way the user answers later.
        return true;
    }

    @Override
    public void onDestroyView()
    {
        if ( api != null )
        {
            // Cancels the requests started through api, which requestVCode uses, before the view
            // goes away.
            api.cancelAll();
        }
        super.onDestroyView();
    }
}
