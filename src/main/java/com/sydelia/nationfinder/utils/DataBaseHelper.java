/*
 * Opens the app's SQLite database through OrmLite, creating nine entity tables on first open and
 * rebuilding them from scratch whenever DATABASE_VERSION rises. Callers reach each table through a
 * getter that builds its DAO on first use and caches it in a field. close releases the connection
 * and drops those cached DAOs, so later getters build new ones. delete empties most tables but
 * keeps the schema.
 */
package com.sydelia.nationfinder.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.sydelia.nationfinder.model.dao.AccountDAO;
import com.sydelia.nationfinder.model.dao.ChatDAO;
import com.sydelia.nationfinder.model.dao.CityDAO;
import com.sydelia.nationfinder.model.dao.HidePostDAO;
import com.sydelia.nationfinder.model.dao.InterestsDAO;
import com.sydelia.nationfinder.model.dao.LanguagesDAO;
import com.sydelia.nationfinder.model.dao.LocalInviteDAO;
import com.sydelia.nationfinder.model.dao.MessageDAO;
import com.sydelia.nationfinder.model.dao.PostDAO;
import com.sydelia.nationfinder.model.item.AccountItem;
import com.sydelia.nationfinder.model.item.ChatItem;
import com.sydelia.nationfinder.model.item.CityItem;
import com.sydelia.nationfinder.model.item.HidePostItem;
import com.sydelia.nationfinder.model.item.InterestItem;
import com.sydelia.nationfinder.model.item.LanguageItem;
import com.sydelia.nationfinder.model.item.LocalInviteItem;
import com.sydelia.nationfinder.model.item.MessageItem;
import com.sydelia.nationfinder.model.item.PostItem;

import java.sql.SQLException;

public class DataBaseHelper extends OrmLiteSqliteOpenHelper {


    /**
     * Changing the file name makes the app open a new, empty database and not upgrade the old one.
     */
    private static final String DATABASE_NAME = "emigrantapp.db";
    /**
     * Raising this value makes the next open run onUpgrade, which drops every table, so all
     * locally stored rows are lost.
     */
    private static final int DATABASE_VERSION = 5;


    private static final String TAG = DataBaseHelper.class.getSimpleName();

    // cached DAO objects, created on first access
    private PostDAO postDAO = null;
    private AccountDAO accountDAO = null;
    private LocalInviteDAO localInviteDAO = null;
    private HidePostDAO hidePostDAO = null;
    private MessageDAO messageDAO = null;
    private ChatDAO chatDAO = null;
    private CityDAO cityDAO = null;
    private InterestsDAO interestsDAO = null;
    private LanguagesDAO languagesDAO = null;

    public DataBaseHelper(Context context) {
        // A null cursor factory means SQLite's default; the name and version decide which file
        // opens and whether onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates all tables when the database is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, PostItem.class);
            TableUtils.createTable(connectionSource, LocalInviteItem.class);
            TableUtils.createTable(connectionSource, AccountItem.class);
            TableUtils.createTable(connectionSource, MessageItem.class);
            TableUtils.createTable(connectionSource, ChatItem.class);
            TableUtils.createTable(connectionSource, HidePostItem.class);
            TableUtils.createTable(connectionSource, CityItem.class);
            TableUtils.createTable(connectionSource, InterestItem.class);
            TableUtils.createTable(connectionSource, LanguageItem.class);
        } catch (SQLException e) {
            Log.e(TAG, "error creating DB " + DATABASE_NAME);
            // A failed createTable is rethrown unchecked, so opening the database fails and does
            // not go on with missing tables; tables created before the failure remain.
            throw new RuntimeException(e);
        }
    }

    /**
     * Drops all tables and recreates them when the database version changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors, so a table that is absent in the old schema does not
            // abort the upgrade.
            TableUtils.dropTable(connectionSource, PostItem.class, true);
            TableUtils.dropTable(connectionSource, LocalInviteItem.class, true);
            TableUtils.dropTable(connectionSource, AccountItem.class, true);
            TableUtils.dropTable(connectionSource, MessageItem.class, true);
            TableUtils.dropTable(connectionSource, ChatItem.class, true);
            TableUtils.dropTable(connectionSource, HidePostItem.class, true);
            TableUtils.dropTable(connectionSource, CityItem.class, true);
            TableUtils.dropTable(connectionSource, InterestItem.class, true);
            TableUtils.dropTable(connectionSource, LanguageItem.class, true);

            // Recreation reuses onCreate, so a new entity class must be added both to the drop
            // list above and to onCreate, or upgrades leave its table stale or missing.
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVersion);
            throw new RuntimeException(e);
        }
    }

    /**
     * Removes all rows from seven tables one statement at a time, with no transaction; the city
     * and local-invite tables keep their rows. If a statement throws, the tables cleared before it
     * stay empty and the rest keep their data.
     */
    public void delete() throws SQLException {
        getPostDAO().deleteBuilder().delete();
        getInterestsDAO().deleteBuilder().delete();
        getHidePostDAO().deleteBuilder().delete();
        getAccountDAO().deleteBuilder().delete();
        getMessageDAO().deleteBuilder().delete();
        getLanguagesDAO().deleteBuilder().delete();
        getChatDAO().deleteBuilder().delete();
    }

    /**
     * Each getter creates its DAO on the first call from the current connection source and entity
     * class, then returns that same instance until close resets the field.
     */
    public PostDAO getPostDAO() throws SQLException {
        if (postDAO == null) {
            postDAO = new PostDAO(getConnectionSource(), PostItem.class);
        }
        return postDAO;
    }

    public CityDAO getCityDAO() throws SQLException {
        if (cityDAO == null) {
            cityDAO = new CityDAO(getConnectionSource(), CityItem.class);
        }
        return cityDAO;
    }

    public InterestsDAO getInterestsDAO() throws SQLException {
        if (interestsDAO == null) {
            interestsDAO = new InterestsDAO(getConnectionSource(), InterestItem.class);
        }
        return interestsDAO;
    }

    public LocalInviteDAO getLocalInviteDAO() throws SQLException {
        if (localInviteDAO == null) {
            localInviteDAO = new LocalInviteDAO(getConnectionSource(), LocalInviteItem.class);
        }
        return localInviteDAO;
    }

    public HidePostDAO getHidePostDAO() throws SQLException {
        if (hidePostDAO == null) {
            hidePostDAO = new HidePostDAO(getConnectionSource(), HidePostItem.class);
        }
        return hidePostDAO;
    }

    public AccountDAO getAccountDAO() throws SQLException {
        if (accountDAO == null) {
            accountDAO = new AccountDAO(getConnectionSource(), AccountItem.class);
        }
        return accountDAO;
    }

    public MessageDAO getMessageDAO() throws SQLException {
        if (messageDAO == null) {
            messageDAO = new MessageDAO(getConnectionSource(), MessageItem.class);
        }
        return messageDAO;
    }

    public LanguagesDAO getLanguagesDAO() throws SQLException {
        if (languagesDAO == null) {
            languagesDAO = new LanguagesDAO(getConnectionSource(), LanguageItem.class);
        }
        return languagesDAO;
    }

    public ChatDAO getChatDAO() throws SQLException {
        if (chatDAO == null) {
            chatDAO = new ChatDAO(getConnectionSource(), ChatItem.class);
        }
        return chatDAO;
    }

    @Override
    public void close() {
        // The superclass closes the connection first; clearing the fields afterwards stops getters
        // from returning DAOs bound to the closed connection source.
        super.close();
        postDAO = null;
        accountDAO = null;
        messageDAO = null;
        hidePostDAO = null;
        localInviteDAO= null;
        interestsDAO= null;
        chatDAO = null;
        cityDAO = null;
        languagesDAO = null;
    }

}
