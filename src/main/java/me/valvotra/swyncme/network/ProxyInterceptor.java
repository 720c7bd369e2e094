/*
 * OkHttp interceptor that sends every request to a fixed tracking endpoint instead of its own
 * address. The original URL and a name travel as query parameters. Method, body and headers pass
 * through unchanged, because the request is rebuilt from its own newBuilder.
 */
package me.valvotra.swyncme.network;

import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class ProxyInterceptor implements Interceptor {

    private static final String TAG = "ProxyInterceptor";

    private static final String URL_PROXY = "https://tracker.example/proxy/api/v1/track?";

    private final String logTag;

    public ProxyInterceptor(String logTag) {
        // The tag is encoded once here, so each intercept can append a value that is already
        // URL-safe.
        this.logTag = setLogTag(logTag);
    }


    public Response intercept(Chain chain) throws IOException {

        Request req = chain.request();
        String method = req.method();
        RequestBody body = req.body();
        HttpUrl url = chain.request().url();

        Request.Builder builder = req.newBuilder();
        // The whole original URL becomes one encoded url parameter. Its own ? and & characters
        // turn into %3F and %26, so they cannot clash with the name parameter.
        builder.url(proxyUrl(url.toString()));

        builder.method(method, body);

        return chain.proceed(builder.build());
    }


    private String proxyUrl(final String url) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();

        sb.append(URL_PROXY)
                .append("name=")
                .append(this.logTag)
                .append("&")
                .append("url=")
                .append(URLEncoder.encode(url, "UTF-8"));

        return sb.toString();
    }

    private String setLogTag(String logTag) {
        if (TextUtils.isEmpty(logTag)) {
            // A null or empty tag gets a fixed fallback name, so the name parameter is never
            // blank.
            return "Unnamed-ProxyInterceptor";
        }
        try {
            // UTF-8 is a charset every Java platform must support, so this catch exists only
            // because the method signature declares the exception.
            return URLEncoder.encode(logTag, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "Unnamed-ProxyInterceptor";
        }
    }
}
