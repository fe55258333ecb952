/*
 * Callbacks for account events: logout, account cancellation, switching to another user and
 * binding an account.
 */
package com.dalrevex.sdk.common.interfaces;

import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionUser;

public interface UnionListener {
    void logoutEvent();

    void cancellationAccountEvent(None none);

    void switchAccountEvent(UnionUser user);

    void bindAccountEvent(UnionUser user);
}
