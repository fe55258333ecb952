// Stand-in for Play services' AppSetIdInfo: the app set id.
package com.google.android.gms.appset;

public class AppSetIdInfo {
    private final String id;

    AppSetIdInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
