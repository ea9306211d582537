/*
 * Sends text to a remote translation web API and hands the translated text to a TransInterface
 * callback. doPost builds a signed JSON request, posts it through HttpUtil.doPost2 and parses the
 * body into a TranslateResponse. Only a response code of 0 reaches the callback, and every other
 * outcome is logged. Exceptions thrown by the helpers are not caught here and reach the caller.
 */
package com.lorderel.profyteacher.live.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.entity.TranslateResponse;
import com.lorderel.profyteacher.utils.AuthUtil;
import com.lorderel.profyteacher.utils.HttpUtil;
import com.lorderel.profyteacher.utils.log.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TransManager {
    private final static String URL = "https://api.iflyrec.com/translation";
    private LiveInfo mLiveInfo;

    private TransInterface mTransInterface;

    public TransManager(LiveInfo mLiveInfo, TransInterface mTransInterface) {
        this.mLiveInfo = mLiveInfo;
        this.mTransInterface = mTransInterface;
    }

    public void doPost(String data)  throws Exception {
        JSONObject jsonObject = new JSONObject();
        // The same utc value is both sent and signed, so it is read once here.
        String utc = AuthUtil.getUTC();//UTC时间戳
        //入参封装
        jsonObject.put("content",data); //待翻译内容
        jsonObject.put("sourceLanguage",1); //源语种id
        jsonObject.put("targetLanguage",2); //目标语种id

        jsonObject.put("appId",mLiveInfo.getTranslateAppId());
        jsonObject.put("accesskeyId",mLiveInfo.getTranslateAccesskeyId());
        jsonObject.put("utc",utc);
        // A fresh UUID on each call makes the signed string differ even for two requests within
        // the same utc value.
        jsonObject.put("UUID", UUID.randomUUID());
        // The signature input reads the four fields back from the object, so they must be put
        // first. It is the comma-joined appId, accesskeyId, utc and UUID, keyed with the access
        // key secret.
        jsonObject.put("authString",AuthUtil.generateSignature(jsonObject.getString("appId") +"," + jsonObject.getString("accesskeyId")+"," + jsonObject.getString("utc") +"," +
                jsonObject.getString("UUID"),mLiveInfo.getTranslateAccesskeySecret())); //计算签名

        Map<String,String> headers = new HashMap<String,String>();

        headers.put("Accept","application/json");
        headers.put("Content-Type","application/json");

        Log.e("TransManager","入参"+jsonObject.toString());

        Map resultMap =  HttpUtil.doPost2(URL+"/v1/quickTranslate",headers, jsonObject.toString());

        if(null != resultMap){
            //获得body
            String body = resultMap.get("body").toString();
            Log.e("TransManager","【OTS WebAPI 接口调用结果】\n" +body);

            TranslateResponse response = JSON.parseObject(body,TranslateResponse.class);

            int code = response.getCode();

            // Code 0 means success here, and getBiz().getDst() carries the translated text.
            if(response.getCode() == 0) {
                //回调翻译结果
                mTransInterface.onTransSucceed(response.getBiz().getDst());

            } else {
                Log.e("TransManager","调用失败，code="+code);
                LogUtils.e("Live","Trans","transRequest","翻译请求调用失败：code="+code+" 入参："+jsonObject.toString()+" 返回数据："+body);
            }
        }else{
            LogUtils.e("Live","Trans","transRequest","翻译请求调用失败：resultMap 为空，入参："+jsonObject.toString());
            Log.e("TransManager","调用失败！resultMap 为空");
        }
    }

    /**
     * Implemented by the caller to receive translated text; it is called only on a response with
     * code 0.
     */
    public interface TransInterface {
        void onTransSucceed(String transContent);
    }
}
