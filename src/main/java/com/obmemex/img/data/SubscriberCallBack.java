package com.obmemex.img.data;

import com.obmemex.img.logging.core.ExceptionLogger;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obmemex.img.PixelsApplication;
import com.obmemex.img.R;
import com.obmemex.img.data.model.Errors;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import retrofit2.Response;

/**
 * A Subscriber that extends this class will receive call backs for the success or failure of
 * a request.
 */

public abstract class SubscriberCallBack<T> implements Subscriber<Response<T>> {

    @Override
    public void onSubscribe(Subscription s) {
        // Requests everything up front, so this subscriber never applies backpressure.
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(Response<T> response) {
        // Only a successful status reaches onSuccess, and the body passed on may still be null.
        if (response.isSuccessful()) {
            onSuccess(response.body());
        } else {
            try {
                ResponseBody errorBody = response.errorBody();
                if (errorBody != null) {
                    // The raw error body becomes the message so that formatExpStr can parse it as
                    // a JSON errors object.
                    onError(new Throwable(errorBody.string()));
                } else {
                    // With no error body, the status code alone becomes the message, e.g. "404".
                    onError(new Throwable(String.valueOf(response.code())));
                }
            } catch (IOException e) {
                // A failure to read the error body is reported the same way as the HTTP error
                // itself.
                onError(new Throwable(e));
            }
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // Order matters: the toast and log come first, then onFailure, then onCompleted.
        // Subclasses therefore always see completion after a failure.
        showToast(formatExpStr(throwable));
        ExceptionLogger.log(throwable);
        onFailure(throwable);
        onCompleted();
    }

    @Override
    public void onComplete() {
        onCompleted();
    }

    private void showToast(CharSequence toastStr) {
        // A null or empty message shows no toast.
        if (!TextUtils.isEmpty(toastStr)) {
            Toast.makeText(PixelsApplication.getInstance().getApplicationContext(), toastStr, Toast.LENGTH_LONG).show();
        }
    }

    private String formatExpStr(@NonNull Throwable throwable) {
        PixelsApplication context = PixelsApplication.getInstance();
        String msg = throwable.getMessage();
        // Only messages starting with '{' are parsed. A non-empty errors list yields its first
        // entry, and any other JSON, or a body that only starts like JSON, yields the generic
        // other_exception text. Plain messages pass through unchanged.
        if (msg != null && msg.startsWith("{")) {// it is json format
            Gson gson = new Gson();
            Errors errors;
            try {
                errors = gson.fromJson(msg, Errors.class);
            } catch (JsonParseException e) {
                errors = new Errors();
            }
            List<String> errorsList = errors.getErrors();
            if (errorsList != null && errorsList.size() > 0)
                msg = errorsList.get(0);
            else
                msg = context.getString(R.string.other_exception);
        }

        return msg;
    }


    /**
     * Called when the stream completes and after every error.
     */
    public abstract void onCompleted();

    /**
     * Called with the body of a successful response.
     */
    public abstract void onSuccess(T result);

    /**
     * Called from onError(Throwable) for unsuccessful responses and any other error.
     *
     * @see Throwable
     */
    public abstract void onFailure(Throwable throwable);

}
