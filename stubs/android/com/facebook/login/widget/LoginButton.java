package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Facebook's LoginButton: the real SDK contacts Facebook's servers when it starts,
 * which no machine here may do. It keeps the read permissions it is given; a click signs in to
 * nothing.
 */
public class LoginButton extends Button {

    private List<String> permissions;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    public void setReadPermissions(List<String> permissions) {
        this.permissions = permissions;
    }
}
