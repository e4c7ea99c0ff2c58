package com.elrezo.android.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.elrezo.android.ClientLog;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.ServiceCaller;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.ByteArrayBuffer;

public class NetworkManager {

    private static final String LOG_TAG = "NetworkManager";

    public static HttpGet createGetRequest(String fullUrl, String userAgent) {
        HttpGet httpget = new HttpGet(fullUrl);
        httpget.setHeader("user-agent", userAgent);
        return httpget;
    }
    
    public static HttpPost createPostRequest(String fullUrl, String userAgent) {
        HttpPost httpPost = new HttpPost(fullUrl);
        httpPost.setHeader("user-agent", userAgent);
        httpPost.addHeader("Content-Type", "text/plain");
        return httpPost;
    }
    
    public static InputStream getUrlStream(HttpClient httpClient,
            HttpRequestBase request) {
        InputStream is = null;

        try {
            ClientLog.d(LOG_TAG, "executing request " + request.getRequestLine());
            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            ClientLog.e(LOG_TAG, "httpClient null? (" + (httpClient == null) + "), request: ("
                    + request.getRequestLine() + ")");
            ClientLog.e(LOG_TAG, "Error!", e);

            throw new IllegalArgumentException("Error in getUrlStream: " + e.getMessage());
        }

        ClientLog.d(LOG_TAG, "request " + request.getRequestLine() + " executed");

        return is;
    }

    public void runUrl(final Context context, final Handler handler, final HttpRequestBase request,
            String loadingTitle, String loadingDescription, final ServiceCaller caller) {
        runUrl(context, handler, request, 0, loadingTitle, loadingDescription, caller);
    }

    public void runUrl(final Context context, final Handler handler, final HttpRequestBase request,
            long waitBeforeRequest, String loadingTitle, String loadingDescription,
            final ServiceCaller caller) {
        RunUrlJob job = new RunUrlJob(handler, context, request, waitBeforeRequest, loadingTitle,
                loadingDescription, caller);

        if (getMyApplication(context).getJobRunnerService() == null) {
            if (caller != null) {
                caller.failure(null, "Runner is null");
            }
        } else {
            getMyApplication(context).getJobRunnerService().handleForegroundJob(job);
        }
    }

    protected PageOnceApplication getMyApplication(final Context context) {
        PageOnceApplication app;
        if (context instanceof PageOnceApplication) {
            app = (PageOnceApplication) context;
        } else if (context instanceof Activity) {
            app = (PageOnceApplication) ((Activity) context).getApplication();
        } else {
            throw new IllegalArgumentException(
                    "Context must be the correct app or an activity from the correct app");
        }
        return app;
    }

    public static String readString(InputStream is) {
        final int BUFFER_SIZE = 20000;

        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayBuffer baf = new ByteArrayBuffer(BUFFER_SIZE);

        int current;
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            while ((current = bis.read(buffer)) != -1) {
                baf.append(buffer, 0, current);
            }
        } catch (IOException e) {
            ClientLog.e(LOG_TAG, "Error", e);
            throw new IllegalArgumentException("Error in readString: " + e.getMessage());
        }

        return new String(baf.toByteArray());
    }
}
