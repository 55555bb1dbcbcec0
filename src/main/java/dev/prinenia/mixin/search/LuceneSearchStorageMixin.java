/*
 * Turns the pending entries of JEI's Lucene search storage into index documents in batches as put
 * is called, instead of leaving them all in memory until the index closes. Before each put, the
 * key length is added to a running character count. Once pending holds 1024 entries or the count
 * reaches 256K characters, writePending converts the pending entries into documents and adds them
 * through one IndexWriter that stays open across batches. It then removes the written entries from
 * pending. refresh and removeAll first close that writer, which commits the documents and sets
 * readerDirty. The entry accessors key() and valueId() are bound once from the first entry's
 * class, through method handles with plain reflection as the fallback.
 */
package dev.prinenia.mixin.search;

import dev.prinenia.MixinApplied;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.ArrayList;

import mezz.jei.common.search.LuceneSearchStorage;
import mezz.jei.modshade.org.apache.lucene.analysis.Analyzer;
import mezz.jei.modshade.org.apache.lucene.document.Document;
import mezz.jei.modshade.org.apache.lucene.document.Field;
import mezz.jei.modshade.org.apache.lucene.document.IntPoint;
import mezz.jei.modshade.org.apache.lucene.document.NumericDocValuesField;
import mezz.jei.modshade.org.apache.lucene.document.StringField;
import mezz.jei.modshade.org.apache.lucene.index.IndexWriter;
import mezz.jei.modshade.org.apache.lucene.index.IndexWriterConfig;
import mezz.jei.modshade.org.apache.lucene.store.Directory;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * {@code LuceneSearchStorage.put} appends each entry to an in-memory
 * {@code pending} list that is otherwise only written to the index later.
 *
 * <p>This writes {@code pending} out in batches instead, keeping one
 * {@link IndexWriter} open between batches. The writer is closed, which
 * commits every document written so far, at the start of {@code refresh()}
 * and of {@code removeAll()}.</p>
 */
@Mixin(value = LuceneSearchStorage.class, remap = false)
public abstract class LuceneSearchStorageMixin {
    /**
     * Entry count in pending at which a put writes the batch out; the check runs before put
     * appends, so the 1025th put writes the 1024 already present.
     */
    @Unique private static final int JEIASYNC_BATCH = 1024;
    /**
     * Key-length total of 256 * 1024 = 262144 characters that also triggers a write; it includes
     * the key of the put in progress.
     */
    @Unique private static final int JEIASYNC_BATCH_CHARS = 256 * 1024;
    /**
     * Shadowed list that put appends to; its entries are read only through the key() and valueId()
     * accessors bound in prinenia$bind.
     */
    @Shadow @Final private ArrayList<Object> pending;
    @Shadow @Final private Directory directory;
    @Shadow @Final private static Analyzer ANALYZER;
    @Shadow @Final private static String KEY_FIELD;
    @Shadow @Final private static String VALUE_FIELD;
    /**
     * Set to true each time the batch writer is closed, whether normally or after a failed batch.
     */
    @Shadow private boolean readerDirty;
    /**
     * Batch writer, opened by the first write and kept until refresh, removeAll or a failed batch
     * closes it; null means no writer is open.
     */
    @Unique @Nullable private IndexWriter prinenia$writer;
    /**
     * Sum of key lengths passed to put since the last write; every writePending call resets it to
     * zero.
     */
    @Unique private int prinenia$pendingChars;
    /**
     * Static, so the applied marker and the log line happen once per JVM rather than once per
     * storage instance.
     */
    @Unique private static volatile boolean prinenia$marked;

    /**
     * Runs before the original put body, so the entry being added is not yet in pending and starts
     * the next batch after a write.
     */
    @Inject(method = "put", at = @At("HEAD"), remap = false)
    private void prinenia$flushSearchBatch(final String key, final Object value, final CallbackInfo ci) {
        // A null key adds nothing to the character count.
        if (key != null) {
            this.prinenia$pendingChars += key.length();
        }
        if (this.pending.size() >= JEIASYNC_BATCH || this.prinenia$pendingChars >= JEIASYNC_BATCH_CHARS) {
            this.prinenia$writePending();
        }
    }

    /**
     * Committing the batched documents first means refresh runs after everything written so far is
     * in the index.
     */
    @Inject(method = "refresh", at = @At("HEAD"), remap = false)
    private void prinenia$closeSearchWriter(final CallbackInfo ci) {
        this.prinenia$closeWriter();
    }

    /**
     * Closing the writer first releases its lock on the directory before removeAll runs;
     * CallbackInfoReturnable matches removeAll's boolean return.
     */
    @Inject(method = "removeAll", at = @At("HEAD"), remap = false)
    private void prinenia$closeSearchWriterForDelete(final CallbackInfoReturnable<Boolean> cir) {
        this.prinenia$closeWriter();
    }

    /**
     * Builds documents for the first count entries and removes them from pending only after
     * addDocuments succeeds, so on failure pending keeps every entry. Synchronized on the storage
     * instance, the same monitor closeWriter uses.
     */
    @Unique
    private void prinenia$writePending() {
        synchronized (this) {
            final int count = this.pending.size();
            // Nothing pending: only the character count is reset, and no writer is opened.
            if (count == 0) {
                this.prinenia$pendingChars = 0;
                return;
            }
            if (!prinenia$marked) {
                prinenia$marked = true;
                MixinApplied.mark("search.LuceneSearchStorageMixin");
                LogManager.getLogger(LuceneSearchStorageMixin.class).info("prinenia: writing search strings in batches so they are not all held until the index closes");
            }
            // Reuses the open writer, or opens a new one on the shadowed directory.
            final IndexWriter writer = this.prinenia$openWriter();
            final ArrayList<Document> documents = new ArrayList<>(count);
            try {
                // Each document holds the key as an unstored, unanalyzed string field and the
                // value id twice: as a numeric doc value for reading back and as an IntPoint for
                // queries.
                for (int i = 0; i < count; i++) {
                    final Object entry = this.pending.get(i);
                    final Document document = new Document();
                    document.add(new StringField(KEY_FIELD, prinenia$keyOf(entry), Field.Store.NO));
                    final int valueId = prinenia$valueOf(entry);
                    document.add(new NumericDocValuesField(VALUE_FIELD, valueId));
                    document.add(new IntPoint(VALUE_FIELD, valueId));
                    documents.add(document);
                }
                // Added as one block: a failure partway leaves none of this batch in the index,
                // so closing the abandoned writer commits no part of what pending still holds.
                writer.addDocuments(documents);
            } catch (final IOException e) {
                // The failed writer is closed and dropped, so the next batch opens a fresh one and
                // writes the same pending entries again.
                this.prinenia$abandonWriter(e);
                throw new UncheckedIOException(e);
            } catch (final RuntimeException e) {
                this.prinenia$abandonWriter(e);
                throw e;
            }
            // When put appended nothing meanwhile, the whole list is cleared; otherwise only the
            // written prefix is removed. For example, with count 1024 and 1030 present, indices 0
            // to 1023 go and 6 remain.
            if (this.pending.size() == count) {
                this.pending.clear();
            } else {
                this.pending.subList(0, count).clear();
            }
            this.prinenia$pendingChars = 0;
        }
    }

    /**
     * Creates the writer with the storage's shared analyzer and a default config; it has no lock
     * of its own and is called only inside writePending's synchronized block.
     */
    @Unique
    private IndexWriter prinenia$openWriter() {
        IndexWriter writer = this.prinenia$writer;
        if (writer != null) {
            return writer;
        }
        final IndexWriterConfig config = new IndexWriterConfig(ANALYZER);
        try {
            writer = new IndexWriter(this.directory, config);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        this.prinenia$writer = writer;
        return writer;
    }

    /**
     * Commits by closing and does nothing when no writer is open. The field is nulled before
     * close, so a failing close is never retried on the same writer, and readerDirty is set in
     * finally so a failing close still sets it.
     */
    @Unique
    private void prinenia$closeWriter() {
        synchronized (this) {
            final IndexWriter writer = this.prinenia$writer;
            if (writer == null) {
                return;
            }
            this.prinenia$writer = null;
            try {
                writer.close();
            } catch (final IOException e) {
                throw new UncheckedIOException(e);
            } finally {
                this.readerDirty = true;
            }
        }
    }

    /**
     * Called from writePending's catch blocks while its lock is held. Close errors are attached as
     * suppressed exceptions, so the original failure is the one that propagates.
     */
    @Unique
    private void prinenia$abandonWriter(final Exception failure) {
        final IndexWriter writer = this.prinenia$writer;
        this.prinenia$writer = null;
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (final IOException | RuntimeException closeFailure) {
            failure.addSuppressed(closeFailure);
        }
        this.readerDirty = true;
    }

    /**
     * Accessors bound from the first entry's class; for each one a handle is used when set,
     * otherwise the matching reflective Method.
     */
    @Unique private static MethodHandle prinenia$keyCall;
    @Unique private static MethodHandle prinenia$valueCall;
    @Unique private static Method prinenia$keyReflect;
    @Unique private static Method prinenia$valueReflect;

    /**
     * Reads key() from an entry; any failure, including one thrown by the accessor itself, is
     * wrapped in IllegalStateException.
     */
    @Unique
    private static String prinenia$keyOf(final Object entry) {
        prinenia$bind(entry);
        try {
            final MethodHandle call = prinenia$keyCall;
            if (call != null) {
                // invokeExact needs the call to be exactly (Object)String. The asType in
                // prinenia$bind arranged that type, and entry is declared as Object.
                return (String) call.invokeExact(entry);
            }
            return (String) prinenia$keyReflect.invoke(entry);
        } catch (final Throwable failure) {
            throw new IllegalStateException("prinenia: cannot read a search key", failure);
        }
    }

    /**
     * Reads valueId() the same way as prinenia$keyOf, returning the primitive int.
     */
    @Unique
    private static int prinenia$valueOf(final Object entry) {
        prinenia$bind(entry);
        try {
            final MethodHandle call = prinenia$valueCall;
            if (call != null) {
                // The int cast makes the call site's type (Object)int, matching the asType from
                // prinenia$bind as invokeExact requires.
                return (int) call.invokeExact(entry);
            }
            return (int) prinenia$valueReflect.invoke(entry);
        } catch (final Throwable failure) {
            throw new IllegalStateException("prinenia: cannot read a search value", failure);
        }
    }

    /**
     * Double-checked binding: the unlocked test skips the class lock once a key accessor exists,
     * and the test inside the lock stops two threads binding at once. Every later entry is assumed
     * to share the first entry's class.
     */
    @Unique
    private static void prinenia$bind(final Object entry) {
        if (prinenia$keyCall != null || prinenia$keyReflect != null) {
            return;
        }
        synchronized (LuceneSearchStorageMixin.class) {
            if (prinenia$keyCall != null || prinenia$keyReflect != null) {
                return;
            }
            final Class<?> type = entry.getClass();
            try {
                final MethodHandles.Lookup lookup = MethodHandles.lookup();
                // findVirtual needs key() to be accessible to this class's lookup; asType widens
                // the receiver to Object so callers can pass any entry.
                prinenia$keyCall = lookup.findVirtual(type, "key", MethodType.methodType(String.class))
                        .asType(MethodType.methodType(String.class, Object.class));
                prinenia$valueCall = lookup.findVirtual(type, "valueId", MethodType.methodType(int.class))
                        .asType(MethodType.methodType(int.class, Object.class));
            } catch (final ReflectiveOperationException lookupFailure) {
                // Fallback when the lookup fails: getDeclaredMethod finds only methods declared on
                // the entry class itself, and setAccessible opens non-public ones.
                try {
                    final Method key = type.getDeclaredMethod("key");
                    final Method value = type.getDeclaredMethod("valueId");
                    key.setAccessible(true);
                    value.setAccessible(true);
                    prinenia$keyReflect = key;
                    prinenia$valueReflect = value;
                } catch (final ReflectiveOperationException reflectiveFailure) {
                    // Both failures are kept, with the reflective one attached as suppressed on
                    // the lookup failure.
                    lookupFailure.addSuppressed(reflectiveFailure);
                    throw new IllegalStateException("prinenia: cannot read a search index entry", lookupFailure);
                }
            }
        }
    }
}
