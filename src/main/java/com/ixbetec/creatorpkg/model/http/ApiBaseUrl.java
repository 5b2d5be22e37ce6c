package com.ixbetec.creatorpkg.model.http;

import com.ixbetec.creatorpkg.app.App;

public interface ApiBaseUrl {

    /**
     * Chosen once when the interface loads, so changing isDebug later has no effect.
     */
    String baseUrl = App.getInstance().isDebug ? "http://test.mallhost.example/api/" : "https://live.mallhost.example/api/";

}
