/*
 * Base for every request in this package. Subclass constructors pass a service path and Retrofit
 * flags, then fill params with a form body. sendPost or sendFilePost first checks connectivity and
 * then chooses a Retrofit instance and a listener wrapper from the flags. It enqueues the call and
 * keeps it so cancelRequest can stop it. Both send methods also work asynchronously, so results
 * arrive through the listener.
 */
package com.lorderel.profyteacher.network.request;

import android.text.TextUtils;
import android.util.Log;

import com.lorderel.profyteacher.LorderelApplication;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.entity.Entity;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.HttpRequestListenerNewWrap;
import com.lorderel.profyteacher.network.HttpRequestListenerWrap;
import com.lorderel.profyteacher.network.MainRequestService;
import com.lorderel.profyteacher.network.RetrofitUtils;
import com.lorderel.profyteacher.utils.NetworkUtils;
import com.lorderel.profyteacher.utils.ResourcesUtils;
import com.lorderel.profyteacher.utils.ToastUtils;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * T is the Entity type the listener wrapper parses into via clasz; every subclass shown extends
 * the raw type.
 */
public class BaseRequest<T extends Entity> {

    private static final String TAG = "BaseRequest";

    /**
     * Relative service path passed to netWorkPostRequest; when it is null or empty, both send
     * methods stop after logging an error.
     */
    public String serviceName;

    /**
     * Set by the subclass constructor and must be non-null before sending. sendFilePost
     * additionally requires it to be a FormBody.
     */
    public RequestBody params;

    /**
     * Read only by sendFilePost, which needs it set beforehand.
     */
    public File uploadFile;

    /**
     * Holds only the most recently enqueued call; sending again replaces it, so cancelRequest then
     * cancels only the newer call.
     */
    private Call<String> call;

    private boolean mIsToastShow = true;       // 加入一個標識,用于判斷 返回是否需要toast show
    private boolean mIsTestRequest = false;    // 是否為測試接口
    private boolean mIsNewUrl;

    /**
     * Leaves toast display on and the test flag off, the same settings the four-argument form gets
     * with true, false.
     */
    public BaseRequest(String serviceName, boolean isNewUrl) {
        this.serviceName = serviceName;
        mIsNewUrl = isNewUrl;
    }

    public BaseRequest(String serviceName, boolean isNewUrl, boolean isToastShow) {
        this.serviceName = serviceName;
        mIsNewUrl = isNewUrl;
        mIsToastShow = isToastShow;
    }

    public BaseRequest(String serviceName, boolean isNewUrl, boolean isToastShow, boolean isTestRequest) {
        this.serviceName = serviceName;
        mIsNewUrl = isNewUrl;
        mIsToastShow = isToastShow;
        mIsTestRequest = isTestRequest;
    }

    /**
     * Order of checks: no network, then an empty service path, then dispatch.
     */
    public void sendPost(HttpRequestListener listener, Class<T> clasz) {
        if (!NetworkUtils.isNetworkConnected(LorderelApplication.getApplication())) {
            if ( mIsToastShow ) {
                ToastUtils.makeShortToast(ResourcesUtils.getString(R.string.no_network));
            }
            // Reported synchronously with code -200 before any call exists, so cancelRequest has
            // nothing to cancel in this case.
            listener.onHttpErrorResponse(-200, ResourcesUtils.getString(R.string.no_network));
            return;
        }
        if (TextUtils.isEmpty(serviceName)) {
            Log.e(TAG, "serviceName is null");
            return;
        }

        Log.d(TAG, "入参：" + params.toString());

        // The test flag wins over mIsNewUrl: a test request always uses getTestInstance, whatever
        // isNewUrl was.
        if( mIsTestRequest ) {
            MainRequestService service = RetrofitUtils.getTestInstance().create(MainRequestService.class);
            call = service.netWorkPostRequest(serviceName, params);
            call.enqueue(new HttpRequestListenerNewWrap<>(listener, clasz, mIsToastShow));
        }
        else {
            if( mIsNewUrl ) {
                MainRequestService service = RetrofitUtils.getNewInstance().create(MainRequestService.class);
                call = service.netWorkPostRequest(serviceName, params);
                call.enqueue(new HttpRequestListenerNewWrap<>(listener, clasz, mIsToastShow));
            }
            else {
                MainRequestService service = RetrofitUtils.getInstance().create(MainRequestService.class);
                call = service.netWorkPostRequest(serviceName, params);
                // Only this older-instance path uses HttpRequestListenerWrap; the test and
                // new-instance paths use HttpRequestListenerNewWrap.
                call.enqueue(new HttpRequestListenerWrap<>(listener, clasz, mIsToastShow));
            }
        }
    }

    /**
     * Sends uploadFile as a multipart form together with every params field. Unlike sendPost, this
     * method never consults mIsTestRequest.
     */
    public void sendFilePost(HttpRequestListener listener, Class<T> clasz) {
        if (!NetworkUtils.isNetworkConnected(LorderelApplication.getApplication())) {
            if ( mIsToastShow ) {
                ToastUtils.makeShortToast(ResourcesUtils.getString(R.string.no_network));
            }
            listener.onHttpErrorResponse(-200, ResourcesUtils.getString(R.string.no_network));
            return;
        }
        if (TextUtils.isEmpty(serviceName)) {
            Log.e(TAG, "serviceName is null");
            return;
        }

        // The file part is always labelled image/jpg, named "file", and carries the file's own
        // name, whatever its real type.
        RequestBody fileBody =  RequestBody.create(MediaType.parse("image/jpg"), uploadFile);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", uploadFile.getName(), fileBody);

        // The cast throws ClassCastException if a subclass stored any other RequestBody type in
        // params.
        FormBody formParams = (FormBody) params;
        if(!(formParams.size() == 0)) {
            for (int i = 0; i < formParams.size(); i++) {
                // Each form field becomes its own form-data part with no content type, in the same
                // order as in the FormBody.
                builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + formParams.name(i) + "\""),
                        RequestBody.create(null, formParams.value(i)));
            }
        }

        Log.d(TAG, "入参："+ params.toString());

        if ( mIsNewUrl ) {
            MainRequestService service = RetrofitUtils.getNewInstance().create(MainRequestService.class);
            call = service.netWorkPostRequest(serviceName, builder.build());
            call.enqueue(new HttpRequestListenerNewWrap<>(listener, clasz, mIsToastShow));
        }
        else {
            MainRequestService service = RetrofitUtils.getInstance().create(MainRequestService.class);
            call = service.netWorkPostRequest(serviceName, builder.build());
            call.enqueue(new HttpRequestListenerWrap<>(listener, clasz, mIsToastShow));
        }
    }

    /**
     * Does nothing before the first successful enqueue, since call is still null then.
     */
    public void cancelRequest() {
        if (call != null) {
            call.cancel();
        }
    }
}
