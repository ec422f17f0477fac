/*
 * Wraps one pooled Apache HttpClient and offers GET and POST helpers that return the response body
 * as a string. Every public call builds a request and passes it to execute. execute runs the
 * request, reads the body as UTF-8 and turns failures into an AppException carrying an ErrorMsg.
 * The client is built in init, where an interceptor stamps each request with appId and timestamp
 * headers, and it is closed in destroy. So appId must be set before init, and init must run before
 * any request.
 */
package com.common.framework.utils;

import com.common.framework.exception.AppException;
import com.common.framework.exception.ErrorMsg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.Getter;
import lombok.Setter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientUtils {

    protected static final Logger logger = LoggerFactory.getLogger(HttpClientUtils.class);

    /**
     * http客户端
     */
    private CloseableHttpClient httpClient;
    /**
     * 最大ip并发连接数
     */
    private Integer maxConnPerRoute = 100;
    /**
     * 最大并发连接数
     */
    @Getter
    @Setter
    private Integer maxConnTotal    = 2000;
    /**
     * 应用Id
     */
    @Getter
    @Setter
    private String  appId;
    /**
     * 连接超时（毫秒）
     */
    private Integer connectTimeout  = 3000;
    /**
     * 等待数据超时（毫秒）
     */
    @Getter
    @Setter
    private Integer socketTimeout   = 30000;

    /**
     * Used both to decode response bodies and to encode form parameters.
     */
    private final String CHAR_SET = "UTF-8";

    @PostConstruct
    public void init() {
        logger.info("appId={}, 初始化http client服务……", appId);
        // Fails fast, so no client is built without a value for the appId header.
        if (appId == null || appId.isEmpty()) throw new IllegalStateException("app.properties未配置 server.appId=???");

        HttpClientBuilder builder = HttpClientBuilder.create();

        // Pool limits and timeouts are read only here, so changing the setters after init does not
        // affect the built client.
        builder.setMaxConnPerRoute(maxConnPerRoute).setMaxConnTotal(maxConnTotal);
        // LaxRedirectStrategy follows redirects for POST as well as GET.
        builder.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(connectTimeout).setSocketTimeout(socketTimeout).build()).setRedirectStrategy(new LaxRedirectStrategy());

        // 拦截器
        builder.addInterceptorFirst(new HttpRequestInterceptor() {
            // Copies appId at init time, so a later setAppId call does not change the header that
            // is sent.
            private String appIdStr = appId;
            public void process(final HttpRequest request, final HttpContext context)
                    throws HttpException, IOException {
                // 应用Id
                request.addHeader("appId", appIdStr);
                // 时间
                String timestamp = String.valueOf(System.currentTimeMillis());
                // The timestamp is taken in epoch milliseconds each time the interceptor runs, so
                // it differs per request.
                request.addHeader("timestamp", timestamp);
            }
        });

        httpClient = builder.build();
    }

    @PreDestroy
    public void destroy() {
        logger.info("appId={}, 卸载http client服务……", appId);
        // Errors on close are logged and ignored so shutdown continues.
        if (httpClient != null) {
            try {
                // 关闭CloseableHttpClient对象
                httpClient.close();
            } catch (Exception e) {
                logger.info("忽略异常 {}", httpClient, e);
            }
        }
    }

    /**
     * Parses the body as a JSON map and copies into an ErrorMsg either its nested _error object
     * or, when that is absent, the whole map. For example, status 500 with body {"msg":"x"}
     * carries no httpCode, so httpCode becomes 500. An _error object that holds its own httpCode
     * keeps that value.
     */
    private ErrorMsg toApiError(Integer statusCode, String html) {
        Map<String, Object> json = JsonUtils.toMap(html);

        ErrorMsg apiError = new ErrorMsg();
        // 优先级
        if (json.containsKey("_error")) {
            apiError.putAll((Map<String, Object>) json.get("_error"));
        } else {
            apiError.putAll(json);
        }
        // 以error内的httpCode为准
        if (apiError.getHttpCode() == null) { // 如果没有自定httpCode则使用http状态码
            apiError.setHttpCode(statusCode);
        }
        return apiError;
    }

    private String execute(HttpUriRequest request, Map<String, Object> params) throws AppException {
        long start = System.currentTimeMillis();
        String html = null;
        // 418 stays as the recorded status only when the call fails before a status line is read.
        int statusCode = 418;// 用于记录异常的状态码

        logger.trace("http请求：{}", request);
        CloseableHttpResponse response = null;
        try {
            response = httpClient.execute(request);
            statusCode = response.getStatusLine().getStatusCode();
            // The body is read in full before the finally block closes the response.
            html = EntityUtils.toString(response.getEntity(), CHAR_SET);
            long end = System.currentTimeMillis();
            logger.trace("http结果: {}, 耗时{}毫秒", MyStringUtils.substring(html, 0, 1024), end - start);
        } catch (IOException e) {
            long end = System.currentTimeMillis();
            logger.warn("{}, {}, params={}, http={}, html={}, ex={}", request, end - start, params, statusCode, html, e);

            html = html == null ? "" : html.substring(0, 1024);// 过长的html被截取前1024位
            ErrorMsg apiError = new ErrorMsg();
            apiError.setHttpCode(statusCode);
            apiError.setMsg("异常：" + e + "，html:" + html);

            request.abort();// 取消请求
            throw new AppException(apiError);
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A 200 body is returned unless it contains the _error marker. A non-200 body that starts
        // with { and ends with } is parsed by toApiError. Anything else becomes an ErrorMsg
        // holding the status and the raw body.
        if (statusCode == HttpStatus.SC_OK) {
            if (html.indexOf("\"_error\":{\"") != -1)// 找到了错误标记
                throw new AppException(toApiError(HttpStatus.SC_OK, html));
            else
                return html;
        } else {
            if (html != null && html.startsWith("{") && html.endsWith("}")) {
                throw new AppException(toApiError(statusCode, html));
            }
        }
        ErrorMsg apiError = new ErrorMsg();
        apiError.setHttpCode(statusCode);
        apiError.setMsg("html: " + html);

        request.abort();// 取消请求

        throw new AppException(apiError);
    }

    public String get(String path, Object params) throws AppException {
        // A Map is used as it is; any other object is converted with JsonUtils.toMap before it
        // goes onto the query string.
        Map<String, Object> map = params == null ? null : (params instanceof Map ? (Map<String, Object>) params : JsonUtils.toMap(params));

        // Null or empty params leave the path untouched.
        HttpGet httpGet = (map != null && !map.isEmpty()) ? new HttpGet(HttpUtils.toURI(path, map)) : new HttpGet(path);
        return execute(httpGet, map);
    }

    /**
     * Arguments must come as key, value pairs; an odd count makes the last read run past the end
     * of the array. The TreeMap sorts the keys, so get(path, "b", 2, "a", 1) builds a=1 before
     * b=2.
     */
    public String get(String path, Object... params) throws AppException {
        Map<String, Object> data = new TreeMap<>();
        int i = 0, len = params.length;
        while (i < len) {
            // 参数按 键, 值 成对传入
            Object key = params[i++];
            data.put((key == null ? null : key.toString()), params[i++]);
        }

        return get(path, data);
    }

    public String post(String path, Object params) throws AppException, IOException {
        HttpPost httpPost = new HttpPost(path);

        // Same conversion as the Object variant of get.
        Map<String, Object> map = params == null ? null : (params instanceof Map ? (Map<String, Object>) params : JsonUtils.toMap(params));
        if (map != null && !map.isEmpty()) {
            List<NameValuePair> nvp = new ArrayList<>(map.size());
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Null keys or values are sent as empty strings.
                nvp.add(new BasicNameValuePair(MyStringUtils.toString(entry.getKey(), ""), MyStringUtils.toString(entry.getValue(), "")));
            }
            // The form body is URL-encoded with the same charset used to read responses.
            httpPost.setEntity(new UrlEncodedFormEntity(nvp, CHAR_SET));

            return execute(httpPost, map);
        }

        // With no parameters the POST is sent with no body.
        return execute(httpPost, map);
    }

    public String post(String path, Object... params) throws AppException, IOException {
        Map<String, Object> data = new TreeMap<>();
        int i = 0, len = params.length;
        while (i < len) {
            // Keys are turned into strings, and the pairs follow the same even-count rule as the
            // GET variant.
            data.put(MyStringUtils.toString(params[i++]), params[i++]);
        }
        return post(path, data);
    }

    /**
     * Sends the caller's entity unchanged. Params passed to execute are null, so failure logs show
     * no params.
     */
    public String post(String uri, HttpEntity entity) {
        HttpPost httpPost = new HttpPost(uri);
        httpPost.setEntity(entity);
        return execute(httpPost, null);
    }

    public String post(String uri, HttpEntity entity, Map<String, String> header) {
        HttpPost httpPost = new HttpPost(uri);
        if (header != null) {
            for (Map.Entry<String, String> head : header.entrySet()) {
                // addHeader keeps any existing header of the same name instead of replacing it,
                // and the interceptor's headers are added later, at execution.
                httpPost.addHeader(head.getKey(), head.getValue());
            }
        }
        httpPost.setEntity(entity);
        return execute(httpPost, null);
    }

    public String postJson(String uri, HttpEntity entity) {
        Map<String, String> header = new HashMap<>();
        // Content-Type is set as a request header in addition to whatever the entity itself
        // declares.
        header.put("Content-Type", "application/json");
        return post(uri, entity, header);
    }
}
