/*
 * Holds the texts the SDK's screens show and refreshes them from the backend. cfg starts as a
 * default UIData with every text null and ageOptions empty. init posts the game language to
 * /api/ui/texts and swaps the whole object in when an answer with content arrives. A caller that
 * keeps the object from getCfg keeps the old texts after a swap.
 */
package com.dalrevex.sdk.base.storage;

import android.app.Activity;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.storage.LanguageStorage;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

/**
 * The texts of the SDK's screens in the game's language, fetched from the backend.
 */
public class UIDataStorage {
    /**
     * Never null: it starts filled, and only a non-null answer with non-null content replaces it.
     */
    private static UIData cfg = new UIData();

    public static class UIData {
        public Content content = new Content();
    }

    public static class Content {
        // Account cancellation: conditions step ({n1}: regret days), then the confirm step.
        public String logoffAgreementHeadline;
        public String logoffAgreementContent;
        public String logoffAgreementCheck;
        public String logoffCenterIcon;
        public String logoffHeadline;
        public String logoffContent;
        public String logoffDismiss;
        public String logoffConform;
        // Age selection (JP purchases).
        public String ageHeadline;
        /**
         * Empty rather than null, so the list can be iterated before texts arrive; the empty list
         * is immutable.
         */
        public List<String> ageOptions = Collections.emptyList();
        // Privacy policy.
        public String privacyHeadline;
        public String privacyContent;
        public String privacyDisagree;
        public String privacyAgree;
        // PST payment result.
        public String pstResultContent;
        // App update.
        public String updateHeadline;
        public String updateLater;
        public String updateNow;
        // Account switch, bind and phone bind.
        public String switchHeadline;
        public String bindHeadline;
        public String phoneHeadline;
        public String phoneHint;
        public String codeHint;
        public String sendCode;
    }

    public static UIData getCfg() {
        return cfg;
    }

    /**
     * Fetches the texts for the game's language; they replace the held ones when they arrive.
     */
    public static void init(Activity activity) {
        // The language is read once, here. Texts for a later language need another init.
        String language = LanguageStorage.getGameLanguage(activity);
        UnionHttpApi.post(activity, "/api/ui/texts", Collections.singletonMap("language", language), new DispatcherSuccess<UIData>() {
            @Override
            public void onSuccess(String msg, UIData data) {
                Logger.print("UIDataStorage", "init", language, data);
                // A failed request or an answer without content leaves the previous texts in
                // place.
                if (data != null && data.content != null) {
                    cfg = data;
                }
            }
        }, new TypeToken<Resp<UIData>>() {
        });
    }
}
