/*
 * Stored by name() in the adverts table's type column, so renaming a constant leaves rows already
 * saved under the old name unmatched by every query.
 */
package com.talrivik.appsdertom.db;

/**
 * The lists of adverts kept in SavedSearchDatabase.
 */
public enum AdvertType {
    FAVORITE_ADVERTS,
    MY_ADVERTS
}
