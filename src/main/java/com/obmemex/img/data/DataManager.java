/*
 * Wraps one PixelsApis Retrofit service and forwards each call to it, returning the Flowable of
 * the raw Retrofit Response so callers still see status codes and error bodies. Most methods pass
 * their arguments straight through. A few fix the page size, sort order or featured flag, so
 * screens need only give a page number. isResponseSuccess is a separate check for JSON bodies that
 * carry an errors field.
 */
package com.obmemex.img.data;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.obmemex.img.PixelsApplication;
import com.obmemex.img.data.model.AccessToken;
import com.obmemex.img.data.model.Collection;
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

/**
 * Provide access to remote resources.
 */
public final class DataManager {
    /**
     * Built once in the constructor and shared by every call; the class holds no other state.
     */
    private PixelsApis mPixelsApis;

    public DataManager() {
        mPixelsApis = PixelsServiceFactory.makeBourbonService();
    }

    /**
     * Returns false for a JSON null or an object with an "errors" key, and true otherwise. For
     * example, {"errors":["x"]} gives false, while [] or {"id":1} gives true. The argument itself
     * must not be Java null, or the isJsonNull() call throws.
     */
    public final boolean isResponseSuccess(JsonElement response) {
        return !(response.isJsonNull() ||
                (response.isJsonObject() && response.getAsJsonObject().has("errors")));
    }

    public final Flowable<Response<Total>> total() {
        return mPixelsApis.total();
    }

    public final Flowable<Response<Month>> month() {
        return mPixelsApis.month();
    }

    /**
     * The option map becomes the token request's query parameters; PixelsApis.oauth shows where
     * that request is sent.
     */
    public final Flowable<Response<AccessToken>> oauth(@NonNull Map<String, Object> option) {
        return mPixelsApis.oauth(option);
    }

    public final Flowable<Response<Me>> profile() {
        return mPixelsApis.profile();
    }

    public final Flowable<Response<User>> userProfile(String username, int w, int h) {
        return mPixelsApis.userProfile(username, w, h);
    }

    /**
     * Sends the map as query parameters on a PUT to "me" and yields the updated Me.
     */
    public final Flowable<Response<Me>> updateProfile(@NonNull Map<String, Object> option) {
        return mPixelsApis.updateProfile(option);
    }

    public final Flowable<Response<List<Photos>>> curated(@NonNull Map<String, Object> option) {
        return mPixelsApis.curated(option);
    }

    public final Flowable<Response<List<Photos>>> photos(@NonNull Map<String, Object> option) {
        return mPixelsApis.photos(option);
    }

    /**
     * category is a primitive int, so it is always sent, while username, query and orientation are
     * left out of the URL when null; featured is fixed to true and count to DEFAULT_PER_PAGE.
     */
    public final Flowable<Response<List<Photos>>> randomPhotos(int category, String username, String query, String orientation) {
        return mPixelsApis.randomPhotos(category, true, username, query, orientation, PixelsApplication.DEFAULT_PER_PAGE);
    }

    /**
     * Always ordered by "latest", with DEFAULT_PER_PAGE items per page; userLikes below does the
     * same.
     */
    public final Flowable<Response<List<Photos>>> userPhotos(String username, int page) {
        return mPixelsApis.userPhotos(username, page, PixelsApplication.DEFAULT_PER_PAGE, "latest");
    }

    public final Flowable<Response<List<Photos>>> userLikes(String username, int page) {
        return mPixelsApis.userLikes(username, page, PixelsApplication.DEFAULT_PER_PAGE, "latest");
    }

    public final Flowable<Response<PhotoStats>> stats(@NonNull String id) {
        return mPixelsApis.stats(id);
    }

    /**
     * Unlike the user and collection-photo methods, here the caller picks per_page.
     */
    public final Flowable<Response<List<Photos>>> categoriesPhotos(int id, int page, int per_page) {
        return mPixelsApis.categoriesPhotos(id, page, per_page);
    }

    /**
     * like and unlike hit the same path, with POST and DELETE respectively.
     */
    public final Flowable<Response<LikeResult>> like(@NonNull String id) {
        return mPixelsApis.like(id);
    }

    public final Flowable<Response<LikeResult>> unlike(@NonNull String id) {
        return mPixelsApis.unlike(id);
    }

    public final Flowable<Response<PhotoDetails>> details(@NonNull String id) {
        return mPixelsApis.details(id);
    }

    public final Flowable<Response<Download>> download(@NonNull String id) {
        return mPixelsApis.download(id);
    }

    public final Flowable<Response<List<Collection>>> userCollections(String username, int page) {
        return mPixelsApis.userCollections(username, page, PixelsApplication.DEFAULT_PER_PAGE);
    }

    public final Flowable<Response<List<Collection>>> collections(int page, int per_page) {
        return mPixelsApis.collections(page, per_page);
    }

    public final Flowable<Response<List<Collection>>> curatedCollections(int page, int per_page) {
        return mPixelsApis.curatedCollections(page, per_page);
    }

    public final Flowable<Response<List<Collection>>> featuredCollections(int page, int per_page) {
        return mPixelsApis.featuredCollections(page, per_page);
    }

    public final Flowable<Response<List<Photos>>> curatedCollectionPhotos(int id, int page) {
        return mPixelsApis.curatedCollectionPhotos(id, page, PixelsApplication.DEFAULT_PER_PAGE);
    }

    public final Flowable<Response<List<Photos>>> collectionPhotos(int id, int page) {
        return mPixelsApis.collectionPhotos(id, page, PixelsApplication.DEFAULT_PER_PAGE);
    }

    /**
     * The search methods use SEARCH_PER_PAGE instead of DEFAULT_PER_PAGE and wrap their results in
     * Search.
     */
    public final Flowable<Response<Search<List<Photos>>>> searchPhotos(String query, int page) {
        return mPixelsApis.searchPhotos(query, page, PixelsApplication.SEARCH_PER_PAGE);
    }

    public final Flowable<Response<Search<List<User>>>> searchUsers(String query, int page) {
        return mPixelsApis.searchUsers(query, page, PixelsApplication.SEARCH_PER_PAGE);
    }

    public final Flowable<Response<Search<List<Collection>>>> searchCollections(String query, int page) {
        return mPixelsApis.searchCollections(query, page, PixelsApplication.SEARCH_PER_PAGE);
    }
}
