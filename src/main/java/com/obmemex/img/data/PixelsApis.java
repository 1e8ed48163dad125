/*
 * Declares the Unsplash REST endpoints as a Retrofit interface, which Retrofit turns into HTTP
 * calls at runtime. Every method returns an RxJava Flowable. Most wrap the body in Response, so a
 * non-2xx reply still arrives through onNext with its status and error body, while the add, remove
 * and delete collection methods emit the body type directly. Paths are relative to the Retrofit
 * base URL: @Path values are substituted into the path and @Query values are appended to the query
 * string.
 */
package com.obmemex.img.data;

import com.obmemex.img.data.model.AccessToken;
import com.obmemex.img.data.model.ChangeCollectionPhotoResult;
import com.obmemex.img.data.model.Collection;
import com.obmemex.img.data.model.DeleteCollectionResult;
import com.obmemex.img.data.model.Download;
import com.obmemex.img.data.model.LikeResult;
import com.obmemex.img.data.model.Me;
import com.obmemex.img.data.model.Month;
import com.obmemex.img.data.model.PhotoDetails;
import com.obmemex.img.data.model.PhotoStats;
import com.obmemex.img.data.model.Photos;
import com.obmemex.img.data.model.Search;
import com.obmemex.img.data.model.Total;
import com.obmemex.img.data.model.User;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit service
 */

public interface PixelsApis {

    /**
     * The absolute URL overrides the base URL, so the token request goes to the OAuth host rather
     * than the API path. The map's entries become query parameters, and Retrofit rejects a null
     * key or value in it.
     */
    @POST("https://unsplash.com/oauth/token")
    Flowable<Response<AccessToken>> oauth(@QueryMap Map<String, Object> option);

    @GET("me")
    Flowable<Response<Me>> profile();

    /**
     * Profile changes travel as query parameters on the PUT, not in a request body.
     */
    @PUT("me")
    Flowable<Response<Me>> updateProfile(@QueryMap Map<String, Object> option);

    /**
     * w and h are primitive ints, so both are always sent, even when they are 0.
     */
    @GET("users/{username}")
    Flowable<Response<User>> userProfile(@Path("username") String username, @Query("w") int w, @Query("h") int h);

    @GET("users/{username}/photos")
    Flowable<Response<List<Photos>>> userPhotos(@Path("username") String username, @Query("page") int page,
                                                @Query("per_page") int per_page, @Query("order_by") String order_by);

    @GET("users/{username}/likes")
    Flowable<Response<List<Photos>>> userLikes(@Path("username") String username, @Query("page") int page,
                                               @Query("per_page") int per_page, @Query("order_by") String order_by);

    @GET("stats/total")
    Flowable<Response<Total>> total();

    @GET("stats/month")
    Flowable<Response<Month>> month();

    @GET("photos/curated")
    Flowable<Response<List<Photos>>> curated(@QueryMap Map<String, Object> option);

    @GET("photos")
    Flowable<Response<List<Photos>>> photos(@QueryMap Map<String, Object> option);

    /**
     * The object types let a caller pass null, and Retrofit then omits that parameter; count is a
     * primitive and is always present.
     */
    @GET("photos/random")
    Flowable<Response<List<Photos>>> randomPhotos(@Query("category") Integer category, @Query("featured") Boolean featured,
                                                  @Query("username") String username, @Query("query") String query,
                                                  @Query("orientation") String orientation, @Query("count") int count);

    @GET("photos/{id}/stats")
    Flowable<Response<PhotoStats>> stats(@Path("id") String id);

    @GET("photos/{id}")
    Flowable<Response<PhotoDetails>> details(@Path("id") String id);

    /**
     * like and unlike share one path and differ only in the HTTP method: POST adds the like and
     * DELETE removes it.
     */
    @POST("photos/{id}/like")
    Flowable<Response<LikeResult>> like(@Path("id") String id);

    @DELETE("photos/{id}/like")
    Flowable<Response<LikeResult>> unlike(@Path("id") String id);

    @GET("photos/{id}/download")
    Flowable<Response<Download>> download(@Path("id") String id);

    @GET("users/{username}/collections")
    Flowable<Response<List<Collection>>> userCollections(@Path("username") String username,
                                                         @Query("page") int page, @Query("per_page") int per_page);

    @GET("collections")
    Flowable<Response<List<Collection>>> collections(@Query("page") int page, @Query("per_page") int per_page);

    @GET("collections/curated")
    Flowable<Response<List<Collection>>> curatedCollections(@Query("page") int page, @Query("per_page") int per_page);

    @GET("collections/featured")
    Flowable<Response<List<Collection>>> featuredCollections(@Query("page") int page, @Query("per_page") int per_page);

    @GET("collections/curated/{id}/photos")
    Flowable<Response<List<Photos>>> curatedCollectionPhotos(@Path("id") int id, @Query("page") int page, @Query("per_page") int per_page);

    @GET("collections/{id}/photos")
    Flowable<Response<List<Photos>>> collectionPhotos(@Path("id") int id, @Query("page") int page, @Query("per_page") int per_page);

    @GET("categories/{id}/photos")
    Flowable<Response<List<Photos>>> categoriesPhotos(@Path("id") int id, @Query("page") int page, @Query("per_page") int per_page);

    /**
     * The search methods return a Search wrapper around the list, unlike the plain List returned
     * by the photo, collection and category endpoints.
     */
    @GET("search/photos")
    Flowable<Response<Search<List<Photos>>>> searchPhotos(@Query("query") String query, @Query("page") int page, @Query("per_page") int per_page);

    @GET("search/users")
    Flowable<Response<Search<List<User>>>> searchUsers(@Query("query") String query, @Query("page") int page, @Query("per_page") int per_page);

    /**
     * With three arguments the description is sent too, while the two-argument overload below
     * sends only title and private; priv goes out as "true" or "false".
     */
    @POST("collections")
    Flowable<Response<Collection>> createCollection(@Query("title") String title, @Query("description") String description,
                                                    @Query("private") boolean priv/* private */);

    @POST("collections")
    Flowable<Response<Collection>> createCollection(@Query("title") String title, @Query("private") boolean priv);

    @GET("search/collections")
    Flowable<Response<Search<List<Collection>>>> searchCollections(@Query("query") String query, @Query("page") int page, @Query("per_page") int per_page);

    /**
     * title and description are omitted when null, while priv is always sent.
     */
    @PUT("collections/{id}")
    Flowable<Response<Collection>> updateCollection(@Path("id") int id, @Query("title") String title, @Query("description") String description,
                                                    @Query("private") boolean priv/* private */);

    /**
     * Returns the body type without Response, so a non-2xx reply surfaces through onError as an
     * HttpException instead of through onNext.
     */
    @POST("collections/{collection_id}/add")
    Flowable<ChangeCollectionPhotoResult> addPhotoToCollection(@Path("collection_id") int collection_id, @Query("photo_id") String photo_id);

    @DELETE("collections/{collection_id}/remove")
    Flowable<ChangeCollectionPhotoResult> deletePhotoFromCollection(@Path("collection_id") int collection_id, @Query("photo_id") String photo_id);

    /**
     * Like the add and remove methods, this yields the parsed body only, with no access to the
     * status or headers.
     */
    @DELETE("collections/{id}")
    Flowable<DeleteCollectionResult> deleteCollection(@Path("id") int id);

}
