/*
 * Holds name parts; the display name adds the last name after a space only when non-empty.
 */
package com.talrivik.appsdertom.model;

import android.text.TextUtils;

public class PersonName {
    public String firstName;
    public String lastName;
    public String title;

    public String getDisplayName() {
        return firstName + (TextUtils.isEmpty(lastName) ? "" : " " + lastName);
    }
}
