/*
 * Lays typed reads and writes over a string key-value store whose subclasses supply contains,
 * getString, keys, delete and the string put. Byte arrays are stored as text decoded with
 * C.DEFAULT_ENCODING, and Hashtables are stored as JSON through JsonWriter and read back through
 * JsonReader. Streams are buffered into bytes first, so every typed write ends in the abstract
 * put(String, String).
 */
package com.zaldenex.framework11.service;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.parser.JsonReader;
import com.zaldenex.framework11.parser.JsonWriter;
import com.zaldenex.framework11.util.U;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The abstract persistence service.
 */
public abstract class AbstractPersistence {
  /**
   * The version Cache and Persistence open their databases with.
   */
  protected static final int DB_VERSION = 1;

  public AbstractPersistence() {
    super();
  }

  protected abstract boolean contains(String key);

  protected abstract String getString(String key);

  protected abstract String[] keys();

  /**
   * Subclasses may override this to drop entries; the base version keeps everything.
   */
  protected void reclaim(long timeframe) {
    // no-op
  }

  /**
   * Returns null for a null key, a missing entry, or an encoding failure, which is printed rather
   * than thrown.
   */
  public byte[] getBytes(String key) {
    byte[] data = null;
    if (key != null) {
      final String string = getString(key);
      if (string != null) {
        try {
          data = string.getBytes(C.DEFAULT_ENCODING);
        } catch (final Exception eio) {
          eio.printStackTrace();
        }
      }
    }

    return data;
  }

  /**
   * Yields null for a null key, a missing entry, or text that JsonReader does not turn into a
   * Hashtable.
   */
  public Hashtable getHashtable(String key) {
    Hashtable hash = null;
    if (key != null) {
      final JsonReader reader = new JsonReader();
      final String string = getString(key);
      if (string != null) {
        final Object object = reader.read(string);
        if (object instanceof Hashtable) {
          hash = (Hashtable)object;
        }
      }
    }

    return hash;
  }

  protected abstract void delete(String key);

  /**
   * A null array makes the String constructor throw; that is caught and printed, so nothing is
   * stored.
   */
  public void put(String key, byte[] data) {
    try {
      put(key, new String(data, C.DEFAULT_ENCODING));
    }
    catch (final Exception bad) {
      bad.printStackTrace();
    }
  }

  public void put(String key, Hashtable data) {
    if ((key != null) && (data != null)) {
      final JsonWriter writer = new JsonWriter();
      final String string = writer.write(data);
      put(key, string);
    }
  }

  /**
   * Streams without mark support are ignored. For other streams the earlier entry is removed
   * first, and the stream is rewound to the caller's mark both before and after copying, so the
   * caller can read it again.
   */
  public void put(String key, InputStream data) {
    if ((key == null) || (data == null)) {
      return;
    }

    if (data.markSupported()) {
      if (contains(key)) {
        delete(key);
      }

      ByteArrayOutputStream bout = null;
      try {
        bout = new ByteArrayOutputStream();
        data.reset();
        final byte[] buffer = new byte[8192];
        int len = 0;
        while ((len = data.read(buffer)) > 0) {
          bout.write(buffer, 0, len);
        }

        put(key, bout.toByteArray());
        data.reset();
      }
      catch (final Exception eio) {
        eio.printStackTrace();
      }
      finally {
        U.closeOut(bout);
      }
    }
  }

  protected abstract void put(String key, String data);
}
