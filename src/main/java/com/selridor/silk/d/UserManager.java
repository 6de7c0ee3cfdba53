/*
 * Keeps the signed-in user's id, session and profile in one in-memory UserCache, read from a disk
 * cache when the singleton is built and written back as JSON after each change. The server's
 * profile call takes all four editable fields at once, so each single-field updater fills the
 * others from the cache, and the cache changes only after the server reports success. Login copies
 * the returned user into the cache, passes id and session to ApiManager, connects ChatManager and
 * sends a login action; logout resets the fields and sends a logout action. Other users' profiles
 * are fetched from the server, stored in LocalDatabase and announced by a local broadcast.
 */
package com.selridor.silk.d;

import android.content.Intent;
import android.text.TextUtils;

import com.selridor.silk.App;
import com.selridor.silk.provider.EntityConverter;
import com.selridor.silk.provider.database.LocalDatabase;
import com.selridor.silk.provider.database.entity.UserEntity;
import com.selridor.silk.provider.http.ErrorCodeException;
import com.selridor.silk.provider.http.ApiManager;
import com.selridor.silk.provider.http.model.UpdateUserProfileReq;
import com.selridor.silk.provider.http.model.UserEnterReq;
import com.selridor.silk.provider.http.model.UserEnterResp;
import com.selridor.silk.util.FormatUtils;
import com.selridor.silk.util.JsonUtils;
import com.selridor.silk.util.Logger;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class UserManager {
    /**
     * Built when the class initialises, so the disk read in the constructor runs on whichever
     * thread first touches UserManager.
     */
    private static final UserManager INSTANCE = new UserManager();
    private final UserCache cache;

    private UserManager() {
        UserCache temp = JsonUtils.fromJsonSafely(getDiskCache().getString("user_cache_key"), UserCache.class);
        // A null from fromJsonSafely falls back to a fresh UserCache whose id 0 and empty session
        // make isLoggedIn false.
        cache = temp == null ? new UserCache() : temp;
    }

    public synchronized static UserManager getInstance() {
        return INSTANCE;
    }

    /**
     * update user profile
     *
     * @param sex    sex
     * @param sign   sign
     * @param name   name
     * @param avatar avatar
     * @return async job
     */
    private Completable updateProfile(int sex, String sign, String name, String avatar) {
        // The request always carries sex, sign, name and avatar together; the public updaters pass
        // cached values for the fields they leave unchanged.
        final UpdateUserProfileReq req = new UpdateUserProfileReq(sex, sign, name, avatar);

        return ApiManager.getInstance().getApiService().updateUserProfile(req).flatMapCompletable(resp -> {
            // The cache is written only on success, so a failed request leaves the local profile
            // as it was.
            if (resp.isSuccess()) {
                cache.sex = sex;
                cache.name = name;
                cache.avatar = avatar;
                cache.sign = sign;
                saveCache();
                return Completable.complete();
            }

            // The server's code and error text travel in ErrorCodeException as the Completable's
            // error.
            return Completable.error(new ErrorCodeException(resp.code, resp.getError()));
        });
    }

    public static boolean isMale(int sex) {
        return sex == 1;
    }

    public static boolean isFemale(int sex) {
        // The gender dialog sends 1 for female and 2 for male.
        return sex == 1;
    }

    /**
     * fetch user by id
     *
     * @param userId user id
     * @return user profile
     */
    private Single<UserEntity> fetchUserProfile(final long userId) {
        return ApiManager.getInstance().getApiService().getUserInfo(userId).map(data -> {
            // A success reply with null data also falls through to the exception below.
            if (data.isSuccess() && data.data != null) {
                final UserEntity user = EntityConverter.toUserEntity(data.data);
                // insertOrReplace overwrites an earlier row for the same user, so the database
                // keeps the latest copy.
                LocalDatabase.getInstance().insertUser(user);
                //send broadcast
                Intent intent = new Intent("action_avatar_update");
                // The user id becomes the category, e.g. id 42 gives "42", so receivers can match
                // updates for one user.
                intent.addCategory(String.valueOf(userId));
                App.sendLocalBroadcast(intent);
                return user;
            }
            throw new ErrorCodeException(data.code, data.getError());
        });
    }

    private DiskCache getDiskCache() {
        return DiskCache.getInstance(App.getInstance());
    }

    /**
     * save cache
     */
    private void saveCache() {
        // Writes on an io thread and returns at once; callers go on without waiting for the write
        // to finish.
        Completable.create(emitter -> {
            getDiskCache().putString("user_cache_key", JsonUtils.toJson(cache));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * update name
     *
     * @param name name
     * @return async job
     */
    public Completable updateName(final String name) {
        // E.g. updateName("Ann") sends the cached sex, sign and avatar with the new name.
        return updateProfile(cache.sex, cache.sign, name, cache.avatar);
    }

    /**
     * name
     *
     * @return name
     */
    public String getName() {
        return cache.name;
    }

    /**
     * update user avatar
     *
     * @param avatarUrl avatar
     * @return async job
     */
    public Completable updateAvatar(String avatarUrl) {
        return updateProfile(cache.sex, cache.sign, cache.name, avatarUrl);
    }

    /**
     * avatar
     *
     * @return avatarUrl
     */
    public String getAvatar() {
        return cache.avatar;
    }

    /**
     * is male user
     *
     * @return true if male user
     */
    public boolean isMaleUser() {
        return isMale(cache.sex);
    }

    public boolean isFemaleUser() {
        return isFemale(cache.sex);
    }

    /**
     * update user's sign
     *
     * @param sign sign
     * @return async job
     */
    public Completable updateSign(String sign) {
        return updateProfile(cache.sex, sign, cache.name, cache.avatar);
    }

    /**
     * update sex
     *
     * @param sex sex
     * @return async job
     */
    public Completable updateSex(int sex) {
        return updateProfile(sex, cache.sign, cache.name, cache.avatar);
    }

    /**
     * login with verify code, for the result check {@link #isLoggedIn()}
     *
     * @param phone      login phone
     * @param verifyCode verify code
     * @return async job
     */
    public Completable login(final String phone, final String verifyCode) {
        // The request pairs the verify code with a random quote as sign, a random name built from
        // the phone, and the phone with "86" in front, e.g. "1234" becomes "861234".
        final UserEnterReq req = new UserEnterReq(1, FormatUtils.randomQuote()
                , FormatUtils.randomNameWithSuffix(phone), verifyCode, "86" + phone);
        // Completion or error reaches subscribers on the Android main thread because of the
        // observeOn at the end of this chain.
        return ApiManager.getInstance().getApiService().enterUser(req).flatMapCompletable(resp -> {
            if (resp.isSuccess()) {
                final UserEnterResp user = resp.data;
                cache.id = user.id;
                cache.session = user.session;
                cache.phone = user.phone;
                cache.avatar = user.avatar;
                cache.name = user.name;
                cache.sex = user.sex;
                cache.sign = user.sign;
                saveCache();

                // Comes after the cache fields are set, since getUserId and getSession read them;
                // ChatManager connects only once ApiManager holds the new id and session.
                ApiManager.getInstance().setSession(getUserId(), getSession());
                ChatManager.getInstance().connect();
                App.sendLocalAction("action_user_login");
                return Completable.complete();
            }
            return Completable.error(new ErrorCodeException(resp));
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * @return user id
     */
    public long getUserId() {
        return cache.id;
    }

    /**
     * is valid login user
     *
     * @return true when is valid login user
     * @see #getUserId()
     */
    public boolean isLoggedIn() {
        // Needs both a non-zero id and a non-empty session; the default cache and the state after
        // logout fail both.
        return getUserId() != 0L && !TextUtils.isEmpty(getSession());
    }

    public String getSession() {
        return cache.session;
    }

    public String getPhone() {
        return cache.phone;
    }

    /**
     * clean user cache
     */
    public void logout() {
        cache.id = 0L;
        cache.session = "";
        cache.avatar = "";
        cache.name = "";
        cache.phone = "";
        cache.sex = 0;
        cache.sign = "";
        saveCache();
        // Hands ApiManager the cleared id 0 and empty session.
        ApiManager.getInstance().setSession(getUserId(), getSession());
        App.sendLocalAction("action_user_logout");
    }


    public String getSign() {
        return cache.sign;
    }

    /**
     * get user from the local database, requesting it from the server when missing
     *
     * @param userId user id
     * @return userEntity
     */
    public UserEntity getCachedUser(long userId) {
        final UserEntity user = LocalDatabase.getInstance().getUserEntity(userId);

        if (user == null) {
            // no cache found, trigger a new query
            UserEntity userEntity = new UserEntity();
            userEntity.setId(userId);

            fetchUserProfile(userId).subscribe(data -> {
                Logger.logError("request user profile ,userId = %s, data =%s", userId, data);
            }, e -> {
                Logger.logDebug("fail to request user profile ,userId = %s, error =%s", userId, e);
            });

            return userEntity;
        }
        return user;
    }

    public Single<UserEntity> getUserProfile(long userId) {
        // Any error from the fetch becomes a fallback value: the stored row if present, otherwise
        // a user with only its id set.
        return fetchUserProfile(userId).onErrorReturn(e -> {
            Logger.logError("fail to fetch user profile ,error = %s", e);
            UserEntity temp = LocalDatabase.getInstance().getUserEntity(userId);
            if (temp == null) {
                temp = new UserEntity();
                temp.setId(userId);
            }
            return temp;
        });
    }

    /**
     * Stored as JSON under "user_cache_key"; these defaults are the logged-out state.
     */
    private static class UserCache {
        long id = 0L;
        String name = "";
        int sex = 0;
        String avatar = "";
        String sign = "";
        long lastSyncTime = 0;
        long lastRequestTime = 0;
        int role = 0;
        int level = 0;

        String session = "";
        String phone = "";
    }
}
