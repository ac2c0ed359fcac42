/*
 * Sends a multipart POST that uploads image files and signs the accompanying string parameters,
 * returning the raw response body. Each map value is sorted by type: File values become image
 * parts, optionally compressed first, String values are kept for signing, and any other value is
 * dropped. The string parameters are sorted by key, serialized as JSON into part "a", and also
 * joined with a timestamp and an encoded salt into a string whose lowercase MD5 goes into part "b"
 * and the Authorization header. The request runs synchronously on the shared OkHttpClient.
 */
package com.meltevel.tonghang.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.dalvolor.retrofit.MD5;
import com.dalvolor.utils.Log;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.utils.imagecompress.Compressor;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 标题：上传图片类
 */
public class UploadImageUtil {
    private static final String TAG = "UploadImageUtil";

    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(120, TimeUnit.SECONDS)//设置连接超时时间
            .readTimeout(120, TimeUnit.SECONDS)//设置读取超时时间
            .writeTimeout(120, TimeUnit.SECONDS)//设置写的超时时间
            .build();
    /**
     * Formats the timestamp that is both signed and sent in part "c"; one instance is shared by
     * all calls.
     */
    private static DateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmsss");

    /**
     * 上传图片，文件参数作为图片上传，字符串参数参与验签
     */
    public static String uploadImage(String url, HashMap<String, Object> maps, boolean compress) throws IOException {
        // A null map is rejected before any part is built; an empty map still sends a request
        // carrying only the time, salt, signature and "{}" as the JSON.
        if (maps == null) {
            throw new IllegalArgumentException("params can not be null.");
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Set<String> set = maps.keySet();
        HashMap<String, String> map = new HashMap<>();
        for (String key : set) {
            Object object = maps.get(key);
            if (object instanceof File) {
                File f = (File) object;
                //图片压缩
                if (compress) {
                    // The compressed bytes replace the file content, but the part keeps the
                    // original file name.
                    Compressor compressor = Compressor.getDefault(MyApplication.instance());
                    byte[] bytes = compressor.compressToData(f);
                    builder.addFormDataPart(key, f.getName(), RequestBody.create(MediaType.parse("image/*"), bytes));
                } else {
                    builder.addFormDataPart(key, f.getName(), RequestBody.create(MediaType.parse("image/*"), f));
                }
            } else if (object instanceof String) {
                map.put(key, (String) object);
            }
        }
        //构建一个StringBuilder用来存放需要拼接的字符串
        StringBuilder sb = new StringBuilder();

        String time = fmt.format(new Date());//得到当前时间
        String salt = "100000";
        Collection<String> keyset = map.keySet();
        ArrayList<String> list = new ArrayList<String>(keyset);

        //对key键值按字典升序排序
        Collections.sort(list);

        JSONObject json = new JSONObject();
        for (String key : list) {
            //把参数放入json
            json.put(key, map.get(key));
            //将排序后的参数与其对应的值，组合成“参数=参数值”的格式
            sb.append(key).append("=").append(URLEncoder.encode(map.get(key))).append("&");
        }

        String jsonString = json.toJSONString();
        // Time and salt are appended after the sorted pairs and are not part of the JSON.
        // Base64.DEFAULT ends its output with a newline, which trim() removes before signing. The
        // form part "d" carries the salt unencoded. Example: {id:"7", name:"a b"} signs
        // "id=7&name=a+b&time=<time>&salt=<encoded salt>".
        sb.append("time=").append(time).append("&").append("salt=").append(Base64.encodeToString(salt.getBytes(), Base64.DEFAULT).trim());

        //字符串拼接后进行MD5加密，得到验签结果
        String b = MD5.getMD5(sb.toString()).toLowerCase();

        // User id and token parts are added only when a user id is present, and they are not
        // covered by the signature.
        if (!TextUtils.isEmpty(MyApplication.instance().userId())) {
            builder.addFormDataPart("e", MyApplication.instance().userId())
                    .addFormDataPart("f", MyApplication.instance().token());
        }
        /*最终表单参数*/
        builder.addFormDataPart("d", salt);
        builder.addFormDataPart("c", time);
        builder.addFormDataPart("b", b);
        builder.addFormDataPart("a", jsonString);
        RequestBody body = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Authorization", b) //和上面的b值一样
                .build();
        // execute() blocks the calling thread until the response arrives; network failures reach
        // the caller as IOException.
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        Log.d(TAG, result);
        return result;
    }
}
