package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.List;

/**
 * Stand-in for Facebook's LoginButton: the real SDK contacts Facebook's servers when it starts,
 * which no machine here may do. It takes the read permissions and signs in to nothing.
 */
public class LoginButton extends Button {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReadPermissions(String... permissions) {
    }

    public void setReadPermissions(List<String> permissions) {
    }
}
