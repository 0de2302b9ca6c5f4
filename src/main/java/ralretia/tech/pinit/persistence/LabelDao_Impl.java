/*
 * Implements LabelDao on top of a RoomDatabase. The constructor builds one statement adapter each
 * for insert, delete and update; the blocking write methods wrap them in their own transaction
 * after asserting they are not inside a suspending one, while insertLabels does the same through
 * CoroutinesRoom. getLabels returns a LiveData that requeries whenever the labels table changes,
 * and getLabelsByName runs its query once in a coroutine.
 */
package ralretia.tech.pinit.persistence;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import ralretia.tech.pinit.models.cache.LabelCacheEntity;

/**
 * Maps LabelCacheEntity to and from the `labels` table, keyed by `id`.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LabelDao_Impl implements LabelDao {
  // The owning database: its transactions wrap every write, and its invalidation tracker reruns
  // getLabels after any write to labels.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LabelCacheEntity> __insertionAdapterOfLabelCacheEntity;

  private final EntityDeletionOrUpdateAdapter<LabelCacheEntity> __deletionAdapterOfLabelCacheEntity;

  private final EntityDeletionOrUpdateAdapter<LabelCacheEntity> __updateAdapterOfLabelCacheEntity;

  public LabelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE: inserting an id that already exists overwrites that row instead of failing, so
    // inserting id "a" twice leaves one row holding the second values.
    this.__insertionAdapterOfLabelCacheEntity = new EntityInsertionAdapter<LabelCacheEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `labels` (`id`,`created_at`,`name`,`color`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LabelCacheEntity value) {
        // Positions 1 to 4 follow the column list of the query: id, created_at, name, color.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // createdAt is a primitive long, so it is bound without a null check.
        stmt.bindLong(2, value.getCreatedAt());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getColor() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getColor());
        }
      }
    };
    this.__deletionAdapterOfLabelCacheEntity = new EntityDeletionOrUpdateAdapter<LabelCacheEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound; the entity's other fields play no part in the delete.
        return "DELETE FROM `labels` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LabelCacheEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfLabelCacheEntity = new EntityDeletionOrUpdateAdapter<LabelCacheEntity>(__db) {
      @Override
      public String createQuery() {
        // Positions 1 to 4 carry the new values and position 5 the id to match; both come from the
        // same getId, so an update never changes a row's key.
        return "UPDATE OR REPLACE `labels` SET `id` = ?,`created_at` = ?,`name` = ?,`color` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LabelCacheEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getCreatedAt());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getColor() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getColor());
        }
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getId());
        }
      }
    };
  }

  @Override
  public long insertLabel(final LabelCacheEntity label) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the written row.
      long _result = __insertionAdapterOfLabelCacheEntity.insertAndReturnId(label);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object insertLabels(final List<LabelCacheEntity> labels,
      Continuation<? super Unit> continuation) {
    // The true flag runs the block on Room's transaction dispatcher; the begin and end inside make
    // the whole list one transaction, so an exception on any row rolls back the rows before it.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // One statement is reused per entity in list order; duplicate ids within the list end
          // with the last one's values because of OR REPLACE.
          __insertionAdapterOfLabelCacheEntity.insert(labels);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public void deleteLabel(final LabelCacheEntity label) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count is ignored, so deleting a label that is not stored completes
      // without error.
      __deletionAdapterOfLabelCacheEntity.handle(label);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLabel(final LabelCacheEntity label) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matches by id; an entity whose id is not stored changes nothing.
      __updateAdapterOfLabelCacheEntity.handle(label);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<LabelCacheEntity>> getLabels() {
    final String _sql = "SELECT * FROM labels";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag means no transaction; while the LiveData is observed, every invalidation of
    // labels reruns the callable below on a background thread.
    return __db.getInvalidationTracker().createLiveData(new String[]{"labels"}, false, new Callable<List<LabelCacheEntity>>() {
      @Override
      public List<LabelCacheEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          // Column positions are looked up once per run; a missing column throws instead of
          // reading the wrong field.
          final List<LabelCacheEntity> _result = new ArrayList<LabelCacheEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LabelCacheEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpColor;
            _tmpColor = _cursor.getString(_cursorIndexOfColor);
            _item = new LabelCacheEntity(_tmpId,_tmpCreatedAt,_tmpName,_tmpColor);
            // No ORDER BY, so the list follows whatever order SQLite yields; an empty table gives
            // an empty list.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement serves every rerun, so it is released only when this callable is
        // finalized, not after each query.
        _statement.release();
      }
    });
  }

  @Override
  public Object getLabelsByName(final String name,
      Continuation<? super LabelCacheEntity> continuation) {
    // When no label has this name, the suspend result is null.
    final String _sql = "SELECT * FROM labels WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and name = NULL is never true in SQL, so the result is then null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<LabelCacheEntity>() {
      @Override
      public LabelCacheEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final LabelCacheEntity _result;
          // Only the first row is read: if several labels share a name, the first one SQLite
          // returns wins.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpColor;
            _tmpColor = _cursor.getString(_cursorIndexOfColor);
            _result = new LabelCacheEntity(_tmpId,_tmpCreatedAt,_tmpName,_tmpColor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released right after the single run, unlike getLabels, whose statement lives as long
          // as its LiveData callable.
          _statement.release();
        }
      }
    }, continuation);
  }
}
