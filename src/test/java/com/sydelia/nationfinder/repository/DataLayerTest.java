package com.sydelia.nationfinder.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydelia.nationfinder.AppTestBase;
import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.api.EmigrantApi;
import com.sydelia.nationfinder.model.item.CityItem;
import com.sydelia.nationfinder.model.item.PostItem;
import com.sydelia.nationfinder.model.item.ProfileItem;
import com.sydelia.nationfinder.model.item.SuggestionItem;
import com.sydelia.nationfinder.model.requests.CreatePostRequest;
import com.sydelia.nationfinder.model.requests.MessageRequest;
import com.sydelia.nationfinder.model.responses.LoginResponse;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.DataBaseHelper;
import com.sydelia.nationfinder.utils.HelperFactory;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import io.reactivex.observers.TestObserver;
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

    private String post(String token, String text) {
        return api.createPost(token, new CreatePostRequest(text, null)).blockingGet().getId();
    }

    private static List<String> ids(List<PostItem> posts) {
        return posts.stream().map(PostItem::getId).collect(Collectors.toList());
    }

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
        long cities = db.getCityDAO().countOf();
        db.delete();
        assertEquals(0, db.getPostDAO().countOf() + db.getHidePostDAO().countOf());
        assertEquals(cities, db.getCityDAO().countOf());
        assertEquals(newer, ids(posts.getPosts(0, 1).blockingGet()).get(0));
    }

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
        AccountPrefs.setToken("expired");
        TestSubscriber<ProfileItem> profile = ProfileRepository.getInstance().profile().test();
        waitFor(() -> profile.valueCount() > 0);
        assertEquals("Halyna", profile.values().get(0).getName());
    }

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

    @Test
    public void countersShowUnreadFromServerAndChatCounterSurvivesErrors() {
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
        waitFor(() -> chat.values().get(chat.valueCount() - 1) == 0);
        api.sendMessage(me.getAccountItem().getId(), other.getId(), new MessageRequest("again")).blockingGet();
        AccountPrefs.setToken(me.getId());
        ChatNotificationsRepository.getInstance().refresh();
        waitFor(() -> chat.values().get(chat.valueCount() - 1) == 2);
    }
}
