/*
 * Sends a form-encoded POST over HTTP or HTTPS and returns the response body as one string, or
 * null on any failure. postForm opens the connection and hands the body to writeParams, which
 * joins the non-null entries after passing each value through urlEncode. postForm then reads the
 * reply, and closeQuietly releases each stream in the finally block. Every error, including a
 * non-200 status, is logged and swallowed, so callers see null and never an exception.
 */
package com.torsatec.penblesdk.utils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

class HttpClientUtils {

    public static String postForm(String host, Map<String, String> params) {
        TntBleLog.i("Request:","host："+host);
        String result = null;

        DataOutputStream outStream = null;
        BufferedReader reader = null;
        InputStream inStream = null;
        HttpURLConnection urlConnection = null;
        try{
            // The TLS context is initialised with null managers, so the platform's default key and
            // trust managers apply. It only takes effect when the connection turns out to be
            // HTTPS.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, null); // 使用系统默认的证书校验
            URL url = new URL(host); // 创建URL对象
            urlConnection = (HttpURLConnection) url.openConnection(); // 使用URL打开一个链接
            // 下面对urlConnection对象做一些设置
            if (urlConnection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) urlConnection;
                httpsUrlConnection.setSSLSocketFactory(sc.getSocketFactory());
            }

            urlConnection.setConnectTimeout(10 * 1000);      // 设置连接超时，单位：毫秒

            urlConnection.setReadTimeout(10 * 1000);         // 设置读取超时，单位：毫秒
            urlConnection.setDoOutput(true);              // 打开输出流
            urlConnection.setDoInput(true);               // 打开输入流
            urlConnection.setUseCaches(false);            // 不允许缓存
            urlConnection.setRequestMethod("POST");       // 使用POST方法
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Charset", "UTF-8");

            outStream = new DataOutputStream(urlConnection.getOutputStream()); // 获得一个输出流，向服务器写数据
            writeParams(outStream, params);

            outStream.flush();
            // The output stream is closed and nulled before the response is read, so the finally
            // block does not close it a second time.
            closeQuietly(outStream);
            outStream = null;

            /* 服务器返回结果 */
            final int errorCode = urlConnection.getResponseCode();
            if(errorCode!=HttpURLConnection.HTTP_OK){
                TntBleLog.e("Server Valid","Http errorCode："+errorCode);
                throw new IOException("Http errorCode"+errorCode);
            }

            inStream = urlConnection.getInputStream(); // 获得一个输入流，接收服务器端的响应
            reader = new BufferedReader(new InputStreamReader(inStream)); // 创建一个字符流读取器
            StringBuilder builder = new StringBuilder(); // 编辑一个保存服务器返回数据的StringBuilder对象
            String line;
            // readLine strips line terminators, so a multi-line body comes back joined without
            // newlines.
            while((line = reader.readLine())!=null) {
                builder.append(line);
            }
            result = builder.toString(); // 将服务器返回的数据转换成为String
            TntBleLog.i("Response:","result："+result);
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
            TntBleLog.w("Http-Request-error",e,e.getMessage());
        } catch (Exception e) {
            TntBleLog.w("Http-Request-Exception-error",e,e.getMessage());
        } finally {
            closeQuietly(outStream);
            closeQuietly(reader);
            closeQuietly(inStream);
            if(urlConnection!=null) {
                urlConnection.disconnect(); // 使用完关闭 HttpURLConnection
            }
        }
        return result;
    }

    /**
     * Builds "k1=v1&k2=v2" from the map and skips entries whose value is null. Only values go
     * through urlEncode; keys are written unchanged. The counter n adds '&' only before the second
     * and later pairs, so {a:"1", b:null, c:"x y"} gives "a=1&c=x+y". A null map writes nothing,
     * and the request is sent with an empty body.
     */
    private static void writeParams(DataOutputStream dos, Map<String, String> params) throws IOException {
        if (params == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (String k : params.keySet()) {
            String v = params.get(k);
            if (v == null) {
                continue;
            }
            if (0 != n++) {
                sb.append('&');
            }
            sb.append(k).append('=').append(urlEncode(v));
        }
        String temp = sb.toString();
        TntBleLog.i("Request:","params："+temp);
        // writeBytes keeps only the low byte of each char, which is exact for the ASCII text that
        // urlEncode produces.
        dos.writeBytes(temp);
    }

    /**
     * Closes c if it is non-null and only prints an IOException, so a failure closing one stream
     * never stops the next from being closed.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Percent-encodes a string as UTF-8 form data. A null input yields an empty string, and if the
     * charset lookup fails the input is returned unencoded.
     */
    public static String urlEncode(String url) {
        if (url == null) {
            return "";
        }
        try {
            return URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return url;
        }
    }

}
