/*
 * Hosts the signed-in home screen, made of a navigation drawer with an account header and a bottom
 * row of four tabs that swap the feed, search, chat-list and earn-money fragments into one
 * container. onCreate sends the user to login or name entry when the stored account is missing or
 * incomplete. It also counts launches to decide when to show a sharing prompt, shows the feed, and
 * opens a chat directly when started with message extras. While resumed, the screen keeps a live
 * unread-chat badge, refreshes the time offset and listens for upload-finished broadcasts, and
 * onPause tears all of these down.
 */
package com.sydelia.nationfinder.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.chat.ChatActivity;
import com.sydelia.nationfinder.chat.list.DialogsFragment;
import com.sydelia.nationfinder.follows.FollowsActivity;
import com.sydelia.nationfinder.friends.MyFriendsActivity;
import com.sydelia.nationfinder.instruction.InstructionsActivity;
import com.sydelia.nationfinder.landing.name.NameLandingActivity;
import com.sydelia.nationfinder.login.LandingActivity;
import com.sydelia.nationfinder.model.item.AccountItem;
import com.sydelia.nationfinder.model.item.ChatItem;
import com.sydelia.nationfinder.model.item.NotificationMessageItem;
import com.sydelia.nationfinder.money.EarnMoneyPlaceholderFragment;
import com.sydelia.nationfinder.posts.feed.FeedFragment;
import com.sydelia.nationfinder.profile.ProfileViewActivity;
import com.sydelia.nationfinder.repository.ChatNotificationsRepository;
import com.sydelia.nationfinder.repository.ProfileRepository;
import com.sydelia.nationfinder.search.result.SearchResultFragment;
import com.sydelia.nationfinder.settings.SettingsActivity;
import com.sydelia.nationfinder.sharing.ContactsExportActivity;
import com.sydelia.nationfinder.sharing.FacebookSharingActivity;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.GlideApp;
import com.sydelia.nationfinder.utils.GlideOptions;
import com.sydelia.nationfinder.utils.InputUtils;
import com.sydelia.nationfinder.utils.SharedPrefer;
import com.sydelia.nationfinder.utils.TimeUtils;
import com.sydelia.nationfinder.utils.view.ViewWithNotification;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class SearchMainActivity extends BaseActivity {
    private DrawerLayout drawer_layout;
    private NavigationView nvView;
    private final String TAG = "MainActivity";
    private Disposable disposable = Disposables.empty();
    /**
     * Replaced on every resume and disposed on pause, so at most one unread-count subscription is
     * active at a time.
     */
    private Disposable messagesDisposable = Disposables.empty();
    private Disposable timeDisposable = Disposables.empty();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        drawer_layout = findViewById(R.id.drawer_layout);
        nvView = findViewById(R.id.nvView);
        // initMenu must run before showFeed so the feed tab is already dimmed as selected when the
        // feed fragment appears.
        initMenu();
        initDefaultToolbar();
        initMenuClickListener();
        // initAuth may start another screen and finish this one, but the rest of onCreate still
        // runs, so the feed and subscriptions are set up even then.
        initAuth();
        checkShare();
        showFeed();
        // Each profile emission rebuilds the drawer header from AccountPrefs, and the subscription
        // stays active until onDestroy.
        disposable = ProfileRepository.getInstance().profile()
                                      .subscribeOn(Schedulers.io())
                                      .observeOn(AndroidSchedulers.mainThread())
                                      .subscribe(profile -> {
                                          updateMainMenu();
                                      });

        if (getIntent().getExtras() != null) {
            String type = getIntent().getExtras().getString("type");
            // A "message" launch carries a JSON payload whose "account" field is turned into an
            // AccountItem; the chat opens only if that account has both an id and a profile.
            if (type != null && type.equals("message")) {
                Gson gson = new Gson();
                JsonObject element = gson.fromJson(getIntent().getExtras().getString("payload"),
                        JsonObject.class);
                AccountItem account = gson.fromJson(element.get("account"), AccountItem.class);
                if (account.getProfile() != null && account.getId() != null) {
                    ChatActivity.startMe(this, account.getId(), account.getProfile());
                }
            }
        }
        // A launch with a serialized NotificationMessageItem opens ChatActivity with a ChatItem
        // built from the sender's id and profile under the CHAT_EXTRA key.
        if (getIntent().getExtras() != null &&
            getIntent().getExtras().getSerializable("MESSAGE_CONTENT") != null) {
            NotificationMessageItem messageItem = (NotificationMessageItem) getIntent().getExtras()
                    .getSerializable("MESSAGE_CONTENT");
            Intent intent = new Intent(this, ChatActivity.class);
            Bundle extras = new Bundle();
            ChatItem item = new ChatItem();
            item.set_id(messageItem.getAccountItem().getId());
            item.setProfileItem(messageItem.getAccountItem().getProfile());
            extras.putSerializable("com.sydelia.nationfinder.chat.CHAT_EXTRA", item);
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    /**
     * Runs only for users with a token and a completed profile, and counts this launch first: a
     * stored count of 4 becomes 5 before the checks.
     */
    private void checkShare() {
        if (AccountPrefs.getToken() != null && AccountPrefs.isFilledProfile()) {
            int runningCount = SharedPrefer.getRunningCount();
            boolean isInviteSms = SharedPrefer.isInvitedSMS();
            SharedPrefer.setRunningCount(++runningCount);
            // SMS-invited users get the contacts export at counts 5, 15 and 35. Otherwise the
            // Facebook prompt shows at count 3 and every multiple of 15. For an invited user,
            // count 15 shows contacts export because the first branch wins, while count 30 shows
            // the Facebook prompt.
            if (isInviteSms && (runningCount == 5 || runningCount == 15 || runningCount == 35)) {
                startActivity(new Intent(this, ContactsExportActivity.class));
            } else if (runningCount == 3 || runningCount % 15 == 0) {
                startActivity(new Intent(this, FacebookSharingActivity.class));
            }
        }
    }

    /**
     * Without a stored account id the user goes to the landing screen, and with an incomplete
     * profile to name entry; in both cases this activity finishes.
     */
    private void initAuth() {
        if (AccountPrefs.getId() == null) {
            startActivity(new Intent(this, LandingActivity.class));
            finish();
        } else if (!AccountPrefs.isFilledProfile()) {
            NameLandingActivity.startMe(this);
            finish();
        } else {
            updateMainMenu();
            if (SharedPrefer.isFirstStart()) {
                // The flag is cleared before the instructions open, so they appear only on the
                // first qualifying start.
                SharedPrefer.setFirstStart(false);
                InstructionsActivity.startEnter(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Disposes the previous subscription before resubscribing so that repeated resumes do not
        // stack listeners updating the chat badge.
        messagesDisposable.dispose();
        messagesDisposable = ChatNotificationsRepository.getInstance()
                                                        .count()
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(count -> {
                                                            ((ViewWithNotification) findViewById(R.id.menu_chat)).setCount(
                                                                    count);
                                                        });


        timeDisposable.dispose();
        timeDisposable = TimeUtils.updateTimeOffset();
        // Registered here and unregistered in onPause, so upload-finished broadcasts refresh the
        // drawer header only while this screen is in the foreground.
        ContextCompat.registerReceiver(this, uploadReceiver,
                         new IntentFilter("com.sydelia.nationfinder.UPLOAD_FINISH"),
                         ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        timeDisposable.dispose();
        unregisterReceiver(uploadReceiver);
        messagesDisposable.dispose();
    }

    /**
     * Any upload-finished broadcast re-reads the account details into the drawer header, whatever
     * the intent carries.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMainMenu();
        }
    };

    /**
     * Fills the drawer header from AccountPrefs. The email line is blank when no email is stored
     * or the provider is "facebook".
     */
    private void updateMainMenu() {
        View headerView = nvView.getHeaderView(0);
        ((TextView) headerView.findViewById(R.id.accountName)).setText(AccountPrefs.getName());
        if (AccountPrefs.getEmail() == null || "facebook".equals(
                AccountPrefs.getProvider())) {
            ((TextView) headerView.findViewById(R.id.accountMail)).setText("");
        } else {
            ((TextView) headerView.findViewById(R.id.accountMail)).setText(AccountPrefs.getEmail());
        }
        ((TextView) headerView.findViewById(R.id.infoText)).setText(AccountPrefs.getAboutMe());
        // With no stored avatar, both header images keep whatever they already show.
        if (AccountPrefs.getAvatar() != null) {
            ImageView avatar = headerView.findViewById(R.id.profile_image);
            ImageView blur = headerView.findViewById(R.id.profile_blur);
            GlideApp.with(this)
                   .load(AccountPrefs.getAvatar())
                   .circleCrop()
                   .override(200, 200)
                   .placeholder(R.drawable.ic_profile_no_avatar)
                   .into(avatar);


            // Loads the same avatar a second time, blurred with radius 25, as the header
            // background.
            GlideApp.with(this)
                   .load(AccountPrefs.getAvatar())
                   .apply(GlideOptions.bitmapTransform(new BlurTransformation(25)))
                   .placeholder(R.drawable.ic_user_no_photo)
                   .into(blur);
        }
    }


    /**
     * Links the drawer to the toggle so drawer slides and state changes reach it; syncState aligns
     * the indicator with the drawer's current open or closed state.
     */
    private void initDefaultToolbar() {
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,
                drawer_layout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
        drawer_layout.setStatusBarBackground(R.color.primaryBlue);
        drawer_layout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that matches both request code 46 and result code 23 switches the container to
        // the chat list; any other result is ignored.
        if (requestCode == 46 && resultCode == 23) {
            showMessages();
        }
    }

    private void initMenuClickListener() {
        nvView.setNavigationItemSelectedListener(
                menuItem -> {
                    // Every drawer tap closes the keyboard, marks the item checked and closes the
                    // drawer, even for items with no case below.
                    closeKeyboard();
                    menuItem.setChecked(true);
                    drawer_layout.closeDrawers();
                    switch (menuItem.getItemId()) {
                        case R.id.nav_third_fragment:
                            showProfile();
                            break;
                        case R.id.nav_my_friends:
                            showFriends();
                            break;
                        case R.id.nav_my_follows:
                            showFollows();
                            break;
                        case R.id.nav_four_fragment:
                            showSettings();
                            break;
                    }
                    // Returning true keeps the tapped item shown as selected.
                    return true;
                });
    }

    private void showFeed() {
        getSupportFragmentManager().beginTransaction()
                                   .setCustomAnimations(R.anim.fade_in_animation, R.anim.fade_out_animation)
                                   .replace(R.id.container, FeedFragment.newInstance(), "FeedFragment")
                                   .commitAllowingStateLoss();
    }

    private void showFollows() {
        FollowsActivity.startMe(this);
    }

    private void showFriends() {
        MyFriendsActivity.startMe(this);
    }

    private void showSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    private void showSearchResult() {
        getSupportFragmentManager().beginTransaction()
                                   .setCustomAnimations(R.anim.fade_in_animation, R.anim.fade_out_animation)
                                   .replace(R.id.container, SearchResultFragment.newInstance(), SearchResultFragment.TAG)
                                   .commit();
    }

    private void showMessages() {
        getSupportFragmentManager().beginTransaction()
                                   .setCustomAnimations(R.anim.fade_in_animation, R.anim.fade_out_animation)
                                   .replace(R.id.container, new DialogsFragment(), "DialogsFragment")
                                   .commitAllowingStateLoss();
    }

    private void showEarnMoneyPlaceholder() {
        getSupportFragmentManager().beginTransaction()
                                   .setCustomAnimations(R.anim.fade_in_animation, R.anim.fade_out_animation)
                                   .replace(R.id.container, new EarnMoneyPlaceholderFragment(), "EarnMoneyPlaceholderFragment")
                                   .commitAllowingStateLoss();
    }


    private void showProfile() {
        ProfileViewActivity.startMe(this, "me");
    }

    @Override
    public boolean isLocationNeeded() {
        return true;
    }

    /**
     * Resets all four tabs to full opacity, then dims the chosen one to 0.6. Passing View.NO_ID leaves
     * none dimmed.
     */
    private void updatePhoneMenu(int menuId) {
        findViewById(R.id.menu_feed).setAlpha(1.0f);
        findViewById(R.id.menu_search_result).setAlpha(1.0f);
        findViewById(R.id.menu_chat).setAlpha(1.0f);
        findViewById(R.id.menu_money).setAlpha(1.0f);
        if (menuId != View.NO_ID) {
            findViewById(menuId).setAlpha(0.6f);
        }
    }

    /**
     * Each tab click closes the keyboard, dims its own button through updatePhoneMenu and replaces
     * the container fragment; the feed starts dimmed to match the initial showFeed.
     */
    private void initMenu() {
        updatePhoneMenu(R.id.menu_feed);
        findViewById(R.id.menu_feed).setOnClickListener(view -> {
            closeKeyboard();
            updatePhoneMenu(R.id.menu_feed);
            showFeed();
        });
        findViewById(R.id.menu_search_result).setOnClickListener(view -> {
            closeKeyboard();
            updatePhoneMenu(R.id.menu_search_result);
            showSearchResult();
        });
        findViewById(R.id.menu_chat).setOnClickListener(view -> {
            closeKeyboard();
            updatePhoneMenu(R.id.menu_chat);
            showMessages();
        });
        findViewById(R.id.menu_money).setOnClickListener(view -> {
            closeKeyboard();
            updatePhoneMenu(R.id.menu_money);
            showEarnMoneyPlaceholder();
        });
    }

    private void closeKeyboard() {
        // Only closes the keyboard when some view has focus, because InputUtils needs that view.
        if (getCurrentFocus() != null) InputUtils.closeKeyboard(this, getCurrentFocus());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The profile and unread-count subscriptions are disposed here, while timeDisposable is
        // already released in onPause.
        disposable.dispose();
        messagesDisposable.dispose();
    }

    /**
     * Turns on the in-app message and invite banners that BaseActivity draws for this screen.
     */
    @Override
    public boolean canShowNotification() {
        return true;
    }
}
