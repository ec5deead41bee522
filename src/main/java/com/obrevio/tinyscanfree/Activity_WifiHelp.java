/*
 * Builds a centred text view in code, with no layout file. It shows the http address made of the
 * device IP and the application's port, plus the fixed user name and the application's password.
 */
package com.obrevio.tinyscanfree;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.obrevio.tools.Util;

/**
 * Shows the address the Wi-Fi transfer (WebDAV) server answers at.
 */
public class Activity_WifiHelp extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView address = new TextView(this);
        address.setGravity(Gravity.CENTER);
        address.setTextSize(20);
        address.setText("Open this address in a browser or WebDAV client on the same Wi-Fi:\n\nhttp://"
                + Util.getIPAddress(true) + ":" + mapp.getPort()
                + "\n\nUser: scan\nPassword: " + mapp.getWifiPassword());
        setContentView(address);
    }
}
