/*
 * Wraps a Retrofit RestAdapter built against serverUrl() with the app's OKClient and
 * AppRequestInterceptor. The private Api interface declares each server call: GET calls put their
 * arguments in the query string, form POST calls send them as form fields, and the head upload
 * sends its body as is. One instance is shared through sharedDefault, and each public execute
 * method forwards its arguments to the matching Api method, returning at once while the answer
 * goes to the callback.
 */
package com.velberex.drink.network;

import android.content.Context;

import com.velberex.drink.struct.ArticleResponse;
import com.velberex.drink.struct.FriendNewsResponse;
import com.velberex.drink.struct.GameResponse;
import com.velberex.drink.struct.InfomationResponse;
import com.velberex.drink.struct.JyqCategoryResponse;
import com.velberex.drink.struct.JyqTehResponse;
import com.velberex.drink.struct.NewUserResponse;
import com.velberex.drink.struct.ProductResponse;
import com.velberex.drink.struct.ScanCodeResponse;
import com.velberex.drink.struct.UserHeadByte;
import com.velberex.drink.struct.UserInfoResponse;
import com.velberex.drink.struct.UserResponse;
import com.velberex.drink.struct.WineCapacityListResponse;
import com.velberex.drink.struct.WineCapacityResponse;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.mime.TypedOutput;

/**
 * The app's REST calls. Each execute method sends its request in the background and delivers the
 * answer to the callback on the main thread.
 */
public class RestAppClient {

    /**
     * The shared instance and the application context it was built for; both are written only
     * inside the synchronized sharedDefault.
     */
    private static RestAppClient sInstance;
    private static Context sAppContext;

    /**
     * Retrofit's generated implementation of Api, which every execute method goes through.
     */
    private final Api mApi;

    /**
     * Returns the client of the context's application, creating it on the first call and again
     * whenever the application context changes.
     */
    public static synchronized RestAppClient sharedDefault(Context context) {
        // Keying on the application context rather than the caller lets all activities of one app
        // share a client, and the static field holds no activity. The synchronized method keeps
        // two threads from building two clients at once.
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sAppContext != appContext) {
            sInstance = new RestAppClient(appContext);
            sAppContext = appContext;
        }
        return sInstance;
    }

    /** The server's address: the drink.server setting, without a trailing slash. */
    public static String serverUrl() {
        // Falls back to the built-in address when the system property is unset. The value is read
        // on every call, but a client keeps the endpoint it was built with.
        return System.getProperty("drink.server", "http://api.example");
    }

    /**
     * Private, so clients are created only by sharedDefault.
     */
    private RestAppClient(Context appContext) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(serverUrl())
                .setClient(new OKClient(appContext))
                .setRequestInterceptor(new AppRequestInterceptor(appContext))
                .build();
        // Calls declared with a Callback and no return value run asynchronously.
        mApi = restAdapter.create(Api.class);
    }

    /**
     * Paths are relative to the endpoint, so /User/Login goes to serverUrl() + "/User/Login".
     */
    private interface Api {
        /**
         * FormUrlEncoded sends the Field arguments as name=value pairs in the POST body.
         */
        @FormUrlEncoded
        @POST("/User/Login")
        void userLogin(@Field("name") String name, @Field("password") String password,
                Callback<UserResponse> callback);

        @FormUrlEncoded
        @POST("/User/ForgetPw")
        void forgetPw(@Field("name") String name, Callback<IOResponseBase> callback);

        @FormUrlEncoded
        @POST("/User/Sign")
        void signUser(@Field("name") String name, @Field("password") String password,
                @Field("mail") String mail, @Field("sex") int sex, @Field("device") String device,
                Callback<IOResponseBase> callback);

        /**
         * Query arguments are appended to the URL, so uid 5 gives /User/Info?uid=5.
         */
        @GET("/User/Info")
        void getUserInfo(@Query("uid") int uid, Callback<UserInfoResponse> callback);

        @FormUrlEncoded
        @POST("/User/Update")
        void updateUserData(@Field("sex") int sex, @Field("nickname") String nickname,
                @Field("status") String status, @Field("district") int district,
                @Field("mail") String mail, Callback<IOResponseBase> callback);

        @FormUrlEncoded
        @POST("/User/UpdatePw")
        void updatePw(@Field("password") String password, Callback<IOResponseBase> callback);

        /**
         * No form encoding here: the TypedOutput is written as the whole request body with its own
         * content type.
         */
        @POST("/User/UpdateHead")
        void updateHead(@Body TypedOutput head, Callback<IOResponseBase> callback);

        /**
         * Receives the page and page size of executeGetFriendNews as p and ps.
         */
        @GET("/Circle/News")
        void getFriendNews(@Query("uid") int uid, @Query("p") int p, @Query("ps") int ps,
                Callback<FriendNewsResponse> callback);

        @FormUrlEncoded
        @POST("/Circle/AddFriend")
        void addFriend(@Field("uid") int uid, Callback<IOResponseBase> callback);

        @FormUrlEncoded
        @POST("/Circle/Like")
        void postLike(@Field("post_id") int postId, Callback<IOResponseBase> callback);

        /**
         * post_id travels as text here, while Like takes an int.
         */
        @FormUrlEncoded
        @POST("/Circle/Reply")
        void sendReply(@Field("msg") String msg, @Field("post_id") String postId,
                Callback<IOResponseBase> callback);

        @FormUrlEncoded
        @POST("/Circle/Send")
        void sendNews(@Field("msg") String msg, Callback<IOResponseBase> callback);

        @GET("/User/New")
        void getNewUser(@Query("p") int p, @Query("ps") int ps, Callback<NewUserResponse> callback);

        @GET("/Article/List")
        void infomation(@Query("type") int type, @Query("slug") String slug, @Query("p") int p,
                @Query("ps") int ps, Callback<InfomationResponse> callback);

        @GET("/Article/Category")
        void getJyqCategoryList(@Query("slug") String slug, Callback<JyqCategoryResponse> callback);

        @GET("/Article/Texts")
        void getArticle(@Query("slug") String slug, Callback<ArticleResponse> callback);

        @GET("/Product/Teh")
        void jyqTeh(Callback<JyqTehResponse> callback);

        @GET("/Product/Category")
        void getProductCategory(Callback<ProductCategory> callback);

        /**
         * The bound and place values are sent on every call, including the no-bound values noted
         * on executeGetProductList.
         */
        @GET("/Product/List")
        void getProductList(@Query("slug") String slug, @Query("maxPrice") int maxPrice,
                @Query("minPrice") int minPrice, @Query("place") String place, @Query("p") int p,
                @Query("ps") int ps, Callback<ProductResponse> callback);

        /**
         * Answers with the same ProductResponse as the list, which is why callers take the detail
         * from its data list.
         */
        @GET("/Product/Detail")
        void getProductDetail(@Query("id") int id, Callback<ProductResponse> callback);

        @GET("/Product/Scan")
        void scanCode(@Query("code") String code, Callback<ScanCodeResponse> callback);

        @GET("/Game/List")
        void game(@Query("kind") String kind, @Query("p") int p, @Query("ps") int ps,
                Callback<GameResponse> callback);

        @GET("/Drink/Summary")
        void getWineCapacity(Callback<WineCapacityResponse> callback);

        @GET("/Drink/List")
        void getListWineCapacity(@Query("type") int type,
                Callback<WineCapacityListResponse> callback);

        @FormUrlEncoded
        @POST("/Drink/Send")
        void sendWineCapacity(@Field("date") String date, @Field("state") int state,
                @Field("title") String title, @Field("note") String note, @Field("baijiu") int baijiu, @Field("beer") int beer,
                @Field("wine") int wine, Callback<IOResponseBase> callback);
    }

    /**
     * The name and password go out as form fields in the POST body, not in the URL.
     */
    public void executeUserLogin(String name, String password, Callback<UserResponse> callback) {
        mApi.userLogin(name, password, callback);
    }

    public void executeForgetPw(String userName, Callback<IOResponseBase> callback) {
        mApi.forgetPw(userName, callback);
    }

    public void executeSignUser(String name, String password, String email, int gender,
            String deviceUuid, Callback<IOResponseBase> callback) {
        // Fields are renamed on the way: email goes out as mail, gender as sex and deviceUuid as
        // device.
        mApi.signUser(name, password, email, gender, deviceUuid, callback);
    }

    /** uid -1 is the logged-in user. */
    public void executeGetUserInfo(int uid, Callback<UserInfoResponse> callback) {
        mApi.getUserInfo(uid, callback);
    }

    /** -1 or "" leaves a value unchanged. */
    public void executeUpdateUserData(int sex, String nickname, String signature, int placeId,
            String email, Callback<IOResponseBase> callback) {
        // signature is sent as status and placeId as district.
        mApi.updateUserData(sex, nickname, signature, placeId, email, callback);
    }

    public void executeUpdatePw(String newPassword, Callback<IOResponseBase> callback) {
        mApi.updatePw(newPassword, callback);
    }

    public void executeUpdateHead(UserHeadByte head, Callback<IOResponseBase> callback) {
        // UserHeadByte is passed as the TypedOutput body, so it supplies the bytes and content
        // type of the upload.
        mApi.updateHead(head, callback);
    }

    /** uid -1 is the user's own circle, -2 the posts of all friends. */
    public void executeGetFriendNews(int uid, int page, int pageSize,
            Callback<FriendNewsResponse> callback) {
        // Example: uid -2, page 1 and pageSize 10 request /Circle/News?uid=-2&p=1&ps=10.
        mApi.getFriendNews(uid, page, pageSize, callback);
    }

    public void executeAddFriend(int uid, Callback<IOResponseBase> callback) {
        mApi.addFriend(uid, callback);
    }

    public void executeGetPostLike(int postId, Callback<IOResponseBase> callback) {
        // Sends postId as the post_id form field of a POST to /Circle/Like.
        mApi.postLike(postId, callback);
    }

    public void executeSendReply(String message, String postId, Callback<IOResponseBase> callback) {
        mApi.sendReply(message, postId, callback);
    }

    public void executeSendNews(String message, Callback<IOResponseBase> callback) {
        // The message becomes the msg form field; WriteNewsActivity calls this only with non-empty
        // text.
        mApi.sendNews(message, callback);
    }

    public void executeGetNewUser(int page, int pageSize, Callback<NewUserResponse> callback) {
        // page and pageSize become the p and ps query parameters.
        mApi.getNewUser(page, pageSize, callback);
    }

    /** type 0 articles of slug, type 1 the promotion. */
    public void executeInfomation(int type, String slug, int page, int pageSize,
            Callback<InfomationResponse> callback) {
        // Each argument maps one to one onto the type, slug, p and ps query parameters.
        mApi.infomation(type, slug, page, pageSize, callback);
    }

    public void executeGetJyqCategoryList(String slug, Callback<JyqCategoryResponse> callback) {
        mApi.getJyqCategoryList(slug, callback);
    }

    public void executeGetArticle(String slug, Callback<ArticleResponse> callback) {
        mApi.getArticle(slug, callback);
    }

    public void executeJyqTeh(Callback<JyqTehResponse> callback) {
        mApi.jyqTeh(callback);
    }

    public void executeGetProductCategory(Callback<ProductCategory> callback) {
        mApi.getProductCategory(callback);
    }

    /** -1 prices and an empty place mean no bound. */
    public void executeGetProductList(String categorySlug, int maxPrice, int minPrice, String place,
            int page, int pageSize, Callback<ProductResponse> callback) {
        // categorySlug goes out as slug, and the Api method keeps this order, with the max price
        // before the min price.
        mApi.getProductList(categorySlug, maxPrice, minPrice, place, page, pageSize, callback);
    }

    public void executeGetProductDetail(int id, Callback<ProductResponse> callback) {
        // ProductDetailActivity calls this with the id it read from preferences.
        mApi.getProductDetail(id, callback);
    }

    public void executeScanCode(String code, Callback<ScanCodeResponse> callback) {
        mApi.scanCode(code, callback);
    }

    public void executeGame(String kind, int page, int pageSize, Callback<GameResponse> callback) {
        // kind, page and pageSize become the kind, p and ps query parameters.
        mApi.game(kind, page, pageSize, callback);
    }

    public void executeGetWineCapacity(Callback<WineCapacityResponse> callback) {
        mApi.getWineCapacity(callback);
    }

    /** typeId 0 week, 1 month, 2 year. */
    public void executeGetListWineCapacity(int typeId, Callback<WineCapacityListResponse> callback) {
        // Example: typeId 1 requests /Drink/List?type=1.
        mApi.getListWineCapacity(typeId, callback);
    }

    public void executeSendWineCapacity(String date, int state, String title, String note, int baijiu,
            int beer, int redWine, Callback<IOResponseBase> callback) {
        // redWine is sent in the wine field, while baijiu and beer keep their names.
        mApi.sendWineCapacity(date, state, title, note, baijiu, beer, redWine, callback);
    }
}
