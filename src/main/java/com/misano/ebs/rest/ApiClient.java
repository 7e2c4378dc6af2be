package com.misano.ebs.rest;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static final String SERVER = "https://www.service.example";
    private static Retrofit retrofit = null;

    /**
     * One shared Retrofit. Its OkHttp client passes every request URL through serverUrl, so the
     * absolute BASE_URL of ApiInterface follows the "ebs.server" setting as well.
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            String url = serverUrl(request.url().toString());
                            return chain.proceed(request.newBuilder().url(url).build());
                        }
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiInterface.BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * When the system property "ebs.server" is set (e.g. "http://127.0.0.1:34567"), a URL that
     * starts with "https://www.service.example" gets that prefix replaced by its value; any other
     * URL is returned as it is.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("ebs.server");
        if (server != null && !server.isEmpty() && url.startsWith(SERVER)) {
            return server + url.substring(SERVER.length());
        }
        return url;
    }
}
