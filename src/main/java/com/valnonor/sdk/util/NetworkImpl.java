package com.valnonor.sdk.util;

import android.content.Context;

import org.apache.http.client.HttpClient;

import aiqu.api.HttpClientHolder;

public class NetworkImpl {

    public static HttpClient getHttpClient(Context context) {
        return HttpClientHolder.create();
    }
}
