/*
 * Checks the repositories and the OrmLite helper against the API object that EmigrantApplication
 * hands out. Each test first builds data straight through that API (accounts, posts, likes,
 * messages) and signs in through the base class. It then compares what a repository emits with
 * what the database tables and AccountPrefs hold. Repositories come from getInstance(), so they
 * share the database and the token in AccountPrefs. Tests that swap the IO scheduler hook, the
 * static API field or the default time zone set it back within the same test; the token is left as
 * changed.
 */
package com.sydelia.nationfinder.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydelia.nationfinder.AppTestBase;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.api.EmigrantApi;
import com.sydelia.nationfinder.model.item.CityItem;
import com.sydelia.nationfinder.model.item.LanguageItem;
import com.sydelia.nationfinder.model.item.PostItem;
import com.sydelia.nationfinder.model.item.ProfileItem;
import com.sydelia.nationfinder.model.item.SuggestionItem;
import com.sydelia.nationfinder.model.requests.CreatePostRequest;
import com.sydelia.nationfinder.model.requests.MessageRequest;
import com.sydelia.nationfinder.model.responses.LoginResponse;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.DataBaseHelper;
import com.sydelia.nationfinder.utils.GsonTimeAdapter;
import com.sydelia.nationfinder.utils.HelperFactory;
import com.sydelia.nationfinder.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.reactivex.subscribers.TestSubscriber;

/** The data layer's own rules: OrmLite tables and queries, the repositories' caching against the server stand-in. */
public class DataLayerTest extends AppTestBase {

    private EmigrantApi api;
    private DataBaseHelper db;

    @Before
    public void setUp() {
        api = EmigrantApplication.getEmigrantApi();
        db = HelperFactory.getHelper();
    }

    /**
     * Blocks until the server answers and returns the new post's id. The first argument goes in as
     * the token; callers pass a LoginResponse's getId(), the same value later stored with
     * AccountPrefs.setToken.
     */
    private String post(String token, String text) {
        return api.createPost(token, new CreatePostRequest(text, null)).blockingGet().getId();
    }

    private static List<String> ids(List<PostItem> posts) {
        return posts.stream().map(PostItem::getId).collect(Collectors.toList());
    }

    /**
     * Hiding is remembered only on the phone. The hidden post leaves the posts table and is
     * skipped on page 0, but once db.delete() empties the post and hidden-post tables it comes
     * first again.
     */
    @Test
    public void hiddenPostIsRemovedFromCacheAndLaterPagesUntilSignOutWipe() throws Exception {
        String author = otherAccount("Petro").getId();
        String older = post(author, "older"), newer = post(author, "newer");
        signIn("Iryna");
        PostsRepository posts = PostsRepository.getInstance();
        assertEquals(newer, ids(posts.getPosts(0, 1).blockingGet()).get(0));
        posts.hidePost(newer).blockingAwait();
        assertNull(db.getPostDAO().queryForId(newer));
        assertEquals(older, ids(posts.getPosts(0, 1).blockingGet()).get(0));
        // db.delete() must clear posts and hidden posts yet keep the seeded cities, so the city
        // count is taken beforehand.
        long cities = db.getCityDAO().countOf();
        db.delete();
        assertEquals(0, db.getPostDAO().countOf() + db.getHidePostDAO().countOf());
        assertEquals(cities, db.getCityDAO().countOf());
        assertEquals(newer, ids(posts.getPosts(0, 1).blockingGet()).get(0));
    }

    /**
     * Fetching page 0 caches the post. Removing it on the server afterwards proves getPostById
     * answers from the cache, while a post created later and never cached must come from the
     * server.
     */
    @Test
    public void postByIdReadsCacheFirstAndServerForUncachedIds() throws Exception {
        String author = otherAccount("Ostap").getId();
        String cached = post(author, "cached");
        signIn(null);
        PostsRepository posts = PostsRepository.getInstance();
        posts.getPosts(0, 1).blockingGet();
        api.removePost(cached, author).blockingAwait();
        assertEquals("cached", posts.getPostById(cached).blockingGet().getText());
        String fresh = post(author, "fresh");
        assertEquals("fresh", posts.getPostById(fresh).blockingGet().getText());
    }

    /**
     * The first wait holds until seeding has written the kyiv row, so the searches see the full
     * table. "ermany" matches the middle of names, and a null query returns every row, so its size
     * equals the table count.
     */
    @Test
    public void citySearchMatchesPartOfSeededNames() throws Exception {
        waitFor(() -> {
            try {
                return db.getCityDAO().queryForId("kyiv") != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        TestObserver<List<CityItem>> germany = CityRepository.getInstance().searchCities("ermany").test();
        TestObserver<List<CityItem>> all = CityRepository.getInstance().searchCities(null).test();
        waitFor(() -> germany.valueCount() + all.valueCount() == 2);
        assertEquals("[berlin, munich]", germany.values().get(0).stream().map(CityItem::getId).sorted().collect(Collectors.toList()).toString());
        assertEquals(db.getCityDAO().countOf(), all.values().get(0).size());
        // With the IO scheduler swapped for a TestScheduler, the seeding that start() schedules
        // waits for triggerActions(). The hook is cleared at once so later calls such as getById
        // use the normal scheduler.
        db.getCityDAO().deleteBuilder().delete();
        TestScheduler seeding = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> seeding);
        CityRepository.getInstance().start();
        RxJavaPlugins.setIoSchedulerHandler(null);
        // getById subscribes while the table is empty, and the sleep and looper idle let it look
        // before seeding runs. The final wait shows it still emits kyiv once the rows arrive.
        TestObserver<CityItem> kyiv = CityRepository.getInstance().getById("kyiv").test();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        seeding.triggerActions();
        waitFor(() -> kyiv.valueCount() == 1);
        assertEquals("kyiv", kyiv.values().get(0).getId());
    }

    @Test
    public void loginIsStoredAndProfileFallsBackToStoredRowWhenServerFails() throws Exception {
        LoginResponse login = signIn("Halyna");
        String id = login.getAccountItem().getId();
        assertEquals("Halyna", api.getProfileByAccountId("me", AccountPrefs.getToken()).blockingGet().getName());
        assertEquals(id, AccountPrefs.getId());
        assertEquals(login.getAccountItem().getEmail(), AccountPrefs.getEmail());
        assertEquals("Halyna", AccountPrefs.getName());
        assertEquals("Halyna", db.getAccountDAO().queryForId(id).getProfile().getName());
        dropSingletons();
        TestObserver<ProfileItem> fresh = ProfileRepository.getInstance().updateProfileFromServer().test();
        waitFor(() -> fresh.valueCount() > 0);
        assertEquals("Halyna", fresh.values().get(0).getName());
        dropSingletons();
        // With an unknown token the server call fails, yet profile() emits the stored row's name.
        AccountPrefs.setToken("expired");
        TestSubscriber<ProfileItem> profile = ProfileRepository.getInstance().profile().test();
        waitFor(() -> profile.valueCount() > 0);
        assertEquals("Halyna", profile.values().get(0).getName());
    }

    /**
     * A page size of 1000 is large enough for the other account to appear. With an unknown token
     * the call must succeed with an empty list, since blockingGet would throw on an error.
     */
    @Test
    public void friendSuggestionsAreStoredAndServerErrorsGiveEmptyList() throws Exception {
        String other = otherAccount("Bohdan").getAccountItem().getId();
        signIn("Marta");
        List<SuggestionItem> found = SuggestionsRepository.getInstance().getFriendsSuggestion(0, 1000).blockingGet();
        assertTrue(found.stream().anyMatch(s -> s.getAccount().getId().equals(other)));
        assertEquals("Bohdan", db.getAccountDAO().queryForId(other).getProfile().getName());
        AccountPrefs.setToken("expired");
        assertEquals(0, SuggestionsRepository.getInstance().getFriendsSuggestion(0, 1000).blockingGet().size());
    }

    /**
     * One like on this account's post and one message make each counter 1. An unknown token brings
     * both to 0 without ending the streams. A second message and an appreciate then give 1 + 1 = 2
     * once the real token is back, so the first events still count as unread.
     */
    @Test
    public void countersShowUnreadFromServerAndSurviveErrors() {
        LoginResponse me = signIn("Roman");
        LoginResponse other = otherAccount("Sofia");
        String mine = post(me.getId(), "mine");
        api.postOperation(mine, "like", other.getId()).blockingAwait();
        api.sendMessage(me.getAccountItem().getId(), other.getId(), new MessageRequest("hi")).blockingGet();
        TestObserver<Integer> notes = NotificationsRepository.getInstance().count().test();
        TestObserver<Integer> chat = ChatNotificationsRepository.getInstance().count().test();
        waitFor(() -> notes.values().contains(1) && chat.values().contains(1));
        AccountPrefs.setToken("expired");
        ChatNotificationsRepository.getInstance().refresh();
        NotificationsRepository.getInstance().refresh();
        waitFor(() -> chat.values().get(chat.valueCount() - 1) == 0 && notes.values().get(notes.valueCount() - 1) == 0);
        api.sendMessage(me.getAccountItem().getId(), other.getId(), new MessageRequest("again")).blockingGet();
        api.postOperation(mine, "appreciate", other.getId()).blockingAwait();
        AccountPrefs.setToken(me.getId());
        ChatNotificationsRepository.getInstance().refresh();
        NotificationsRepository.getInstance().refresh();
        waitFor(() -> chat.values().get(chat.valueCount() - 1) == 2 && notes.values().get(notes.valueCount() - 1) == 2);
    }

    /**
     * The post is never fetched, so commenting and liking must work for a post missing from the
     * cache. The like's result already counts the earlier comment, and the liked post is written
     * to the posts table.
     */
    @Test
    public void uncachedPostsAndProfilesAndProfileWithoutBirthReachTheCaller() throws Exception {
        LoginResponse author = otherAccount("Yurii");
        String id = post(author.getId(), "uncached");
        signIn(null);
        PostsRepository posts = PostsRepository.getInstance();
        assertEquals("Nice", posts.createComment(id, "Nice").blockingGet().getText());
        PostItem liked = posts.likePost(id).blockingGet();
        assertTrue(liked.isLiked());
        assertEquals(1, liked.getLikes__count());
        assertEquals(1, liked.getComments__count());
        assertEquals(1, db.getPostDAO().queryForId(id).getLikes__count());
        ProfileRepository profiles = ProfileRepository.getInstance();
        assertEquals("Yurii", profiles.profileByAccountId(author.getAccountItem().getId()).blockingLast().getName());
        // Most arguments are null. The new name must come back and also replace the one in
        // AccountPrefs.
        assertEquals("Dara", profiles.updateMainInformation("Dara", "female", null, null, null, null, null, null).blockingGet().getName());
        assertEquals("Dara", AccountPrefs.getName());
    }

    /**
     * Emptying the languages table forces a download. The private static field is replaced by
     * reflection so the download fails, and the repository must still emit. After the real client
     * is back, a new call must load as many items as the server returns rather than keep the
     * failed result.
     */
    @Test
    public void languagesLoadAgainAfterAFailedDownload() throws Exception {
        db.getLanguagesDAO().deleteBuilder().delete();
        Field emigrantApi = EmigrantApplication.class.getDeclaredField("emigrantApi");
        emigrantApi.setAccessible(true);
        // the network is down: nothing listens on port 1
        emigrantApi.set(null, EmigrantApplication.createApi("http://127.0.0.1:1/", EmigrantApi.class));
        TestSubscriber<List<LanguageItem>> failed = LanguagesRepository.getInstance().languages().test();
        waitFor(() -> failed.valueCount() > 0);
        emigrantApi.set(null, api);
        TestSubscriber<List<LanguageItem>> loaded = LanguagesRepository.getInstance().languages().test();
        waitFor(() -> loaded.valueCount() > 0);
        assertEquals(api.getLanguages(null).blockingGet().size(), loaded.values().get(0).size());
    }

    /**
     * Tokyo's offset from UTC is not zero, so formatting in the default zone would not match the
     * expected text ending in Z. GsonTimeAdapter must give the same text, and parsing it back must
     * give the same instant, milliseconds included.
     */
    @Test
    public void datesAreWrittenInUtcInAnyZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            Date date = new Date(1556704800000L);
            assertEquals("2019-05-01T10:00:00.000Z", TimeUtils.timeToRFC3339(date));
            assertEquals(new GsonTimeAdapter().serialize(date, Date.class, null).getAsString(), TimeUtils.timeToRFC3339(date));
            assertEquals(date, TimeUtils.timeFromRFC3339(TimeUtils.timeToRFC3339(date)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
