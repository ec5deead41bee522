/*
 * Shows the privacy-policy consent screen and routes the user on from it. onCreate locks phones to
 * portrait, opens the "TinyScanPro" preferences and wires three actions. Accept opens the login
 * screen when "isSetPass" is true and the main screen otherwise. Deny and the Back key share one
 * path: log the same analytics event, store login = 0, and close. getClickableSpan builds the
 * policy text, whose tappable part opens the policy web page.
 */
package com.obrevio.tinyscanfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyscan.R;

public class PrivacyPolicy_Page_Activity extends BaseActivity {

    private TextView textview_page_privacypolicy;
    private TextView textview_page_accept;
    private TextView textview_page_deny;

    /**
     * Holds this activity so the anonymous click listeners can use it as the Intent context.
     */
    private PrivacyPolicy_Page_Activity mActivity;
    /**
     * Created once in onCreate and shared by the Deny listener and onKeyDown, so both write to the
     * same preferences file.
     */
    private SharedPreferences.Editor editor;
    private TextView textview_paget26;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context=this;
        mapp=MyApplication.getApplication(context);
        mActivity = this;
        // Only non-tablet devices are locked to portrait; tablets keep free rotation.
        if (!mapp.isPad()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏显示
        }

        setContentView(R.layout.privacypolicy_page);

        // The same preferences supply the "isSetPass" flag read on Accept and receive the "login"
        // value written on Deny.
        preferences = getSharedPreferences("TinyScanPro",
                Context.MODE_PRIVATE);
        editor = preferences.edit();

        textview_page_privacypolicy =(TextView)findViewById(R.id.textview_paget26);
        textview_page_accept = (TextView) findViewById(R.id.textview_page_accept);

        // This view and textview_page_privacypolicy refer to the same layout id; the spanned text
        // set here is what makes the link tappable.
        textview_paget26=(TextView) findViewById(R.id.textview_paget26);
        textview_paget26.setText(getClickableSpan());
        // LinkMovementMethod is required for the ClickableSpan to get touch events; without it the
        // text only shows as styled.
        textview_paget26.setMovementMethod(LinkMovementMethod.getInstance());
        textview_page_accept.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing "isSetPass" key counts as false, so first-time users go straight to
                // the main screen.
                if (preferences.getBoolean("isSetPass", false)) {
                    Intent intent = new Intent(mActivity,
                            Activity_Login.class);
                    startActivity(intent);
                    // finish() removes the consent screen from the back stack, so Back from the
                    // next screen does not return here.
                    finish();
                } else {
                    Intent intent = new Intent(mActivity, Activity_Main.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        textview_page_deny=(TextView) findViewById(R.id.textview_page_deny);
        // The deny label is upper-cased at runtime from page_t28, so the string resource can stay
        // in normal case.
        textview_page_deny.setText(getResources().getString(R.string.page_t28).toUpperCase());
        textview_page_deny.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mapp.mFirebaseAnalytics.logEvent("P_Permision_Deny", null);
                editor.putInt("login", 0);
                // commit() writes synchronously, so the value is stored before finish() closes the
                // screen.
                editor.commit();
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        //按下返回键
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            mapp.mFirebaseAnalytics.logEvent("P_Permision_Deny", null);
            editor.putInt("login", 0);
            editor.commit();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //使隐私政策有下划线、颜色并可点击
    private SpannableString getClickableSpan(){
        SpannableString spanableInfo = new SpannableString(getResources().getString(R.string.page_t26));
        // Precondition: page_t26 must contain the privacy_policy string; inde is the start offset
        // of that phrase inside it.
        int inde=getResources().getString(R.string.page_t26).indexOf(getResources().getString(R.string.privacy_policy));
        Log.i("TAG","==========inde===="+inde);
        // The underline covers only the phrase, from inde to inde plus the phrase length.
        spanableInfo.setSpan(new UnderlineSpan(),inde,inde+getResources().getString(R.string.privacy_policy).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The click and colour spans run from inde to the end of page_t26, so any text after the
        // phrase is also coloured and tappable.
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the policy page in whichever app handles ACTION_VIEW for web links.
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.iubenda.com/privacy-policy/YOUR_POLICY_ID"));
                startActivity(intent);
            }
        },inde,getResources().getString(R.string.page_t26).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.accept_done)),inde,getResources().getString(R.string.page_t26).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }
}
