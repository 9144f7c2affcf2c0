/*
 * Constant holders mapping five advert statuses to their Android string resource ids, plus the
 * resource id of an error template about an advert's status.
 */
package com.talrivik.appsdertom.api;

import com.talrivik.appsdertom.R;

public final class AdvertStatus {
    public static final int active = R.string.status_active;
    public static final int closed = R.string.status_closed;
    public static final int blocked = R.string.status_blocked;
    public static final int rejected = R.string.status_rejected;
    public static final int removed = R.string.status_removed;

    public static final int advert_is_in_status_template = R.string.err_advert_is_in_status_template;
}
