// Stand-in for JEI (not the real mod): a search storage kept in a Lucene index (relocated Lucene).
package mezz.jei.common.search;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import mezz.jei.api.search.ISearchStorage;
import mezz.jei.api.search.ISearchStorageBuilder;
import mezz.jei.modshade.org.apache.lucene.analysis.Analyzer;
import mezz.jei.modshade.org.apache.lucene.analysis.standard.StandardAnalyzer;
import mezz.jei.modshade.org.apache.lucene.document.Document;
import mezz.jei.modshade.org.apache.lucene.document.Field;
import mezz.jei.modshade.org.apache.lucene.document.IntPoint;
import mezz.jei.modshade.org.apache.lucene.document.NumericDocValuesField;
import mezz.jei.modshade.org.apache.lucene.document.StringField;
import mezz.jei.modshade.org.apache.lucene.index.DirectoryReader;
import mezz.jei.modshade.org.apache.lucene.index.DocValues;
import mezz.jei.modshade.org.apache.lucene.index.IndexWriter;
import mezz.jei.modshade.org.apache.lucene.index.IndexWriterConfig;
import mezz.jei.modshade.org.apache.lucene.index.LeafReaderContext;
import mezz.jei.modshade.org.apache.lucene.index.NumericDocValues;
import mezz.jei.modshade.org.apache.lucene.index.Term;
import mezz.jei.modshade.org.apache.lucene.search.IndexSearcher;
import mezz.jei.modshade.org.apache.lucene.search.ScoreMode;
import mezz.jei.modshade.org.apache.lucene.search.SimpleCollector;
import mezz.jei.modshade.org.apache.lucene.search.WildcardQuery;
import mezz.jei.modshade.org.apache.lucene.store.ByteBuffersDirectory;
import mezz.jei.modshade.org.apache.lucene.store.Directory;

public class LuceneSearchStorage<T> implements ISearchStorage<T>, ISearchStorageBuilder<T> {
    private static final Analyzer ANALYZER = new StandardAnalyzer();
    private static final String KEY_FIELD = "key";
    private static final String VALUE_FIELD = "value";

    private final ArrayList<Entry> pending = new ArrayList<>();
    private final Directory directory = new ByteBuffersDirectory();
    private final List<T> values = new ArrayList<>();
    private final Map<T, Integer> valueIds = new HashMap<>();
    private boolean readerDirty;
    private DirectoryReader reader;

    private record Entry(String key, int valueId) {
    }

    @Override
    public void put(String key, T value) {
        Integer id = valueIds.get(value);
        if (id == null) {
            id = values.size();
            values.add(value);
            valueIds.put(value, id);
        }
        pending.add(new Entry(key, id));
    }

    @Override
    public ISearchStorage<T> build() {
        return this;
    }

    /** Writes the pending entries to the index and reopens the reader when the index changed. */
    public synchronized void refresh() {
        try {
            if (!pending.isEmpty()) {
                try (IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(ANALYZER))) {
                    for (Entry entry : pending) {
                        Document document = new Document();
                        document.add(new StringField(KEY_FIELD, entry.key(), Field.Store.NO));
                        document.add(new NumericDocValuesField(VALUE_FIELD, entry.valueId()));
                        document.add(new IntPoint(VALUE_FIELD, entry.valueId()));
                        writer.addDocument(document);
                    }
                }
                pending.clear();
                readerDirty = true;
            }
            if (readerDirty) {
                if (reader != null) {
                    reader.close();
                }
                reader = DirectoryReader.indexExists(directory) ? DirectoryReader.open(directory) : null;
                readerDirty = false;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Removes every entry of the value from the index. */
    public synchronized boolean removeAll(T value) {
        Integer id = valueIds.remove(value);
        if (id == null) {
            return false;
        }
        refresh();
        try (IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(ANALYZER))) {
            writer.deleteDocuments(IntPoint.newExactQuery(VALUE_FIELD, id));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        readerDirty = true;
        return true;
    }

    @Override
    public synchronized void getSearchResults(String token, Consumer<Collection<T>> resultsConsumer) {
        refresh();
        if (reader == null) {
            return;
        }
        String pattern = "*" + token.replace("\\", "\\\\").replace("*", "\\*").replace("?", "\\?") + "*";
        Set<Integer> ids = new LinkedHashSet<>();
        try {
            new IndexSearcher(reader).search(new WildcardQuery(new Term(KEY_FIELD, pattern)), new SimpleCollector() {
                private NumericDocValues docValues;

                @Override
                protected void doSetNextReader(LeafReaderContext context) throws IOException {
                    docValues = DocValues.getNumeric(context.reader(), VALUE_FIELD);
                }

                @Override
                public void collect(int doc) throws IOException {
                    if (docValues.advanceExact(doc)) {
                        ids.add((int) docValues.longValue());
                    }
                }

                @Override
                public ScoreMode scoreMode() {
                    return ScoreMode.COMPLETE_NO_SCORES;
                }
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<T> results = new ArrayList<>(ids.size());
        for (int id : ids) {
            results.add(values.get(id));
        }
        resultsConsumer.accept(results);
    }
}
