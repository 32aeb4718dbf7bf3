package com.braveto.connector;

import android.util.Patterns;

public class Util {

    public static boolean isvalidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** A number without its country prefix: 6 to 15 digits. */
    public static boolean isvalidPhone(String phone) {
        return phone != null && phone.trim().matches("[0-9]{6,15}");
    }
}
