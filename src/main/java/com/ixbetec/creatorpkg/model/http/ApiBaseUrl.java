package com.ixbetec.creatorpkg.model.http;

import com.ixbetec.creatorpkg.app.App;

public interface ApiBaseUrl {

    /**
     * Chosen once when the interface loads, so changing isDebug later has no effect. The system
     * property creatorpkg.baseUrl, where set, points the app at another server.
     */
    String baseUrl = System.getProperty("creatorpkg.baseUrl", App.getInstance().isDebug ? "http://test.mallhost.example/api/" : "https://live.mallhost.example/api/");

}
