/*
 * Stand-in for Realm's RealmResults: the objects a query found.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain, changeable list here; Realm's results are live.
 */
public class RealmResults<E> extends ArrayList<E> {
    RealmResults(List<E> rows) {
        super(rows);
    }

    /** The results are complete as soon as they are made. */
    public boolean load() {
        return true;
    }
}
