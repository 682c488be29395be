/*
 * Sends the two QR trade notifications to the backend as HTTP GETs and turns each JSON reply into
 * a QrResult. Both methods append the request's tn to a fixed endpoint under the configured base
 * URL, execute the GET with a new client from the application, log the raw body, and read its
 * boolean "succeed". Any JSON, encoding, protocol or I/O exception is printed and swallowed, so
 * the caller gets null instead of a result. A null request fails with an exception before the try
 * block.
 */
package com.unionpay.minipay.newUI.qrcode.net;

import com.unionpay.minipay.newUI.AppConfig;
import com.unionpay.minipay.newUI.qrcode.model.QrResult;
import com.unionpay.minipay.newUI.qrcode.model.QrTradeRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class QrNotifyClient implements QrNotifyService
{
    // 基础Url
    private final String baseUrl = AppConfig.qrCodeBaseUrl;

    // 扫码后通知后台Url
    private final String orderScannedUrl = baseUrl + "notifyOrderScanned.action?tn=";

    // 支付结果通知Url
    private final String transDoneUrl = baseUrl + "notifyTransDone.action?tn=";

    /**
     * Overwritten on every call, so it holds only the client of the most recent request.
     */
    private HttpClient httpClient;

    /**
     * Asks the application singleton for a new client each time, so
     * CommonApplication.getInstance() must return an instance before either notify method runs.
     */
    private HttpClient getHttpClient()
    {
    	com.unionpay.minipay.newUI.CommonApplication app = com.unionpay.minipay.newUI.CommonApplication.getInstance();
    	return app.createMinipayHttpClient();
    }

    @Override
    public QrResult notifyOrderScanned(QrTradeRequest request)
    {
        QrResult qrResult = null;
        httpClient = getHttpClient();
        HttpGet getMethod = new HttpGet(orderScannedUrl + request.getTn());
        try
        {
            // Runs on the calling thread and blocks until the server replies.
            HttpResponse httpResp = httpClient.execute(getMethod);
            String retSrc = EntityUtils.toString(httpResp.getEntity());
            com.unionpay.minipay.newUI.AppLogger.info("retSrc", retSrc);
            JSONObject jsonObj = new JSONObject(retSrc);
            // getBoolean throws JSONException when "succeed" is missing or cannot be read as a
            // boolean, which leaves qrResult null.
            boolean succeed = jsonObj.getBoolean("succeed");
            qrResult = new QrResult();
            qrResult.setSucceed(succeed);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Null after any caught failure; otherwise a QrResult carrying the server's flag.
        return qrResult;
    }

    @Override
    public QrResult notifyTransDone(QrTradeRequest request)
    {
        QrResult qrResult = null;
        httpClient = getHttpClient();
        // Same flow as notifyOrderScanned; only the endpoint and the log tag differ.
        HttpGet getMethod = new HttpGet(transDoneUrl + request.getTn());
        try
        {
            HttpResponse httpResp = httpClient.execute(getMethod);
            String retSrc = EntityUtils.toString(httpResp.getEntity());
            com.unionpay.minipay.newUI.AppLogger.info("retSrc_done", retSrc);
            JSONObject jsonObj = new JSONObject(retSrc);
            boolean succeed = jsonObj.getBoolean("succeed");
            qrResult = new QrResult();
            qrResult.setSucceed(succeed);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return qrResult;
    }
}
