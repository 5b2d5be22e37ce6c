/*
 * Lets Retrofit return a raw response body as a String. For any other type it declines, which
 * leaves conversion to later factories such as Gson.
 */
package com.ixbetec.creatorpkg.model.http;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import com.ixbetec.creatorpkg.util.Logger;

/**
 * 特殊String响应转换
 */

public class StringConverterFactory extends Converter.Factory {

    /**
     * Turns a whole response body into one String.
     */
    static class StringBodyConverter implements Converter<ResponseBody, Object> {

        /**
         * Has no state, so one shared converter serves every call.
         */
        private static final StringBodyConverter instance = new StringBodyConverter();

        @Override
        public Object convert(ResponseBody body) throws IOException {
            return readString(body);
        }

        public String readString(ResponseBody responseBody) throws IOException {
            // OkHttp's string() reads the entire body into memory and closes it.
            return responseBody.string();
        }
    }

    public static Converter.Factory create() {
        return new StringConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Logs every response type Retrofit asks about, including the types it then declines.
        Logger.getInstance().log("type: " + type);

        // Only exact String.class matches; generic or wrapper types such as HttpResponse<String>
        // fall through.
        if (type == String.class) {
            return StringBodyConverter.instance;
        }

        // Returning null tells Retrofit to try the next registered converter factory.
        return null;
    }
}
