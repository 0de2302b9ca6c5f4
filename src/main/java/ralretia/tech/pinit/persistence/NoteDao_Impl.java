/*
 * Maps rows of the SQLite table note to NoteCacheEntity objects and back, using Room's
 * RoomDatabase. The constructor builds three entity adapters and three reusable single-purpose
 * statements once, and every write method runs inside its own database transaction. The five
 * list-valued fields (labels, documents, checklist, images, audio records) go through one shared
 * DataConverter: they become strings when bound and lists again when read. Reads take three forms:
 * suspend functions run through CoroutinesRoom, one blocking list query, and LiveData queries that
 * rerun whenever the note table changes. Every reader finds the fifteen columns by name and passes
 * them to the NoteCacheEntity constructor by position, so the select lists, the insert and update
 * column lists, and the constructor order must stay in step.
 */
package ralretia.tech.pinit.persistence;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import ralretia.tech.pinit.models.cache.LabelCacheEntity;
import ralretia.tech.pinit.models.cache.NoteCacheEntity;
import ralretia.tech.pinit.models.domain.AudioLine;
import ralretia.tech.pinit.models.domain.CheckableLine;
import ralretia.tech.pinit.models.domain.DocumentLine;
import ralretia.tech.pinit.models.domain.ImageLineContainer;

/**
 * Implements NoteDao. One instance owns its adapters and shared statements, and all of them are
 * tied to the single database passed to the constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NoteDao_Impl implements NoteDao {
  // The database that every adapter, shared statement and query here runs against. It also
  // provides the transactions used by each write and the invalidation tracker that drives the
  // LiveData queries.
  private final RoomDatabase __db;

  // Writes a whole entity with INSERT OR REPLACE. A note that conflicts with an existing row on a
  // unique or primary key therefore replaces that row instead of failing.
  private final EntityInsertionAdapter<NoteCacheEntity> __insertionAdapterOfNoteCacheEntity;

  // One converter instance is shared by every bind and every read. Any change to the string form
  // it produces therefore affects both the write path and the read path at once.
  private final DataConverter __dataConverter = new DataConverter();

  // Deletes by id alone. No other field of the passed entity affects which row goes.
  private final EntityDeletionOrUpdateAdapter<NoteCacheEntity> __deletionAdapterOfNoteCacheEntity;

  // Rewrites all fifteen columns of the row whose id matches the entity's id. OR ABORT makes a
  // constraint conflict fail the statement instead of replacing some other row.
  private final EntityDeletionOrUpdateAdapter<NoteCacheEntity> __updateAdapterOfNoteCacheEntity;

  // Compiled statement behind resetRemindNote, reused across calls. Each acquire must be paired
  // with a release so the statement is handed back for the next caller.
  private final SharedSQLiteStatement __preparedStmtOfResetRemindNote;

  // Reusable statement behind setOwlNote. It follows the same acquire and release pairing as the
  // other shared statements.
  private final SharedSQLiteStatement __preparedStmtOfSetOwlNote;

  // Reusable statement behind removeFromOwlNote. It is the counterpart of the setOwlNote statement
  // and writes 0 instead of 1.
  private final SharedSQLiteStatement __preparedStmtOfRemoveFromOwlNote;

  // Builds every adapter and shared statement up front. Each one only supplies SQL text and
  // binding rules, and none of that SQL runs until a DAO method calls into it.
  public NoteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds one NoteCacheEntity into the fifteen insert placeholders. insertNote and insertNotes
    // both use this adapter.
    this.__insertionAdapterOfNoteCacheEntity = new EntityInsertionAdapter<NoteCacheEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the placeholder order, so bind must fill positions 1 to 15 in
        // exactly this order. For example, position 8 is remindAt and position 15 is isOwl, and
        // adding a column means changing this string, bind, the update adapter and every reader
        // together.
        return "INSERT OR REPLACE INTO `note` (`id`,`createdAt`,`style`,`title`,`baseColor`,`color`,`colorToolbar`,`remindAt`,`labels`,`documents`,`checkList`,`images`,`audioRecords`,`modifiedAt`,`isOwl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteCacheEntity value) {
        // Reference fields are checked first: a null id goes to bindNull rather than bindString,
        // and the column then holds SQL NULL. The same pattern repeats for style, title and the
        // three color fields.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // createdAt is a primitive long, so it has no null case and is always bound as a number.
        stmt.bindLong(2, value.getCreatedAt());
        if (value.getStyle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStyle());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getBaseColor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBaseColor());
        }
        if (value.getColor() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getColor());
        }
        if (value.getColorToolbar() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getColorToolbar());
        }
        // remindAt is also a primitive and always bound. resetRemindNote later overwrites this
        // column with -1.
        stmt.bindLong(8, value.getRemindAt());
        final String _tmp;
        // The labels list is serialized before binding, and the converter's string is what reaches
        // column 9. If the converter returns null, the column stores NULL, and reads hand that
        // null back to the matching to-method.
        _tmp = __dataConverter.fromLabels(value.getLabels());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp);
        }
        final String _tmp_1;
        // Documents go through fromDocuments into column 10, with the same null-to-NULL rule as
        // labels.
        _tmp_1 = __dataConverter.fromDocuments(value.getDocuments());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        final String _tmp_2;
        // The checklist goes through fromCheckList into column 11.
        _tmp_2 = __dataConverter.fromCheckList(value.getCheckList());
        if (_tmp_2 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_2);
        }
        final String _tmp_3;
        // The images field goes through fromImagesCon into column 12. The reader side uses
        // toImagesCon, so the two must agree on the format.
        _tmp_3 = __dataConverter.fromImagesCon(value.getImages());
        if (_tmp_3 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_3);
        }
        final String _tmp_4;
        // Audio records go through fromAudioRecords into column 13, the last of the five converted
        // columns.
        _tmp_4 = __dataConverter.fromAudioRecords(value.getAudioRecords());
        if (_tmp_4 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_4);
        }
        // modifiedAt is a primitive long bound at position 14.
        stmt.bindLong(14, value.getModifiedAt());
        // isOwl is bound as a number at position 15. setOwlNote and removeFromOwlNote write 1 and
        // 0 into this column, and getNotes and getOwlNotes filter on exactly those two values.
        stmt.bindLong(15, value.isOwl());
      }
    };
    // Adapter behind deleteNote. It binds a single placeholder.
    this.__deletionAdapterOfNoteCacheEntity = new EntityDeletionOrUpdateAdapter<NoteCacheEntity>(__db) {
      @Override
      public String createQuery() {
        // The row is matched on id only. If no row has that id, the statement changes nothing and
        // raises no error.
        return "DELETE FROM `note` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteCacheEntity value) {
        // A null id binds NULL. Because `id = NULL` is never true in SQL, deleting an entity
        // without an id removes nothing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Adapter behind updateNote. It binds sixteen placeholders for each entity.
    this.__updateAdapterOfNoteCacheEntity = new EntityDeletionOrUpdateAdapter<NoteCacheEntity>(__db) {
      @Override
      public String createQuery() {
        // Fifteen placeholders carry the new values and the sixteenth is the WHERE id. Since id is
        // also in the SET list and both come from the same entity, this statement rewrites the id
        // to its own value and never renames a note.
        return "UPDATE OR ABORT `note` SET `id` = ?,`createdAt` = ?,`style` = ?,`title` = ?,`baseColor` = ?,`color` = ?,`colorToolbar` = ?,`remindAt` = ?,`labels` = ?,`documents` = ?,`checkList` = ?,`images` = ?,`audioRecords` = ?,`modifiedAt` = ?,`isOwl` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteCacheEntity value) {
        // Positions 1 to 15 repeat the insert adapter's order and null handling exactly, so a
        // change to one bind method has to be mirrored in the other.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getCreatedAt());
        if (value.getStyle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStyle());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getBaseColor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBaseColor());
        }
        if (value.getColor() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getColor());
        }
        if (value.getColorToolbar() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getColorToolbar());
        }
        stmt.bindLong(8, value.getRemindAt());
        final String _tmp;
        _tmp = __dataConverter.fromLabels(value.getLabels());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __dataConverter.fromDocuments(value.getDocuments());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __dataConverter.fromCheckList(value.getCheckList());
        if (_tmp_2 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __dataConverter.fromImagesCon(value.getImages());
        if (_tmp_3 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = __dataConverter.fromAudioRecords(value.getAudioRecords());
        if (_tmp_4 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_4);
        }
        // modifiedAt is written from the entity as given. This statement does not refresh the
        // timestamp, so callers must set it before updating.
        stmt.bindLong(14, value.getModifiedAt());
        stmt.bindLong(15, value.isOwl());
        // Position 16 feeds the WHERE clause. A null id matches no row, so the update then changes
        // nothing.
        if (value.getId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getId());
        }
      }
    };
    // Statement for resetRemindNote. Its only argument is the bound createdAt value.
    this.__preparedStmtOfResetRemindNote = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on createdAt, not on id. Every note whose createdAt equals the given
        // value gets remindAt set to -1, so two notes sharing a createdAt are reset together.
        final String _query = "UPDATE note  SET remindAt = -1 WHERE note.createdAt == ?";
        return _query;
      }
    };
    // Marks one note by id. After this, getOwlNotes includes the note and getNotes leaves it out,
    // because those queries select isOwl 1 and isOwl 0.
    this.__preparedStmtOfSetOwlNote = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE note SET isOwl = 1 WHERE id = ?";
        return _query;
      }
    };
    // Undoes setOwlNote by writing 0, which moves the note back into the results of getNotes.
    this.__preparedStmtOfRemoveFromOwlNote = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE note SET isOwl = 0 WHERE id = ?";
        return _query;
      }
    };
  }

  // Suspend entry point. The callable goes to CoroutinesRoom.execute with the transaction flag
  // true, and that call chooses the dispatcher and resumes the continuation with Unit when the
  // callable returns.
  @Override
  public Object insertNotes(final List<NoteCacheEntity> notes,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // All notes are inserted in one transaction. If any single insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch, so no
        // partial list is kept.
        __db.beginTransaction();
        try {
          // The list overload binds and executes the adapter's statement once per element. An
          // empty list inserts nothing and still commits an empty transaction.
          __insertionAdapterOfNoteCacheEntity.insert(notes);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // endTransaction sits in finally, so the transaction is closed on both success and
          // failure. Either way the exception, if any, still reaches the caller.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Suspend insert of one note. It resumes with the SQLite row id of the new row, boxed as a Long.
  @Override
  public Object insertNote(final NoteCacheEntity note, Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Under INSERT OR REPLACE a conflicting row is deleted and the new one is inserted. The
          // returned value is therefore the row id of the freshly inserted row, not necessarily
          // the row id the old row had.
          long _result = __insertionAdapterOfNoteCacheEntity.insertAndReturnId(note);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Synchronous delete on the calling thread. Unlike the insert methods, it is not a suspend
  // function.
  @Override
  public void deleteNote(final NoteCacheEntity noteCacheEntity) {
    // Throws if the caller is inside a suspending Room transaction. A blocking call here would run
    // outside that transaction's coroutine context.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity's id and executes the DELETE. The affected-row count is not passed
      // back, so deleting a note that is already gone is silent.
      __deletionAdapterOfNoteCacheEntity.handle(noteCacheEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Synchronous full-row update. It uses the same guard and single-transaction pattern as
  // deleteNote.
  @Override
  public void updateNote(final NoteCacheEntity note) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Only an existing row with the entity's id is changed. Unlike insertNote, this never adds a
      // row, so updating a note that was never stored has no effect.
      __updateAdapterOfNoteCacheEntity.handle(note);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Synchronous write that clears the reminder on matching rows by setting remindAt to -1. Rows
  // are selected by the createdAt argument.
  @Override
  public void resetRemindNote(final long createdAt) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, or a fresh one if another caller holds it.
    // Binding happens before the transaction starts, and release runs in finally so the statement
    // can be reused.
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetRemindNote.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, createdAt);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns how many rows changed, and that count is dropped here. A
      // createdAt that matches no row leaves the table untouched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // release comes after endTransaction inside finally, so the statement returns to the pool
      // even when the update throws.
      __preparedStmtOfResetRemindNote.release(_stmt);
    }
  }

  // Synchronous write that sets isOwl to 1 for the note with the given id, in its own transaction.
  @Override
  public void setOwlNote(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetOwlNote.acquire();
    int _argIndex = 1;
    // A null id binds NULL, which matches no row in `id = ?`, so the call then does nothing.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // This also runs when the note already has isOwl set to 1; the value is simply written
      // again. A missing id changes nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after the transaction ends, whether or not the update succeeded.
      __preparedStmtOfSetOwlNote.release(_stmt);
    }
  }

  // Synchronous write that sets isOwl to 0 for the note with the given id.
  @Override
  public void removeFromOwlNote(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveFromOwlNote.acquire();
    int _argIndex = 1;
    // A null id binds NULL and matches nothing, which makes the call a no-op just as in
    // setOwlNote.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // Clearing a note that already has isOwl 0 rewrites the same value and has no other effect.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returning the statement here keeps the shared slot free for the next caller of this
      // method.
      __preparedStmtOfRemoveFromOwlNote.release(_stmt);
    }
  }

  // Suspend count of every row in the table, including notes with isOwl set. The false flag means
  // CoroutinesRoom runs the read without opening a transaction.
  @Override
  public Object count(Continuation<? super Integer> continuation) {
    final String _sql = "SELECT COUNT(*) FROM note";
    // acquire takes a pooled query object that needs no arguments. The object is released in
    // finally after its single read, so it must not be used once the callable returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) yields one row and its value is read from column 0. An empty cursor or a NULL
          // column would both give a null Integer instead of a number.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The cursor is closed first and then the query object goes back to the pool. Both steps
          // sit in finally, so they also run when reading throws.
          _statement.release();
        }
      }
    }, continuation);
  }

  // Suspend lookup of one note by id. It resumes with the entity, or with null when no row
  // matches.
  @Override
  public Object getNote(final String noteId, Continuation<? super NoteCacheEntity> continuation) {
    // Each column is aliased to its own name so the name lookups below can find it. LIMIT 1 stops
    // after the first matching row.
    final String _sql = "SELECT `note`.`id` AS `id`, `note`.`createdAt` AS `createdAt`, `note`.`style` AS `style`, `note`.`title` AS `title`, `note`.`baseColor` AS `baseColor`, `note`.`color` AS `color`, `note`.`colorToolbar` AS `colorToolbar`, `note`.`remindAt` AS `remindAt`, `note`.`labels` AS `labels`, `note`.`documents` AS `documents`, `note`.`checkList` AS `checkList`, `note`.`images` AS `images`, `note`.`audioRecords` AS `audioRecords`, `note`.`modifiedAt` AS `modifiedAt`, `note`.`isOwl` AS `isOwl` FROM note WHERE note.id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null noteId binds NULL, which matches no row, so the result is then null.
    if (noteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, noteId);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<NoteCacheEntity>() {
      @Override
      public NoteCacheEntity call() throws Exception {
        // The false argument skips copying the cursor into memory, and no cancellation signal is
        // passed. The cursor is read directly while the callable runs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are found by name, not by position. getColumnIndexOrThrow throws if a
          // name is missing from the result, so renaming a column in the SQL without renaming it
          // here makes every read fail.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfBaseColor = CursorUtil.getColumnIndexOrThrow(_cursor, "baseColor");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfColorToolbar = CursorUtil.getColumnIndexOrThrow(_cursor, "colorToolbar");
          final int _cursorIndexOfRemindAt = CursorUtil.getColumnIndexOrThrow(_cursor, "remindAt");
          final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "labels");
          final int _cursorIndexOfDocuments = CursorUtil.getColumnIndexOrThrow(_cursor, "documents");
          final int _cursorIndexOfCheckList = CursorUtil.getColumnIndexOrThrow(_cursor, "checkList");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfAudioRecords = CursorUtil.getColumnIndexOrThrow(_cursor, "audioRecords");
          final int _cursorIndexOfModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedAt");
          final int _cursorIndexOfIsOwl = CursorUtil.getColumnIndexOrThrow(_cursor, "isOwl");
          final NoteCacheEntity _result;
          // moveToFirst returns false on an empty result, and that is how an unknown id turns into
          // a null result.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpStyle;
            _tmpStyle = _cursor.getString(_cursorIndexOfStyle);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpBaseColor;
            _tmpBaseColor = _cursor.getString(_cursorIndexOfBaseColor);
            final String _tmpColor;
            _tmpColor = _cursor.getString(_cursorIndexOfColor);
            final String _tmpColorToolbar;
            _tmpColorToolbar = _cursor.getString(_cursorIndexOfColorToolbar);
            final long _tmpRemindAt;
            _tmpRemindAt = _cursor.getLong(_cursorIndexOfRemindAt);
            final ArrayList<LabelCacheEntity> _tmpLabels;
            final String _tmp;
            // A NULL labels column comes back from getString as null and goes to toLabels
            // unchanged. What the field then holds depends on that converter.
            _tmp = _cursor.getString(_cursorIndexOfLabels);
            _tmpLabels = __dataConverter.toLabels(_tmp);
            final ArrayList<DocumentLine> _tmpDocuments;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfDocuments);
            _tmpDocuments = __dataConverter.toDocuments(_tmp_1);
            final ArrayList<CheckableLine> _tmpCheckList;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfCheckList);
            _tmpCheckList = __dataConverter.toCheckList(_tmp_2);
            final ArrayList<ImageLineContainer> _tmpImages;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfImages);
            // Images are decoded with toImagesCon, the inverse of the fromImagesCon call in both
            // bind methods.
            _tmpImages = __dataConverter.toImagesCon(_tmp_3);
            final ArrayList<AudioLine> _tmpAudioRecords;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfAudioRecords);
            _tmpAudioRecords = __dataConverter.toAudioRecords(_tmp_4);
            final long _tmpModifiedAt;
            _tmpModifiedAt = _cursor.getLong(_cursorIndexOfModifiedAt);
            final int _tmpIsOwl;
            _tmpIsOwl = _cursor.getInt(_cursorIndexOfIsOwl);
            // Values go to the constructor by position in column order. Swapping two arguments of
            // the same type, such as baseColor and color, would still compile but would mix up the
            // fields.
            _result = new NoteCacheEntity(_tmpId,_tmpCreatedAt,_tmpStyle,_tmpTitle,_tmpBaseColor,_tmpColor,_tmpColorToolbar,_tmpRemindAt,_tmpLabels,_tmpDocuments,_tmpCheckList,_tmpImages,_tmpAudioRecords,_tmpModifiedAt,_tmpIsOwl);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The query object is single-use here: it is released as soon as the one read finishes.
          _statement.release();
        }
      }
    }, continuation);
  }

  // Blocking snapshot of every note, owl or not. There is no ORDER BY, so row order is whatever
  // SQLite returns.
  @Override
  public List<NoteCacheEntity> getNotesNotLiveData() {
    final String _sql = "SELECT `note`.`id` AS `id`, `note`.`createdAt` AS `createdAt`, `note`.`style` AS `style`, `note`.`title` AS `title`, `note`.`baseColor` AS `baseColor`, `note`.`color` AS `color`, `note`.`colorToolbar` AS `colorToolbar`, `note`.`remindAt` AS `remindAt`, `note`.`labels` AS `labels`, `note`.`documents` AS `documents`, `note`.`checkList` AS `checkList`, `note`.`images` AS `images`, `note`.`audioRecords` AS `audioRecords`, `note`.`modifiedAt` AS `modifiedAt`, `note`.`isOwl` AS `isOwl` FROM note";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The same guard as the blocking writers: this read refuses to run on behalf of a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfBaseColor = CursorUtil.getColumnIndexOrThrow(_cursor, "baseColor");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfColorToolbar = CursorUtil.getColumnIndexOrThrow(_cursor, "colorToolbar");
      final int _cursorIndexOfRemindAt = CursorUtil.getColumnIndexOrThrow(_cursor, "remindAt");
      final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "labels");
      final int _cursorIndexOfDocuments = CursorUtil.getColumnIndexOrThrow(_cursor, "documents");
      final int _cursorIndexOfCheckList = CursorUtil.getColumnIndexOrThrow(_cursor, "checkList");
      final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
      final int _cursorIndexOfAudioRecords = CursorUtil.getColumnIndexOrThrow(_cursor, "audioRecords");
      final int _cursorIndexOfModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedAt");
      final int _cursorIndexOfIsOwl = CursorUtil.getColumnIndexOrThrow(_cursor, "isOwl");
      // The list is sized from the cursor's row count, so it does not need to grow while it fills.
      final List<NoteCacheEntity> _result = new ArrayList<NoteCacheEntity>(_cursor.getCount());
      // The cursor starts before the first row, so the loop visits each row once. An empty table
      // yields an empty list, never null.
      while(_cursor.moveToNext()) {
        final NoteCacheEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final String _tmpStyle;
        _tmpStyle = _cursor.getString(_cursorIndexOfStyle);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpBaseColor;
        _tmpBaseColor = _cursor.getString(_cursorIndexOfBaseColor);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        final String _tmpColorToolbar;
        _tmpColorToolbar = _cursor.getString(_cursorIndexOfColorToolbar);
        final long _tmpRemindAt;
        _tmpRemindAt = _cursor.getLong(_cursorIndexOfRemindAt);
        final ArrayList<LabelCacheEntity> _tmpLabels;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfLabels);
        _tmpLabels = __dataConverter.toLabels(_tmp);
        final ArrayList<DocumentLine> _tmpDocuments;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfDocuments);
        _tmpDocuments = __dataConverter.toDocuments(_tmp_1);
        final ArrayList<CheckableLine> _tmpCheckList;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfCheckList);
        _tmpCheckList = __dataConverter.toCheckList(_tmp_2);
        final ArrayList<ImageLineContainer> _tmpImages;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfImages);
        _tmpImages = __dataConverter.toImagesCon(_tmp_3);
        final ArrayList<AudioLine> _tmpAudioRecords;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfAudioRecords);
        _tmpAudioRecords = __dataConverter.toAudioRecords(_tmp_4);
        final long _tmpModifiedAt;
        _tmpModifiedAt = _cursor.getLong(_cursorIndexOfModifiedAt);
        final int _tmpIsOwl;
        _tmpIsOwl = _cursor.getInt(_cursorIndexOfIsOwl);
        _item = new NoteCacheEntity(_tmpId,_tmpCreatedAt,_tmpStyle,_tmpTitle,_tmpBaseColor,_tmpColor,_tmpColorToolbar,_tmpRemindAt,_tmpLabels,_tmpDocuments,_tmpCheckList,_tmpImages,_tmpAudioRecords,_tmpModifiedAt,_tmpIsOwl);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query object is released after the cursor closes; neither outlives this call.
      _statement.release();
    }
  }

  // Observable list of notes whose isOwl is 0. Notes with any other isOwl value, such as 1 after
  // setOwlNote, are left out.
  @Override
  public LiveData<List<NoteCacheEntity>> getNotes() {
    // SQLite treats == the same as =. getNotes and getOwlNotes split the table cleanly only while
    // isOwl holds 0 or 1; a row holding any other number would appear in neither list.
    final String _sql = "SELECT `note`.`id` AS `id`, `note`.`createdAt` AS `createdAt`, `note`.`style` AS `style`, `note`.`title` AS `title`, `note`.`baseColor` AS `baseColor`, `note`.`color` AS `color`, `note`.`colorToolbar` AS `colorToolbar`, `note`.`remindAt` AS `remindAt`, `note`.`labels` AS `labels`, `note`.`documents` AS `documents`, `note`.`checkList` AS `checkList`, `note`.`images` AS `images`, `note`.`audioRecords` AS `audioRecords`, `note`.`modifiedAt` AS `modifiedAt`, `note`.`isOwl` AS `isOwl` FROM note WHERE isOwl == 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createLiveData watches the note table. Each commit that touches it reruns call() and posts a
    // fresh list while the LiveData has active observers, and the false flag runs the query
    // outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"note"}, false, new Callable<List<NoteCacheEntity>>() {
      @Override
      public List<NoteCacheEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfBaseColor = CursorUtil.getColumnIndexOrThrow(_cursor, "baseColor");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfColorToolbar = CursorUtil.getColumnIndexOrThrow(_cursor, "colorToolbar");
          final int _cursorIndexOfRemindAt = CursorUtil.getColumnIndexOrThrow(_cursor, "remindAt");
          final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "labels");
          final int _cursorIndexOfDocuments = CursorUtil.getColumnIndexOrThrow(_cursor, "documents");
          final int _cursorIndexOfCheckList = CursorUtil.getColumnIndexOrThrow(_cursor, "checkList");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfAudioRecords = CursorUtil.getColumnIndexOrThrow(_cursor, "audioRecords");
          final int _cursorIndexOfModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedAt");
          final int _cursorIndexOfIsOwl = CursorUtil.getColumnIndexOrThrow(_cursor, "isOwl");
          // A new list is built on every rerun, so observers receive a fresh instance each time
          // rather than an updated old one.
          final List<NoteCacheEntity> _result = new ArrayList<NoteCacheEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NoteCacheEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpStyle;
            _tmpStyle = _cursor.getString(_cursorIndexOfStyle);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpBaseColor;
            _tmpBaseColor = _cursor.getString(_cursorIndexOfBaseColor);
            final String _tmpColor;
            _tmpColor = _cursor.getString(_cursorIndexOfColor);
            final String _tmpColorToolbar;
            _tmpColorToolbar = _cursor.getString(_cursorIndexOfColorToolbar);
            final long _tmpRemindAt;
            _tmpRemindAt = _cursor.getLong(_cursorIndexOfRemindAt);
            final ArrayList<LabelCacheEntity> _tmpLabels;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfLabels);
            _tmpLabels = __dataConverter.toLabels(_tmp);
            final ArrayList<DocumentLine> _tmpDocuments;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfDocuments);
            _tmpDocuments = __dataConverter.toDocuments(_tmp_1);
            final ArrayList<CheckableLine> _tmpCheckList;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfCheckList);
            _tmpCheckList = __dataConverter.toCheckList(_tmp_2);
            final ArrayList<ImageLineContainer> _tmpImages;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfImages);
            _tmpImages = __dataConverter.toImagesCon(_tmp_3);
            final ArrayList<AudioLine> _tmpAudioRecords;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfAudioRecords);
            _tmpAudioRecords = __dataConverter.toAudioRecords(_tmp_4);
            final long _tmpModifiedAt;
            _tmpModifiedAt = _cursor.getLong(_cursorIndexOfModifiedAt);
            final int _tmpIsOwl;
            _tmpIsOwl = _cursor.getInt(_cursorIndexOfIsOwl);
            _item = new NoteCacheEntity(_tmpId,_tmpCreatedAt,_tmpStyle,_tmpTitle,_tmpBaseColor,_tmpColor,_tmpColorToolbar,_tmpRemindAt,_tmpLabels,_tmpDocuments,_tmpCheckList,_tmpImages,_tmpAudioRecords,_tmpModifiedAt,_tmpIsOwl);
            _result.add(_item);
          }
          // The whole list is returned in one piece. Rows appear in SQLite's order, since this
          // query has no ORDER BY.
          return _result;
        } finally {
          // Only the cursor is closed per run. The query object stays bound because the same
          // callable runs again on every invalidation.
          _cursor.close();
        }
      }

      // The pooled query object is released only when this callable is finalized, which happens
      // once the LiveData holding it has been garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Observable list of the notes that setOwlNote has marked, that is, rows with isOwl equal to 1.
  @Override
  public LiveData<List<NoteCacheEntity>> getOwlNotes() {
    // This uses a single = where getNotes uses ==. The two are equivalent in SQLite, and only the
    // value 1 selects a row here.
    final String _sql = "SELECT `note`.`id` AS `id`, `note`.`createdAt` AS `createdAt`, `note`.`style` AS `style`, `note`.`title` AS `title`, `note`.`baseColor` AS `baseColor`, `note`.`color` AS `color`, `note`.`colorToolbar` AS `colorToolbar`, `note`.`remindAt` AS `remindAt`, `note`.`labels` AS `labels`, `note`.`documents` AS `documents`, `note`.`checkList` AS `checkList`, `note`.`images` AS `images`, `note`.`audioRecords` AS `audioRecords`, `note`.`modifiedAt` AS `modifiedAt`, `note`.`isOwl` AS `isOwl` FROM note WHERE isOwl = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This list refreshes on the same invalidation as getNotes. A setOwlNote call therefore
    // updates both lists: the note leaves one and joins the other.
    return __db.getInvalidationTracker().createLiveData(new String[]{"note"}, false, new Callable<List<NoteCacheEntity>>() {
      @Override
      public List<NoteCacheEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfBaseColor = CursorUtil.getColumnIndexOrThrow(_cursor, "baseColor");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfColorToolbar = CursorUtil.getColumnIndexOrThrow(_cursor, "colorToolbar");
          final int _cursorIndexOfRemindAt = CursorUtil.getColumnIndexOrThrow(_cursor, "remindAt");
          final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "labels");
          final int _cursorIndexOfDocuments = CursorUtil.getColumnIndexOrThrow(_cursor, "documents");
          final int _cursorIndexOfCheckList = CursorUtil.getColumnIndexOrThrow(_cursor, "checkList");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfAudioRecords = CursorUtil.getColumnIndexOrThrow(_cursor, "audioRecords");
          final int _cursorIndexOfModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedAt");
          final int _cursorIndexOfIsOwl = CursorUtil.getColumnIndexOrThrow(_cursor, "isOwl");
          // The list is presized from the current row count of this run's cursor.
          final List<NoteCacheEntity> _result = new ArrayList<NoteCacheEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NoteCacheEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpStyle;
            _tmpStyle = _cursor.getString(_cursorIndexOfStyle);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpBaseColor;
            _tmpBaseColor = _cursor.getString(_cursorIndexOfBaseColor);
            final String _tmpColor;
            _tmpColor = _cursor.getString(_cursorIndexOfColor);
            final String _tmpColorToolbar;
            _tmpColorToolbar = _cursor.getString(_cursorIndexOfColorToolbar);
            final long _tmpRemindAt;
            _tmpRemindAt = _cursor.getLong(_cursorIndexOfRemindAt);
            final ArrayList<LabelCacheEntity> _tmpLabels;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfLabels);
            _tmpLabels = __dataConverter.toLabels(_tmp);
            final ArrayList<DocumentLine> _tmpDocuments;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfDocuments);
            _tmpDocuments = __dataConverter.toDocuments(_tmp_1);
            final ArrayList<CheckableLine> _tmpCheckList;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfCheckList);
            _tmpCheckList = __dataConverter.toCheckList(_tmp_2);
            final ArrayList<ImageLineContainer> _tmpImages;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfImages);
            _tmpImages = __dataConverter.toImagesCon(_tmp_3);
            final ArrayList<AudioLine> _tmpAudioRecords;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfAudioRecords);
            _tmpAudioRecords = __dataConverter.toAudioRecords(_tmp_4);
            final long _tmpModifiedAt;
            _tmpModifiedAt = _cursor.getLong(_cursorIndexOfModifiedAt);
            final int _tmpIsOwl;
            _tmpIsOwl = _cursor.getInt(_cursorIndexOfIsOwl);
            _item = new NoteCacheEntity(_tmpId,_tmpCreatedAt,_tmpStyle,_tmpTitle,_tmpBaseColor,_tmpColor,_tmpColorToolbar,_tmpRemindAt,_tmpLabels,_tmpDocuments,_tmpCheckList,_tmpImages,_tmpAudioRecords,_tmpModifiedAt,_tmpIsOwl);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Each rerun opens a new cursor and closes it here, while the bound query object stays
          // alive.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // As in getNotes, the query object is returned to the pool only once the callable is
        // finalized.
        _statement.release();
      }
    });
  }

  // Observable list of notes whose title contains the search key. Owl and non-owl notes are both
  // included, since there is no isOwl filter.
  @Override
  public LiveData<List<NoteCacheEntity>> searchNotes(final String keySearch) {
    // The key is wrapped in % on both sides, so "ab" becomes the pattern %ab% and matches titles
    // such as "Grab bag". SQLite's LIKE ignores ASCII case by default, and any % or _ typed in the
    // key also acts as a wildcard.
    final String _sql = "SELECT `note`.`id` AS `id`, `note`.`createdAt` AS `createdAt`, `note`.`style` AS `style`, `note`.`title` AS `title`, `note`.`baseColor` AS `baseColor`, `note`.`color` AS `color`, `note`.`colorToolbar` AS `colorToolbar`, `note`.`remindAt` AS `remindAt`, `note`.`labels` AS `labels`, `note`.`documents` AS `documents`, `note`.`checkList` AS `checkList`, `note`.`images` AS `images`, `note`.`audioRecords` AS `audioRecords`, `note`.`modifiedAt` AS `modifiedAt`, `note`.`isOwl` AS `isOwl` FROM note WHERE title LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key makes the concatenation NULL. LIKE against NULL is never true, so the list is
    // then empty.
    if (keySearch == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keySearch);
    }
    // The key is bound once, before the LiveData exists. Every rerun on invalidation repeats the
    // same search, and a different key needs a new call.
    return __db.getInvalidationTracker().createLiveData(new String[]{"note"}, false, new Callable<List<NoteCacheEntity>>() {
      @Override
      public List<NoteCacheEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfBaseColor = CursorUtil.getColumnIndexOrThrow(_cursor, "baseColor");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfColorToolbar = CursorUtil.getColumnIndexOrThrow(_cursor, "colorToolbar");
          final int _cursorIndexOfRemindAt = CursorUtil.getColumnIndexOrThrow(_cursor, "remindAt");
          final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "labels");
          final int _cursorIndexOfDocuments = CursorUtil.getColumnIndexOrThrow(_cursor, "documents");
          final int _cursorIndexOfCheckList = CursorUtil.getColumnIndexOrThrow(_cursor, "checkList");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfAudioRecords = CursorUtil.getColumnIndexOrThrow(_cursor, "audioRecords");
          final int _cursorIndexOfModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedAt");
          final int _cursorIndexOfIsOwl = CursorUtil.getColumnIndexOrThrow(_cursor, "isOwl");
          final List<NoteCacheEntity> _result = new ArrayList<NoteCacheEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NoteCacheEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpStyle;
            _tmpStyle = _cursor.getString(_cursorIndexOfStyle);
            final String _tmpTitle;
            // A NULL title is never matched by LIKE, so every row in this result has a title that
            // is not null.
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpBaseColor;
            _tmpBaseColor = _cursor.getString(_cursorIndexOfBaseColor);
            final String _tmpColor;
            _tmpColor = _cursor.getString(_cursorIndexOfColor);
            final String _tmpColorToolbar;
            _tmpColorToolbar = _cursor.getString(_cursorIndexOfColorToolbar);
            final long _tmpRemindAt;
            _tmpRemindAt = _cursor.getLong(_cursorIndexOfRemindAt);
            final ArrayList<LabelCacheEntity> _tmpLabels;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfLabels);
            _tmpLabels = __dataConverter.toLabels(_tmp);
            final ArrayList<DocumentLine> _tmpDocuments;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfDocuments);
            _tmpDocuments = __dataConverter.toDocuments(_tmp_1);
            final ArrayList<CheckableLine> _tmpCheckList;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfCheckList);
            _tmpCheckList = __dataConverter.toCheckList(_tmp_2);
            final ArrayList<ImageLineContainer> _tmpImages;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfImages);
            _tmpImages = __dataConverter.toImagesCon(_tmp_3);
            final ArrayList<AudioLine> _tmpAudioRecords;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfAudioRecords);
            _tmpAudioRecords = __dataConverter.toAudioRecords(_tmp_4);
            final long _tmpModifiedAt;
            _tmpModifiedAt = _cursor.getLong(_cursorIndexOfModifiedAt);
            final int _tmpIsOwl;
            _tmpIsOwl = _cursor.getInt(_cursorIndexOfIsOwl);
            _item = new NoteCacheEntity(_tmpId,_tmpCreatedAt,_tmpStyle,_tmpTitle,_tmpBaseColor,_tmpColor,_tmpColorToolbar,_tmpRemindAt,_tmpLabels,_tmpDocuments,_tmpCheckList,_tmpImages,_tmpAudioRecords,_tmpModifiedAt,_tmpIsOwl);
            // Matching rows are added in the order SQLite returns them; the search applies no
            // ranking or sorting.
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed per run; the bound key and its query object are kept for the next
          // rerun.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releasing the query object also drops the bound search key, once the LiveData is gone.
        _statement.release();
      }
    });
  }

  // Observable list of all notes, owl or not, sorted by title.
  @Override
  public LiveData<List<NoteCacheEntity>> getNotesOrderByTitle() {
    // Sorting uses the title column's collation. Under SQLite's default BINARY collation, NULL
    // titles come first and uppercase sorts before lowercase, so "Zebra" comes before "apple".
    final String _sql = "SELECT `note`.`id` AS `id`, `note`.`createdAt` AS `createdAt`, `note`.`style` AS `style`, `note`.`title` AS `title`, `note`.`baseColor` AS `baseColor`, `note`.`color` AS `color`, `note`.`colorToolbar` AS `colorToolbar`, `note`.`remindAt` AS `remindAt`, `note`.`labels` AS `labels`, `note`.`documents` AS `documents`, `note`.`checkList` AS `checkList`, `note`.`images` AS `images`, `note`.`audioRecords` AS `audioRecords`, `note`.`modifiedAt` AS `modifiedAt`, `note`.`isOwl` AS `isOwl` FROM note ORDER BY title ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The list is re-sorted on every rerun, so a note whose title changes moves to its new place
    // in the next emission.
    return __db.getInvalidationTracker().createLiveData(new String[]{"note"}, false, new Callable<List<NoteCacheEntity>>() {
      @Override
      public List<NoteCacheEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfBaseColor = CursorUtil.getColumnIndexOrThrow(_cursor, "baseColor");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfColorToolbar = CursorUtil.getColumnIndexOrThrow(_cursor, "colorToolbar");
          final int _cursorIndexOfRemindAt = CursorUtil.getColumnIndexOrThrow(_cursor, "remindAt");
          final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "labels");
          final int _cursorIndexOfDocuments = CursorUtil.getColumnIndexOrThrow(_cursor, "documents");
          final int _cursorIndexOfCheckList = CursorUtil.getColumnIndexOrThrow(_cursor, "checkList");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfAudioRecords = CursorUtil.getColumnIndexOrThrow(_cursor, "audioRecords");
          final int _cursorIndexOfModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedAt");
          final int _cursorIndexOfIsOwl = CursorUtil.getColumnIndexOrThrow(_cursor, "isOwl");
          // The list is presized from the cursor's count; the order of added rows is the order
          // given by ORDER BY.
          final List<NoteCacheEntity> _result = new ArrayList<NoteCacheEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NoteCacheEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpStyle;
            _tmpStyle = _cursor.getString(_cursorIndexOfStyle);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpBaseColor;
            _tmpBaseColor = _cursor.getString(_cursorIndexOfBaseColor);
            final String _tmpColor;
            _tmpColor = _cursor.getString(_cursorIndexOfColor);
            final String _tmpColorToolbar;
            _tmpColorToolbar = _cursor.getString(_cursorIndexOfColorToolbar);
            final long _tmpRemindAt;
            _tmpRemindAt = _cursor.getLong(_cursorIndexOfRemindAt);
            final ArrayList<LabelCacheEntity> _tmpLabels;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfLabels);
            _tmpLabels = __dataConverter.toLabels(_tmp);
            final ArrayList<DocumentLine> _tmpDocuments;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfDocuments);
            _tmpDocuments = __dataConverter.toDocuments(_tmp_1);
            final ArrayList<CheckableLine> _tmpCheckList;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfCheckList);
            _tmpCheckList = __dataConverter.toCheckList(_tmp_2);
            final ArrayList<ImageLineContainer> _tmpImages;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfImages);
            _tmpImages = __dataConverter.toImagesCon(_tmp_3);
            final ArrayList<AudioLine> _tmpAudioRecords;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfAudioRecords);
            _tmpAudioRecords = __dataConverter.toAudioRecords(_tmp_4);
            final long _tmpModifiedAt;
            _tmpModifiedAt = _cursor.getLong(_cursorIndexOfModifiedAt);
            final int _tmpIsOwl;
            _tmpIsOwl = _cursor.getInt(_cursorIndexOfIsOwl);
            _item = new NoteCacheEntity(_tmpId,_tmpCreatedAt,_tmpStyle,_tmpTitle,_tmpBaseColor,_tmpColor,_tmpColorToolbar,_tmpRemindAt,_tmpLabels,_tmpDocuments,_tmpCheckList,_tmpImages,_tmpAudioRecords,_tmpModifiedAt,_tmpIsOwl);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor closes here; the query object is kept because the tracker calls this
          // method again.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query object is returned only when the callable is finalized, following the same
        // lifetime as the other LiveData queries.
        _statement.release();
      }
    });
  }

  // Observable list of all notes, owl or not, sorted by the stored color value.
  @Override
  public LiveData<List<NoteCacheEntity>> getNotesOrderByColor() {
    // Rows compare on the color column only. Notes with equal colors come back in no guaranteed
    // mutual order, and NULL colors sort before every other value.
    final String _sql = "SELECT `note`.`id` AS `id`, `note`.`createdAt` AS `createdAt`, `note`.`style` AS `style`, `note`.`title` AS `title`, `note`.`baseColor` AS `baseColor`, `note`.`color` AS `color`, `note`.`colorToolbar` AS `colorToolbar`, `note`.`remindAt` AS `remindAt`, `note`.`labels` AS `labels`, `note`.`documents` AS `documents`, `note`.`checkList` AS `checkList`, `note`.`images` AS `images`, `note`.`audioRecords` AS `audioRecords`, `note`.`modifiedAt` AS `modifiedAt`, `note`.`isOwl` AS `isOwl` FROM note ORDER BY color ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Like the other observable queries, this reruns after any write to the note table, including
    // changes that do not affect color.
    return __db.getInvalidationTracker().createLiveData(new String[]{"note"}, false, new Callable<List<NoteCacheEntity>>() {
      @Override
      public List<NoteCacheEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfBaseColor = CursorUtil.getColumnIndexOrThrow(_cursor, "baseColor");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfColorToolbar = CursorUtil.getColumnIndexOrThrow(_cursor, "colorToolbar");
          final int _cursorIndexOfRemindAt = CursorUtil.getColumnIndexOrThrow(_cursor, "remindAt");
          final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "labels");
          final int _cursorIndexOfDocuments = CursorUtil.getColumnIndexOrThrow(_cursor, "documents");
          final int _cursorIndexOfCheckList = CursorUtil.getColumnIndexOrThrow(_cursor, "checkList");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfAudioRecords = CursorUtil.getColumnIndexOrThrow(_cursor, "audioRecords");
          final int _cursorIndexOfModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedAt");
          final int _cursorIndexOfIsOwl = CursorUtil.getColumnIndexOrThrow(_cursor, "isOwl");
          // A new list is sized from this run's row count.
          final List<NoteCacheEntity> _result = new ArrayList<NoteCacheEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NoteCacheEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpStyle;
            _tmpStyle = _cursor.getString(_cursorIndexOfStyle);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpBaseColor;
            _tmpBaseColor = _cursor.getString(_cursorIndexOfBaseColor);
            final String _tmpColor;
            _tmpColor = _cursor.getString(_cursorIndexOfColor);
            final String _tmpColorToolbar;
            _tmpColorToolbar = _cursor.getString(_cursorIndexOfColorToolbar);
            final long _tmpRemindAt;
            _tmpRemindAt = _cursor.getLong(_cursorIndexOfRemindAt);
            final ArrayList<LabelCacheEntity> _tmpLabels;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfLabels);
            _tmpLabels = __dataConverter.toLabels(_tmp);
            final ArrayList<DocumentLine> _tmpDocuments;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfDocuments);
            _tmpDocuments = __dataConverter.toDocuments(_tmp_1);
            final ArrayList<CheckableLine> _tmpCheckList;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfCheckList);
            _tmpCheckList = __dataConverter.toCheckList(_tmp_2);
            final ArrayList<ImageLineContainer> _tmpImages;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfImages);
            _tmpImages = __dataConverter.toImagesCon(_tmp_3);
            final ArrayList<AudioLine> _tmpAudioRecords;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfAudioRecords);
            _tmpAudioRecords = __dataConverter.toAudioRecords(_tmp_4);
            final long _tmpModifiedAt;
            _tmpModifiedAt = _cursor.getLong(_cursorIndexOfModifiedAt);
            final int _tmpIsOwl;
            _tmpIsOwl = _cursor.getInt(_cursorIndexOfIsOwl);
            _item = new NoteCacheEntity(_tmpId,_tmpCreatedAt,_tmpStyle,_tmpTitle,_tmpBaseColor,_tmpColor,_tmpColorToolbar,_tmpRemindAt,_tmpLabels,_tmpDocuments,_tmpCheckList,_tmpImages,_tmpAudioRecords,_tmpModifiedAt,_tmpIsOwl);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after the list is complete; the list itself stays valid after
          // that.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // This release happens at finalization and never during normal reruns.
        _statement.release();
      }
    });
  }

  // Observable list of all notes, owl or not, ordered from the smallest createdAt to the largest.
  @Override
  public LiveData<List<NoteCacheEntity>> getNotesOrderByCreatedTime() {
    // createdAt is also the match key in resetRemindNote. Notes sharing a createdAt sort next to
    // each other here, in no guaranteed order among themselves.
    final String _sql = "SELECT `note`.`id` AS `id`, `note`.`createdAt` AS `createdAt`, `note`.`style` AS `style`, `note`.`title` AS `title`, `note`.`baseColor` AS `baseColor`, `note`.`color` AS `color`, `note`.`colorToolbar` AS `colorToolbar`, `note`.`remindAt` AS `remindAt`, `note`.`labels` AS `labels`, `note`.`documents` AS `documents`, `note`.`checkList` AS `checkList`, `note`.`images` AS `images`, `note`.`audioRecords` AS `audioRecords`, `note`.`modifiedAt` AS `modifiedAt`, `note`.`isOwl` AS `isOwl` FROM note ORDER BY createdAt ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag means the query runs without its own transaction; Room reruns it after each
    // write that touches the note table.
    return __db.getInvalidationTracker().createLiveData(new String[]{"note"}, false, new Callable<List<NoteCacheEntity>>() {
      @Override
      public List<NoteCacheEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfBaseColor = CursorUtil.getColumnIndexOrThrow(_cursor, "baseColor");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfColorToolbar = CursorUtil.getColumnIndexOrThrow(_cursor, "colorToolbar");
          final int _cursorIndexOfRemindAt = CursorUtil.getColumnIndexOrThrow(_cursor, "remindAt");
          final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "labels");
          final int _cursorIndexOfDocuments = CursorUtil.getColumnIndexOrThrow(_cursor, "documents");
          final int _cursorIndexOfCheckList = CursorUtil.getColumnIndexOrThrow(_cursor, "checkList");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfAudioRecords = CursorUtil.getColumnIndexOrThrow(_cursor, "audioRecords");
          final int _cursorIndexOfModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedAt");
          final int _cursorIndexOfIsOwl = CursorUtil.getColumnIndexOrThrow(_cursor, "isOwl");
          // The list holds exactly the rows of this run, sized from the cursor's count.
          final List<NoteCacheEntity> _result = new ArrayList<NoteCacheEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NoteCacheEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpStyle;
            _tmpStyle = _cursor.getString(_cursorIndexOfStyle);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpBaseColor;
            _tmpBaseColor = _cursor.getString(_cursorIndexOfBaseColor);
            final String _tmpColor;
            _tmpColor = _cursor.getString(_cursorIndexOfColor);
            final String _tmpColorToolbar;
            _tmpColorToolbar = _cursor.getString(_cursorIndexOfColorToolbar);
            final long _tmpRemindAt;
            _tmpRemindAt = _cursor.getLong(_cursorIndexOfRemindAt);
            final ArrayList<LabelCacheEntity> _tmpLabels;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfLabels);
            _tmpLabels = __dataConverter.toLabels(_tmp);
            final ArrayList<DocumentLine> _tmpDocuments;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfDocuments);
            _tmpDocuments = __dataConverter.toDocuments(_tmp_1);
            final ArrayList<CheckableLine> _tmpCheckList;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfCheckList);
            _tmpCheckList = __dataConverter.toCheckList(_tmp_2);
            final ArrayList<ImageLineContainer> _tmpImages;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfImages);
            _tmpImages = __dataConverter.toImagesCon(_tmp_3);
            final ArrayList<AudioLine> _tmpAudioRecords;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfAudioRecords);
            _tmpAudioRecords = __dataConverter.toAudioRecords(_tmp_4);
            final long _tmpModifiedAt;
            _tmpModifiedAt = _cursor.getLong(_cursorIndexOfModifiedAt);
            final int _tmpIsOwl;
            _tmpIsOwl = _cursor.getInt(_cursorIndexOfIsOwl);
            // The same positional constructor call as in every other reader: the argument order
            // must match the NoteCacheEntity constructor.
            _item = new NoteCacheEntity(_tmpId,_tmpCreatedAt,_tmpStyle,_tmpTitle,_tmpBaseColor,_tmpColor,_tmpColorToolbar,_tmpRemindAt,_tmpLabels,_tmpDocuments,_tmpCheckList,_tmpImages,_tmpAudioRecords,_tmpModifiedAt,_tmpIsOwl);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor here frees it per run, while the query object waits for
          // finalization.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The last pooled query object of this class to be freed; each LiveData query releases its
        // own object this way.
        _statement.release();
      }
    });
  }
}
