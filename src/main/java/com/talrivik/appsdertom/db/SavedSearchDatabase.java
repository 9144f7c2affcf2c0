/*
 * Keeps saved searches and two lists of adverts in one SQLite file through a shared
 * SQLiteOpenHelper. A saved search is a row with an autoincrement id, a unique query string and a
 * cursor column that defaults to -1. An advert row is keyed by the pair of list type and advert
 * id, so one advert can be in both lists, once each. Readers turn rows back into SearchParams and
 * Advert objects, and filterAdverts merges a server answer into the stored list and writes it
 * back.
 */
package com.talrivik.appsdertom.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.talrivik.appsdertom.db.model.SearchParams;
import com.talrivik.appsdertom.model.AdStatus;
import com.talrivik.appsdertom.model.Advert;
import com.talrivik.appsdertom.model.ImageUrls;
import com.talrivik.appsdertom.model.Price;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Local store of the saved searches and of the adverts kept as favorites or as the user's own
 * adverts. An advert is kept with the fields the advert lists show, so the lists can be drawn
 * before the server answers.
 *
 * One helper serves the whole process. Each getInstance is matched by a close, and the database
 * is closed only when the last holder closes it; the next getInstance opens it again.
 */
public class SavedSearchDatabase extends SQLiteOpenHelper {

    private static final String SEARCHES = "saved_searches";
    private static final String ADVERTS = "adverts";
    /**
     * Selection for a single advert row; its arguments are always the type name first, then the
     * advert id.
     */
    private static final String ADVERT_KEY = "type = ? AND advert_id = ?";

    /**
     * getSavedSearches reads these by index, 0 for _id through 6 for cursor, so their order must
     * not change.
     */
    private static final String[] SEARCH_COLUMNS = {"_id", "query_string", "title", "description",
            "human_readable", "created", "cursor"};
    /**
     * toAdvert reads these by index in this order, so a column added or moved here must be matched
     * there.
     */
    private static final String[] ADVERT_COLUMNS = {"advert_id", "title", "timestamp", "image",
            "price_value", "price_currency", "price_title", "price_short_title", "thumbnail",
            "medium", "small", "category_name", "location_name", "parameters", "condition"};

    private static SavedSearchDatabase instance;
    /**
     * Number of getInstance calls not yet matched by close. It is guarded by the class lock, which
     * getInstance also takes as a static synchronized method.
     */
    private static int holders;

    private SavedSearchDatabase(Context context) {
        // Version 1; raising it makes SQLiteOpenHelper call onUpgrade, which leaves the tables as
        // they are.
        super(context, "saved_searches.db", null, 1);
    }

    public static synchronized SavedSearchDatabase getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the shared helper never holds an activity.
            instance = new SavedSearchDatabase(context.getApplicationContext());
        }
        holders++;
        return instance;
    }

    /**
     * Closes the database only when no other holder still uses it.
     */
    @Override
    public void close() {
        synchronized (SavedSearchDatabase.class) {
            // A close with no holders does nothing, so an extra close cannot push the count below
            // zero.
            if (holders > 0 && --holders == 0) {
                super.close();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE saved_searches (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " query_string TEXT UNIQUE, title TEXT, description TEXT, human_readable TEXT,"
                + " created INTEGER, cursor INTEGER DEFAULT -1)");
        db.execSQL("CREATE TABLE adverts (type TEXT NOT NULL, advert_id TEXT NOT NULL, title TEXT,"
                + " timestamp INTEGER, image TEXT, price_value TEXT, price_currency TEXT,"
                + " price_title TEXT, price_short_title TEXT, thumbnail TEXT, medium TEXT, small TEXT,"
                + " category_name TEXT, location_name TEXT, parameters TEXT, condition TEXT,"
                + " PRIMARY KEY (type, advert_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }

    /**
     * Newest first.
     */
    public List<SearchParams> getSavedSearches() {
        List<SearchParams> list = new ArrayList<SearchParams>();
        Cursor c = getReadableDatabase().query(SEARCHES, SEARCH_COLUMNS, null, null, null, null,
                "_id DESC");
        try {
            while (c.moveToNext()) {
                SearchParams params = new SearchParams();
                params.id = c.getLong(0);
                params.queryString = c.getString(1);
                params.title = c.getString(2);
                params.description = c.getString(3);
                params.humanReadable = c.getString(4);
                params.created = c.getLong(5);
                params.cursor = c.getLong(6);
                list.add(params);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Sets id to the new row id and, when unset, created to the time of saving in ms. A
     * search with the same query string is refused.
     */
    public boolean save(SearchParams params) {
        // 0 means unset; a caller that sets its own time keeps it.
        if (params.created == 0) {
            params.created = System.currentTimeMillis();
        }
        ContentValues values = new ContentValues();
        values.put("query_string", params.queryString);
        values.put("title", params.title);
        values.put("description", params.description);
        values.put("human_readable", params.humanReadable);
        values.put("created", params.created);
        values.put("cursor", params.cursor);
        // insert returns -1 when it fails, which the UNIQUE constraint on query_string causes for
        // a repeated query; params.id is then left as it was.
        long rowId = getWritableDatabase().insert(SEARCHES, null, values);
        if (rowId == -1) {
            return false;
        }
        params.id = rowId;
        return true;
    }

    public boolean exists(String query) {
        // Exact match on the stored query string under SQLite's default binary comparison, so a
        // difference in letter case counts as another query.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), SEARCHES, "query_string = ?",
                new String[] {query}) > 0;
    }

    public void updateCursor(long id, long cursor) {
        ContentValues values = new ContentValues();
        values.put("cursor", cursor);
        // An id with no row updates nothing and raises no error.
        getWritableDatabase().update(SEARCHES, values, "_id = ?", new String[] {String.valueOf(id)});
    }

    public void deleteSavedSearch(long id) {
        getWritableDatabase().delete(SEARCHES, "_id = ?", new String[] {String.valueOf(id)});
    }

    public boolean contains(AdvertType type, String advertId) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), ADVERTS, ADVERT_KEY,
                new String[] {type.name(), advertId}) > 0;
    }

    /**
     * Returns false when the advert is already kept under the type.
     */
    public boolean addAdvert(AdvertType type, Advert advert) {
        // Because of the composite primary key, a second row with the same type and advert id
        // makes insert return -1.
        return getWritableDatabase().insert(ADVERTS, null, toValues(type, advert)) != -1;
    }

    public boolean remove(AdvertType type, String advertId) {
        // True only when a row was deleted, so removing an advert that is not in the list returns
        // false.
        return getWritableDatabase().delete(ADVERTS, ADVERT_KEY,
                new String[] {type.name(), advertId}) > 0;
    }

    /**
     * Newest first.
     */
    public List<Advert> getAdverts(AdvertType type) {
        List<Advert> list = new ArrayList<Advert>();
        Cursor c = getReadableDatabase().query(ADVERTS, ADVERT_COLUMNS, "type = ?",
                new String[] {type.name()}, null, null, "rowid DESC");
        try {
            while (c.moveToNext()) {
                list.add(toAdvert(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * The stored adverts of the type in stored order, each replaced by its server copy when the
     * server sent one. The copies are written back, so a changed status also shows offline.
     * Server adverts no longer stored (removed meanwhile) are left out.
     */
    public List<Advert> filterAdverts(AdvertType type, List<Advert> serverAdverts) {
        // Example: stored [A, B, C] and server [C', D] give [A, B, C']. C' is written over C's
        // row, and D is dropped.
        List<Advert> list = getAdverts(type);
        for (int i = 0; i < list.size(); i++) {
            for (Advert advert : serverAdverts) {
                // Each stored advert is compared with every server advert. If the server list
                // holds the same id twice, the last copy ends up both in the list and in the row.
                if (list.get(i).id.equals(advert.id)) {
                    list.set(i, advert);
                    // The row is picked by the server copy's id, which matched the stored id just
                    // above, so that row is replaced in place.
                    getWritableDatabase().update(ADVERTS, toValues(type, advert), ADVERT_KEY,
                            new String[] {type.name(), advert.id});
                }
            }
        }
        return list;
    }

    private static ContentValues toValues(AdvertType type, Advert advert) {
        // A missing price or image list falls back to new objects, so the puts below never
        // dereference null; only the first image of the list is kept.
        Price price = advert.priceInfo != null ? advert.priceInfo : new Price();
        ImageUrls urls = advert.images != null && !advert.images.isEmpty()
                ? advert.images.get(0) : new ImageUrls();
        ContentValues values = new ContentValues();
        values.put("type", type.name());
        values.put("advert_id", advert.id);
        values.put("title", advert.title);
        values.put("timestamp", advert.timestamp);
        values.put("image", advert.categoryId);
        values.put("price_value", price.value);
        values.put("price_currency", price.currency);
        values.put("price_title", price.title);
        values.put("price_short_title", price.shortTitle);
        values.put("thumbnail", urls.thumbnail);
        values.put("medium", urls.medium);
        values.put("small", urls.small);
        // The getters fill the names from catalogJson where the advert came without them.
        values.put("category_name", advert.getLocationName());
        values.put("location_name", advert.getMetroName());
        // Joined with commas here and split on commas in toAdvert; an empty list is stored as an
        // empty string and read back as an empty list.
        values.put("parameters", advert.services == null ? null : TextUtils.join(",", advert.services));
        // Kept as its toString text and turned back by AdStatus.parse in toAdvert.
        values.put("condition", advert.status == null ? null : advert.status.toString());
        return values;
    }

    private static Advert toAdvert(Cursor c) {
        Advert advert = new Advert();
        advert.id = c.getString(0);
        advert.title = c.getString(1);
        advert.timestamp = c.getLong(2);
        advert.categoryId = c.getString(3);
        // A Price is rebuilt only when column 4, price_value, is not NULL; otherwise priceInfo
        // keeps whatever new Advert() gave it.
        if (!c.isNull(4)) {
            advert.priceInfo = new Price();
            advert.priceInfo.value = c.getString(4);
            advert.priceInfo.currency = c.getString(5);
            advert.priceInfo.title = c.getString(6);
            advert.priceInfo.shortTitle = c.getString(7);
        }
        // The image list is rebuilt only when column 10, small, is not NULL; thumbnail and medium
        // are not checked.
        if (!c.isNull(10)) {
            ImageUrls urls = new ImageUrls();
            urls.thumbnail = c.getString(8);
            urls.medium = c.getString(9);
            urls.small = c.getString(10);
            // The list holds the one stored image and cannot be changed by callers.
            advert.images = Collections.singletonList(urls);
        }
        advert.locationName = c.getString(11);
        advert.metroName = c.getString(12);
        if (!c.isNull(13)) {
            // Arrays.asList gives a fixed-size list, so callers cannot add services to it.
            advert.services = Arrays.asList(TextUtils.split(c.getString(13), ","));
        }
        advert.status = AdStatus.parse(c.getString(14));
        return advert;
    }
}
