/*
 * Declares the backend's HTTP endpoints as Retrofit methods. Each one posts to a path relative to
 * RetrofitUtil.BASE_API and returns an rx Observable of a Result envelope, whose data field
 * carries the typed payload. RetrofitUtil.getService() builds the implementation through a dynamic
 * proxy. Every call then passes through RetrofitUtil's interceptors, which repack the form fields
 * declared here into the signed parameters a–f. RetrofitUtil.applySchedulers() unwraps each Result
 * into its data or into an APIException.
 */
package com.meltevel.tonghang.retrofit;

import com.meltevel.tonghang.entity.Article;
import com.meltevel.tonghang.entity.Banner;
import com.meltevel.tonghang.entity.City;
import com.meltevel.tonghang.entity.Comment;
import com.meltevel.tonghang.entity.Favorite;
import com.meltevel.tonghang.entity.ForgetEntity;
import com.meltevel.tonghang.entity.FriendApply;
import com.meltevel.tonghang.entity.HomePage;
import com.meltevel.tonghang.entity.MainIndexLeft;
import com.meltevel.tonghang.entity.Message;
import com.meltevel.tonghang.entity.Province;
import com.meltevel.tonghang.entity.RedMessage;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.SNS;
import com.meltevel.tonghang.entity.Track;
import com.meltevel.tonghang.entity.Trade;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.entity.UserService;
import com.meltevel.tonghang.entity.Recommend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * Field names declared here never reach the server as separate fields. MyInterceptor re-posts
 * every request with a rebuilt body, so they arrive only inside the JSON parameter a.
 */
public interface ApiService {
    //基础支持相关
    @POST("support/gettrade")
    Observable<Result<ArrayList<Trade>>> gettradeList();

    @POST("support/getprovince")
    Observable<Result<List<Province>>> getProvince();

    @FormUrlEncoded
    @POST("support/getcity")
    Observable<Result<List<City>>> getCity(@Field("provinceId") String provinceId);

    /**
     * The type field is passed through unchanged, and the reply is an untyped string map taken as
     * the server sends it.
     */
    @FormUrlEncoded
    @POST("support/getverifycode")
    Observable<Result<HashMap<String,String>>> getVerifyCode(@Field("mobile") String mobile, @Field("type") String type);

    @FormUrlEncoded
    @POST("support/verifycode")
    Observable<Result<HashMap<String,String>>> checkVerifyCode(@Field("mobile") String mobile, @Field("code") String code);

    @POST("support/banner")
    Observable<Result<List<Banner>>> banner();

    @POST("support/getrecommendarea")
    Observable<Result<ArrayList<City>>> getRecommendArea();





    //用户相关
    @FormUrlEncoded
    @POST("user/login")
    Observable<Result<UserInfo>> login(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("user/regist")
    Observable<Result<UserInfo>> register(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("user/password")
    Observable<Result<ForgetEntity>> forgetPwd(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("user/modifypassword")
    Observable<Result<ForgetEntity>> editPwd(@FieldMap Map<String, String> map);

    /**
     * Sent as multipart. The interceptor copies the icon part and appends a–f. Because the body is
     * not a FormBody, a stays "{}" and the signature covers only the time and the salt.
     */
    @Multipart
    @POST("user/modifyicon")
    Observable<Result<UserInfo>> modifyicon(@Part("icon") RequestBody icon);

    @FormUrlEncoded
    @POST("user/modifyinfo")
    Observable<Result<UserInfo>> modifyinfo(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("user/getinfo")
    Observable<Result<UserInfo>> getUserInfo(@Field("userId") String userId);

    /**
     * pageSize and pageNo are plain ints sent as form fields. The same paging pair appears on
     * recommend, browsearticle and browsesns, and the server decides how pages are numbered.
     */
    @FormUrlEncoded
    @POST("user/gettrack")
    Observable<Result<List<Track>>> gettrack(@Field("userId") String userId, @Field("pageSize") int pageSize, @Field("pageNo") int pageNo);

    @FormUrlEncoded
    @POST("user/getservice")
    Observable<Result<SNS>> getUserService(@Field("id") String id);

    @FormUrlEncoded
    @POST("user/getservices")
    Observable<Result<List<UserService>>> getUserServices(@Field("userId") String userId);





    //消息相关
    @POST("support/message")
    Observable<Result<List<Message>>> message();

    @POST("support/cmessage")
    Observable<Result<List<MainIndexLeft.NewTongHangMsg>>> cmessage();

    @POST("support/messageamount")
    Observable<Result<RedMessage>> messageamount();

    /**
     * Declared with a raw Result, so no data type is bound. After applySchedulers the emitted
     * value is untyped, and callers learn only success or an APIException.
     */
    @FormUrlEncoded
    @POST("support/readmessage")
    Observable<Result> readmessage(@Field("id") String id);

    @POST("support/readcmessage")
    Observable<Result> readcmessage();





    //社交相关
    @FormUrlEncoded
    @POST("social/recommend")
    Observable<Result<Recommend>> recommend(@Field("tradeId") String tradeId, @Field("pageSize") int pageSize, @Field("pageNo") int pageNo);

    @FormUrlEncoded
    @POST("social/browsearticle")
    Observable<Result<List<Article>>> browsearticle(@Field("tradeId") String tradeId, @Field("pageSize") int pageSize, @Field("pageNo") int pageNo);

    @FormUrlEncoded
    @POST("social/browsesns")
    Observable<Result<List<SNS>>> browsesns(@Field("userId") String userId, @Field("pageSize") int pageSize, @Field("pageNo") int pageNo);

    @POST("social/hotarticle")
    Observable<Result<List<Article>>> hotarticle();

    @FormUrlEncoded
    @POST("social/getsns")
    Observable<Result<SNS>> getsns(@Field("circleId") String circleId);

    /**
     * Returns an SNS, the same type as getsns, but the lookup key is id rather than circleId.
     */
    @FormUrlEncoded
    @POST("social/getarticle")
    Observable<Result<SNS>> getarticle(@Field("id") String id);

    @FormUrlEncoded
    @POST("social/delete")
    Observable<Result> delete(@Field("id") String id);

    @FormUrlEncoded
    @POST("social/like")
    Observable<Result> like(@Field("id") String id);

    @FormUrlEncoded
    @POST("social/comment")
    Observable<Result<List<Comment>>> comment(@Field("id") String id, @Field("commentId") String commentId, @Field("content") String content);

    @FormUrlEncoded
    @POST("social/share")
    Observable<Result> share(@Field("id") String id);

    @FormUrlEncoded
    @POST("social/favorite")
    Observable<Result<List<Favorite>>> favorite(@Field("id") String id, @Field("type") String type);

    @POST("social/favorites")
    Observable<Result<List<Favorite>>> favorites();

    /**
     * Two overloads share social/applyfriend. This one posts no fields, so the server receives
     * a="{}". The overload taking userId sends that id and expects a FriendApply list back.
     */
    @POST("social/applyfriend")
    Observable<Result> applyfriend();

    @FormUrlEncoded
    @POST("social/applyfriend")
    Observable<Result<List<FriendApply>>> applyfriend(@Field("userId") String userId);

    @POST("social/friendapply")
    Observable<Result<List<FriendApply>>> friendapply();

    @FormUrlEncoded
    @POST("social/confirmfriend")
    Observable<Result<FriendApply>> confirmfriend(@Field("userId") String userId);

    @POST("social/friends")
    Observable<Result<List<UserInfo>>> friends();

    @FormUrlEncoded
    @POST("social/homepage")
    Observable<Result<HomePage>> homepage(@Field("userId") String userId);







    //搜索相关
    @FormUrlEncoded
    @POST("search/searchuser")
    Observable<Result<List<UserInfo>>> searchuser(@Field("key") String key);
}
