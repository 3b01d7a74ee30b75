/*
 * Sends one form-encoded POST to baseUrl plus a path and returns the reply text, or an empty
 * string when the status is not 200. The request carries the code, a fixed version and the body as
 * form fields, plus the session cookie when there is one. Each call builds and shuts down its own
 * client, logs both directions and adds the byte count to the traffic recorder. Failures reach the
 * caller as the original exception, unchecked.
 */
package com.app.api;

import android.text.TextUtils;

import com.quatevex.util.AppConfig;
import com.quatevex.util.AppLogger;
import com.quatevex.util.BusApplication;
import com.quatevex.util.TrafficRecorder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

    /**
     * Read from AppConfig when the class loads; as a public mutable field, later assignments
     * change the host for every following call. The path is appended as is, so "/app" yields
     * baseUrl + "/app".
     */
    public static String baseUrl = AppConfig.serverUrl;

    public static String post(String url, String requestCode, String body) {
        String result = "";
        try {
            AppLogger.debug("6321", "http send:" + requestCode + body);
            // A null code or body fails before any connection is made; an empty body is allowed,
            // as sent by LogoutTask and UserTask.
            if (requestCode == null || body == null) {
                throw new Exception("请求内容为空");
            }
            if (url == null) {
                throw new Exception("请求地址为空");
            }

            HttpPost httpPost = new HttpPost(baseUrl + url);

            // session cookie, not sent with request 6002
            if (!TextUtils.isEmpty(BusApplication.getInstance().getSessionId())
                    && !requestCode.equals("6002")) {

                httpPost.setHeader(
                        "Cookie",
                        "JSESSIONID=" + BusApplication.getInstance().getSessionId());
            }

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("reqcode", requestCode));
            params.add(new BasicNameValuePair("reqcodeversion", "1.0"));
            params.add(new BasicNameValuePair("body", body));

            UrlEncodedFormEntity encodedFormEntity = new UrlEncodedFormEntity(params, "UTF-8");
            httpPost.setEntity(encodedFormEntity);

            HttpClient httpClient = new DefaultHttpClient();
            // 3秒连接超时, 30秒数据接收超时
            httpClient.getParams().setParameter("http.connection.timeout", 3000);
            httpClient.getParams().setParameter("http.socket.timeout", 1000 * 30);
            HttpResponse httpResponse;
            try {
                httpResponse = httpClient.execute(httpPost);
            } catch (Exception e) {
                // A failed call shuts its connection manager down too.
                httpClient.getConnectionManager().shutdown();
                throw e;
            }
            // Any other status leaves result as "", which the tasks report the same way as no
            // reply.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = httpResponse.getEntity();
                result = EntityUtils.toString(entity, EntityUtils.getContentCharSet(entity))
                        .toString();

            }
            httpClient.getConnectionManager().closeExpiredConnections();// 关闭过期连接
            httpClient.getConnectionManager().shutdown();// 关闭连接管理器

            AppLogger.debug("6321", requestCode + "-reqcode http recv:"
                    + (TextUtils.isEmpty(result) ? "请求失败" : result));

            try {
                // Counts body and reply bytes in the platform default charset, so a 20-byte body
                // and a 100-byte reply record 120. A recorder failure is only printed.
                TrafficRecorder.getInstance().recordTraffic(
                        body.getBytes().length + result.getBytes().length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // sneakyThrow rethrows e itself, so callers catching Exception receive the original
            // type, such as an I/O failure from execute.
            throw HttpHelper.<RuntimeException>sneakyThrow(e);
        }

        return result;

    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so no ClassCastException occurs. The declared
        // RuntimeException return is never produced; it only lets callers write throw
        // sneakyThrow(e) to satisfy the compiler.
        throw (T) thrown;
    }
}
