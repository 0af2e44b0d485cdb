package com.mivenix.farosh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.LocalHosts;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.libs.CurrentUser;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.preferences.StringPreference;
import com.mivenix.farosh.models.RecordSection;
import com.mivenix.farosh.models.TransferMessage;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.services.database.FaroshDatabase;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start graph as FaroshApplication builds it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartGraphTest {
  private Backend backend;
  private FaroshApplication app;
  private Environment env;

  @Before
  public void setUp() throws Exception {
    backend = LocalHosts.startBackend();
    app = (FaroshApplication) RuntimeEnvironment.getApplication();
    env = app.component().environment();
  }

  @After
  public void tearDown() {
    backend.close();
  }

  /**
   * Builds a second CurrentUser over the same preference keys, so assertions read what login and
   * logout persisted rather than the in-memory session.
   */
  private CurrentUserType storedUser() {
    return new CurrentUser(new StringPreference(env.sharedPreferences(), "access_token"),
        new StringPreference(env.sharedPreferences(), "refresh_token"), env.gson(),
        new StringPreference(env.sharedPreferences(), "user"));
  }

  private static User user(long id) {
    final User user = new User();
    user.setUserId(id);
    return user;
  }

  @Test
  public void sessionIsStoredAndLogoutEndsIt() {
    // The environment's current user is the very instance the application holds, so a login
    // through either is seen by both.
    assertSame(env.currentUser(), app.currentUser);
    env.currentUser().login(user(7), "access", "refresh");
    assertEquals(7, storedUser().getUser().getUserId());
    assertEquals("refresh", storedUser().getRefreshToken());

    // A cookie is planted for the backend's URL so the test can check that logout empties the
    // cookie store as well.
    env.cookieManager().getCookieStore().add(URI.create(backend.url()), new HttpCookie("s", "1"));
    env.logout().execute();
    assertNull(storedUser().getUser());
    assertNull(storedUser().getAccessToken());
    assertTrue(env.cookieManager().getCookieStore().getCookies().isEmpty());
  }

  @Test
  public void databaseOpensAndKeepsRows() {
    final FaroshDatabase db = env.faroshDatabase();
    final RecordSection section = new RecordSection();
    section.setSectionId(3);
    section.setSectionName("Work");
    section.setCreateTime("1700000000000");
    // Writes and the loadAllNoFlow reads run on the io scheduler while the test blocks for each
    // result.
    db.recordSectionDao().insertAll(section).subscribeOn(Schedulers.io()).blockingGet();
    final List<RecordSection> sections = db.recordSectionDao().getAll().blockingFirst();
    assertEquals("Work", sections.get(0).getSectionName());
    assertEquals("1700000000000", sections.get(0).getCreateTime());

    final TransferMessage message = new TransferMessage();
    message.setSessionId(9);
    message.setSource("你好");
    message.setResult("hello");
    db.TransferMessageDao().insertTransferMessage(message).subscribeOn(Schedulers.io()).blockingGet();
    final List<TransferMessage> kept = Observable.fromCallable(() -> db.TransferMessageDao().loadAllNoFlow(9))
        .subscribeOn(Schedulers.io()).blockingFirst();
    assertEquals("hello", kept.get(0).getResult());
    // Deleting by session id 9 must leave no rows for that session.
    db.TransferMessageDao().deleteTransferMessage(9).subscribeOn(Schedulers.io()).blockingGet();
    assertTrue(Observable.fromCallable(() -> db.TransferMessageDao().loadAllNoFlow(9))
        .subscribeOn(Schedulers.io()).blockingFirst().isEmpty());
  }

  @Test
  public void restCallsReachTheStandInWithTheToken() {
    final Store.User owner = backend.store.addUser("13800000001", "secret1", "Ann");
    backend.store.addSection(owner, "Meetings");
    final String token = backend.store.issueAccessToken(owner);
    env.currentUser().login(user(owner.userId), token, backend.store.issueRefreshToken(owner));

    final List<RecordSection> sections = env.apiClient().fetchRecordSection().blockingFirst();
    assertEquals("Meetings", sections.get(0).getSectionName());
    assertEquals(token, backend.received("GET", "business/record/section").get(0).header("AIMT-TOKEN"));
  }

  @Test
  public void expiredAccessTokenIsRenewedOnceAndSaved() {
    final Store.User owner = backend.store.addUser("13800000002", "secret1", "Bo");
    // The access token is one the store never issued, while the refresh token is valid.
    env.currentUser().login(user(owner.userId), "stale", backend.store.issueRefreshToken(owner));

    // The first request is refused, the client renews with the refresh token, saves the new access
    // token and retries, so the backend sees exactly two requests and the new token maps to the
    // same user.
    assertEquals(owner.userId, env.apiClient().fetchUserInfo().blockingFirst().getUserId());
    final String renewed = env.currentUser().getAccessToken();
    assertNotEquals("stale", renewed);
    assertEquals(owner.userId, backend.store.userOfAccessToken(renewed).userId);
    assertEquals(2, backend.received("GET", "business/user/info/get").size());
  }

  @Test
  public void endedSessionLogsTheUserOut() {
    // Neither token is known to the store, so renewal fails; blockingFirst rethrows as a
    // RuntimeException, by which point the stored user must already be cleared.
    env.currentUser().login(user(5), "stale", "unknown");
    try {
      env.apiClient().fetchUserInfo().blockingFirst();
      fail("an ended session must not give a user");
    } catch (RuntimeException expected) {
      assertNull(storedUser().getUser());
    }
  }
}
