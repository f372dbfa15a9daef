/*
 * Maps each Saveable (colour, colour scheme, colour selection, product with colour, visualization)
 * to a SavedItem row in SavedItemsDB and back, and keeps the image and photo-data files of
 * visualizations on disk next to those rows. Writes go through itemFromSaveable and then the
 * database; reads come from database.allItemsByDate and go through saveableFromItem, which turns
 * rows back into objects. Recent colours share the same table under the RECENT_COLOUR type and are
 * capped by saveRecentColour. Visualization is an inner class, so its file getters and loaders use
 * the enclosing repository's fileAccess and its load methods.
 */
package com.norsazo.cooper.infrastructure.saveditems;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.norsazo.base.FileSystemAccess;
import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.colour.ColourScheme;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsDB.ItemType;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsDB.SavedItem;
import com.norsazo.cooper.visualizer.DecorationColour;
import com.norsazo.product.ProductRepository;
import com.norsazo.saveditems.Saveable;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.io.Closeables;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Predicates.notNull;
import static com.google.common.collect.FluentIterable.from;
import static com.google.common.primitives.Ints.saturatedCast;
import static java.util.UUID.randomUUID;

/** Central place for all saved items and recent colours. */
@Singleton
public class SavedItemsRepository {

    /**
     * Size of the recent-colour list. saveRecentColour tests for exactly this size and evicts one
     * entry at a time, so the list stays at or below it when each insert goes through that method.
     */
    private static final int MAX_RECENT_ITEMS = 20;

    private final FileSystemAccess fileAccess;
    private final SavedItemsDB database;
    private final ColourDataRepository colourRepository;
    private final ProductRepository productRepository;

    @Inject public SavedItemsRepository(
            FileSystemAccess fileAccess,
            SavedItemsDB database,
            ColourDataRepository colourRepository,
            ProductRepository productRepository) {
        this.fileAccess = fileAccess;
        this.database = database;
        this.colourRepository = colourRepository;
        this.productRepository = productRepository;
    }

    /**
     * Deletes every non-recent row whose colours, scheme or product can no longer be found.
     * RECENT_COLOUR rows are never examined because the source iterable already excludes them. The
     * filter is lazy, so each row is tested as the loop reaches it rather than in a separate pass
     * first.
     */
    public void deleteInvalidSavedItems() {
        FluentIterable<SavedItem> invalidItems =
                getAllSavedItemsFluentIterableSortedByDate().filter(new Predicate<SavedItem>() {
                    @Override public boolean apply(SavedItem item) {
                        return !isSavedItemValid(item);
                    }
                });

        for (SavedItem item : invalidItems) {
            database.deleteItem(item);
        }
    }

    /**
     * saturatedCast clamps the database count into int range, so a count above Integer.MAX_VALUE
     * comes back as Integer.MAX_VALUE instead of wrapping to a negative number.
     */
    public int getSavedItemsCount() {
        return saturatedCast(database.getSavedItemsCount());
    }

    /**
     * Holds all rows except recent colours, in the database's date order. Both the listing methods
     * and the invalid-item sweep build on it.
     */
    private FluentIterable<SavedItem> getAllSavedItemsFluentIterableSortedByDate() {
        return FluentIterable.from(database.allItemsByDate()).filter(new Predicate<SavedItem>() {
            @Override public boolean apply(SavedItem item) {
                return item.itemType != ItemType.RECENT_COLOUR;
            }
        });
    }

    /**
     * Rows that convert to null are dropped by notNull. One example is a colour-scheme row whose
     * ids getSchemeWithIds no longer resolves. toList gives an immutable snapshot in date order.
     */
    public List<Saveable> getAllSavedItemsSortedByDate() {
        return getAllSavedItemsFluentIterableSortedByDate().transform(new Function<SavedItem, Saveable>() {
            @Override
            public Saveable apply(SavedItem item) {
                return saveableFromItem(item);
            }
        }).filter(notNull()).toList();
    }

    /**
     * filter(Class) keeps only instances of clazz and keeps their order. Passing
     * Visualization.class therefore yields just the visualizations, sorted by date.
     */
    public <T extends Saveable> List<T> getSavedItemsSortedByDate(Class<T> clazz) {
        return FluentIterable.from(getAllSavedItemsSortedByDate()).filter(clazz).toList();
    }

    /**
     * Membership is decided by the database on the converted row. A Saveable of an unsupported
     * type throws AssertionError in itemFromSaveable before the database is reached.
     */
    public boolean isItemSaved(Saveable item) {
        return database.containsItem(itemFromSaveable(item));
    }

    public void saveItem(Saveable item) {
        database.insertItem(itemFromSaveable(item));
    }

    /**
     * The visualization files are deleted before the row. They are deleted whether or not a
     * matching row exists.
     */
    public void removeItem(Saveable item) {
        if (item instanceof Visualization) {
            ((Visualization) item).deleteFiles();
        }

        database.deleteItem(itemFromSaveable(item));
    }

    /**
     * Visualization files must go before deleteAllItems. Once the rows are gone, the filenames can
     * no longer be read back from the database.
     */
    public void removeAllItems() {
        for (Visualization visualization : getSavedItemsSortedByDate(Visualization.class)) {
            visualization.deleteFiles();
        }

        database.deleteAllItems();
    }

    /**
     * Validity is checked per type. For visualizations, negative colour ids are filtered out
     * before the lookup, so ids [-1, 12] count as valid when colour 12 exists. Products need both
     * the product code and the colour ids to resolve. Types reaching default count as invalid, so
     * the sweep deletes them.
     */
    private boolean isSavedItemValid(SavedItem item) {
        switch (item.itemType) {
            case SAVED_COLOUR:
            case RECENT_COLOUR:
            case SAVED_COLOUR_SELECTION:
                return colourRepository.hasColoursWithIds(item.colourIds);
            case SAVED_VISUALIZATION:
                ImmutableList<Integer> visColours = from(item.colourIds).filter(new Predicate<Integer>() {
                    @Override public boolean apply(Integer colourId) {
                        return colourId >= 0;
                    }
                }).toList();
                return colourRepository.hasColoursWithIds(visColours);
            case SAVED_PRODUCT:
                return productRepository.containsProductWithCode(item.productCode) && colourRepository.hasColoursWithIds(item.colourIds);
            case SAVED_COLOUR_SCHEME:
                return colourRepository.getSchemeWithIds(item.colourIds) != null;
            default:
                return false;
        }
    }

    /**
     * Inverse of itemFromSaveable. Colour rows read only the first id, so an empty colourIds list
     * throws IndexOutOfBoundsException here. A product row with no ids keeps Colour.NONE. An
     * unhandled type throws here, whereas isSavedItemValid returns false for it.
     */
    private @Nullable Saveable saveableFromItem(SavedItem item) {
        switch (item.itemType) {
            case SAVED_COLOUR:
            case RECENT_COLOUR:
                int colourId = item.colourIds.get(0);
                return colourRepository.getColourWithId(colourId);
            case SAVED_COLOUR_SELECTION:
                return new ColourSelection(item.colourIds);
            case SAVED_VISUALIZATION:
                return new Visualization(item.visFullsizeFilename, item.visThumbFilename, item.visPhotoDataFilename,
                        DecorationColour.listFrom(item.colourIds, item.darkModeStates, item.usedForDecorationStates));
            case SAVED_PRODUCT:
                ProductWithColour product = new ProductWithColour(item.productCode);
                if (item.colourIds.size() > 0) {
                    product.colour = colourRepository.getColourWithId(item.colourIds.get(0));
                }
                product.volume = item.volume;
                return product;
            case SAVED_COLOUR_SCHEME:
                return colourRepository.getSchemeWithIds(item.colourIds);
            default:
                throw new AssertionError("Unhandled saved item type " + item.itemType);
        }
    }

    /**
     * The first matching instanceof branch decides the row type. A Colour always becomes
     * SAVED_COLOUR; RECENT_COLOUR rows come only from makeRecentColourItem. For visualizations,
     * the three lists are filled from the same decorationColours in the same order, so index i in
     * each describes one decoration colour.
     */
    private SavedItem itemFromSaveable(Saveable saveable) {
        SavedItem item;
        if (saveable instanceof Colour) {
            Colour colour = (Colour) saveable;
            item = new SavedItem(ItemType.SAVED_COLOUR);
            item.colourIds.add(colour.getId());
        } else if (saveable instanceof ColourScheme) {
            ColourScheme scheme = (ColourScheme) saveable;
            item = new SavedItem(ItemType.SAVED_COLOUR_SCHEME);
            item.colourIds.addAll(scheme.getCoordinatingColourIdsByRow());
        } else if (saveable instanceof ColourSelection) {
            ColourSelection selection = (ColourSelection) saveable;
            item = new SavedItem(ItemType.SAVED_COLOUR_SELECTION);
            item.colourIds.addAll(selection.colourSelection);
        } else if (saveable instanceof ProductWithColour) {
            ProductWithColour product = (ProductWithColour) saveable;
            item = new SavedItem(ItemType.SAVED_PRODUCT);
            item.productCode = product.productCode;
            // Colour.NONE is stored as an empty id list. saveableFromItem maps that back to the
            // default Colour.NONE.
            if (product.colour != Colour.NONE) {
                item.colourIds.add(product.colour.getId());
            }
            item.volume = product.volume;
        } else if (saveable instanceof Visualization) {
            Visualization visualization = (Visualization) saveable;
            item = new SavedItem(ItemType.SAVED_VISUALIZATION);
            item.visFullsizeFilename = visualization.fullsizeFilename;
            item.visThumbFilename = visualization.thumbnailFilename;
            item.visPhotoDataFilename = visualization.photoDataFilename;
            item.colourIds.addAll(visualization.getColourIds());
            item.darkModeStates.addAll(visualization.getDarkModeStates());
            item.usedForDecorationStates.addAll(visualization.getUsedForDecorationStates());
        } else {
            throw new AssertionError("Unhandled Saveable " + saveable);
        }

        return item;
    }

    /**
     * A recent-colour row is just its type plus one colour id. The same freshly built row can
     * therefore be used to test, delete or insert the entry.
     */
    private SavedItem makeRecentColourItem(Colour colour) {
        SavedItem item = new SavedItem(ItemType.RECENT_COLOUR);
        item.colourIds.add(colour.getId());
        return item;
    }

    public void saveRecentColour(int colourId) {
        saveRecentColour(colourRepository.getColourWithId(colourId));
    }

    /**
     * Deleting any existing entry before inserting moves a re-used colour to the newest position
     * instead of duplicating it. Colour.NONE is ignored.
     */
    public void saveRecentColour(Colour colour) {
        if (colour == Colour.NONE) {
            return;
        }

        SavedItem item = makeRecentColourItem(colour);
        if (database.containsItem(item)) {
            database.deleteItem(item);
        }

        // The list is read after that delete. Re-saving a colour already among 20 recents leaves
        // 19 and evicts nothing. A new colour with 20 stored evicts the oldest and inserts, ending
        // at 20 again.
        List<Colour> recentColours = getRecentColoursSortedByDate();
        if (recentColours.size() == MAX_RECENT_ITEMS) {
            // allItemsByDate returns the newest first, so the oldest is the last.
            Colour oldestRecentColour = recentColours.get(recentColours.size() - 1);
            database.deleteItem(makeRecentColourItem(oldestRecentColour));
        }

        database.insertItem(item);
    }

    /**
     * The cast holds because RECENT_COLOUR rows convert through getColourWithId in
     * saveableFromItem. Unlike the saved-item listing, no null filter is applied, and order
     * follows the database.
     */
    public List<Colour> getRecentColoursSortedByDate() {
        return FluentIterable.from(database.allItemsByDate()).filter(new Predicate<SavedItem>() {
            @Override
            public boolean apply(SavedItem item) {
                return item.itemType == ItemType.RECENT_COLOUR;
            }
        }).transform(new Function<SavedItem, Colour>() {
            @Override
            public Colour apply(SavedItem item) {
                return (Colour) saveableFromItem(item);
            }
        }).toList();
    }


    /**
     * Writes the full image, then the thumbnail, then the optional photo data, and inserts the row
     * last. Only the thumbnail is recycled; the caller's bitmap is left alone. saveBitmap logs
     * failures rather than throwing, so the row is inserted regardless of image writes. A failed
     * photo-data write resets its filename to null so the row does not name that file.
     */
    public void saveNewVisualization(Bitmap bitmap, @Nullable ByteString photoData, List<DecorationColour> decorationColours) {
        String fullsizeFilename = generateUniqueFilename(".jpg");
        String thumbFilename = generateUniqueFilename(".jpg");

        saveBitmap(bitmap, fullsizeFilename);

        Bitmap thumbnail = createVisualizationThumbnailFromSnapshot(bitmap);
        saveBitmap(thumbnail, thumbFilename);
        thumbnail.recycle();

        String photoDataFilename = null;
        if (photoData != null) {
            photoDataFilename = generateUniqueFilename(".dat");
            if (!savePhotoData(photoData, photoDataFilename)) {
                photoDataFilename = null;
            }
        }

        saveItem(new Visualization(fullsizeFilename, thumbFilename, photoDataFilename, decorationColours));
    }

    /**
     * A leading dot is added when missing, so "jpg" and ".jpg" give the same suffix. The random
     * UUID makes each name distinct, for example "VIS_<uuid>.jpg".
     */
    private static String generateUniqueFilename(String extension) {
        if (!extension.startsWith(".")) {
            extension = "." + extension;
        }
        return "VIS_" + randomUUID() + extension;
    }

    private static ImmutableList<Integer> colourIdsFromColours(List<Colour> colours) {
        return FluentIterable.from(colours).transform(new Function<Colour, Integer>() {
            @Override
            public Integer apply(Colour input) {
                return input.getId();
            }
        }).toList();
    }

    /**
     * Scales the longer side to MAX_THUMBNAIL_DIMENSION and keeps the aspect ratio, rounding the
     * other side. For 2000x1000, the ratio is 0.25, giving 500x250. A square goes through the else
     * branch to 500x500. Smaller images are scaled up, so 400x200 becomes 500x250.
     */
    private static Bitmap createVisualizationThumbnailFromSnapshot(Bitmap snapshot) {
        int thumbWidth = snapshot.getWidth();
        int thumbHeight = snapshot.getHeight();

        if (thumbWidth > thumbHeight) {
            float scaleRatio = ((float) Visualization.MAX_THUMBNAIL_DIMENSION) / thumbWidth;
            thumbHeight = Math.round(scaleRatio * thumbHeight);
            thumbWidth = Visualization.MAX_THUMBNAIL_DIMENSION;
        } else {
            float scaleRatio = ((float) Visualization.MAX_THUMBNAIL_DIMENSION) / thumbHeight;
            thumbWidth = Math.round(scaleRatio * thumbWidth);
            thumbHeight = Visualization.MAX_THUMBNAIL_DIMENSION;
        }

        return Bitmap.createScaledBitmap(snapshot, thumbWidth, thumbHeight, false);
    }

    /**
     * checkNotNull sits outside the try, so a null bitmap throws to the caller. Any failure in
     * opening, compressing or closing is logged and swallowed. Images are written as JPEG at
     * quality 90.
     */
    private void saveBitmap(Bitmap bitmap, String filename) {
        checkNotNull(bitmap, "Bitmap should not be null when saving");

        try {
            OutputStream os = fileAccess.openFileOutput(filename);

            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            } finally {
                Closeables.close(os, true);
            }
        } catch (Exception e) {
            Log.e(getTag(), "Unable to save bitmap to internal storage.", e);
        }
    }

    /**
     * Returns null when the file cannot be opened or read. BitmapFactory.decodeStream also returns
     * null for data it cannot decode.
     */
    private Bitmap loadBitmap(String filename) {
        Bitmap result = null;
        try {
            InputStream is = fileAccess.openFileInput(filename);

            try {
                result = BitmapFactory.decodeStream(is);
            } finally {
                Closeables.closeQuietly(is);
            }
        } catch (Exception e) {
            Log.e(getTag(), "Unable to load bitmap from internal storage.", e);
        }

        return result;
    }

    /**
     * Returns true only after the whole ByteString is written. The close happens in finally with
     * swallowIOException set, so a close error cannot turn that true into an exception. Only
     * IOException is caught here.
     */
    private boolean savePhotoData(ByteString photoData, String filename) {
        checkNotNull(photoData, "PhotoData should not be null when saving");
        try {
            OutputStream os = fileAccess.openFileOutput(filename);
            try {
                photoData.write(os);
                return true;
            } finally {
                Closeables.close(os, true);
            }
        } catch (IOException e) {
            Log.e(getTag(), "Unable to save photo data to internal storage", e);
            return false;
        }
    }

    /**
     * Reads the entire file into memory as one ByteString. Any failure, including a missing file,
     * is logged and gives null.
     */
    @Nullable
    private ByteString loadPhotoData(String filename) {
        ByteString result = null;
        try {
            BufferedSource source = Okio.buffer(Okio.source(fileAccess.openFileInput(filename)));
            try {
                result = source.readByteString();
            } finally {
                Closeables.close(source, true);
            }
        } catch (Exception e) {
            Log.e(getTag(), "Unable to load photo data from internal storage.", e);
        }

        return result;
    }

    /**
     * Matches a File against either the full-size or the thumbnail path, as resolved by
     * getFileStreamPath. Each call reloads and converts all saved items. The newest match wins,
     * and null is returned when nothing matches.
     */
    public Visualization getVisualizationWithFile(File visualizationFile) {
        for (Visualization visualization : getSavedItemsSortedByDate(Visualization.class)) {
            if (visualization.getFullsizeImageFile().equals(visualizationFile) || visualization.getThumbnailImageFile().equals(visualizationFile)) {
                return visualization;
            }
        }
        return null;
    }

    /**
     * Protected so subclasses can change the log tag used by the load and save helpers.
     */
    protected String getTag() {
        return SavedItemsRepository.class.getSimpleName();
    }

    /** Implementation of interface that lets the user of this repository ask part of the question on whether the saved item should be saved */
    public interface SaveCallback {
        /** Called before saving to check if the item should be saved at all */
        boolean shouldSave(Saveable item);

        /** Called after successfully removing an item */
        void removed();

        /** Called after successfully saving an item */
        void saved();
    }

    /** Saves the given item. If it is already saved, removes it.
     *  When adding, the callback will be called to determine if it should be. Removes call callback.removed()
     */
    public void toggleSaveable(Saveable item, SaveCallback callback) {
        // Removal does not consult shouldSave. Each callback runs only after its database call
        // returns, so an exception there skips removed or saved.
        if (isItemSaved(item)) {
            removeItem(item);
            callback.removed();
        } else if (callback.shouldSave(item)) {
            saveItem(item);
            callback.saved();
        }
    }

    /**
     * Holds the caller's list of colour ids as given. The same list and order are what
     * itemFromSaveable stores.
     */
    public static class ColourSelection implements Saveable {
        public final List<Integer> colourSelection;

        public ColourSelection(List<Integer> colourSelection) {
            this.colourSelection = colourSelection;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("colourSelection", colourSelection)
                    .toString();
        }
    }

    /**
     * Colour.NONE means no colour and null volume means none. omitNullValues applies to the whole
     * helper, so a null volume is left out of toString.
     */
    public static class ProductWithColour implements Saveable {
        public final String productCode;
        public Colour colour = Colour.NONE;
        public Double volume = null;

        public ProductWithColour(String productCode) {
            this.productCode = productCode;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("productCode", productCode)
                    .omitNullValues()
                    .add("colour", colour)
                    .add("volume", volume)
                    .toString();
        }
    }

    /**
     * As an inner class, each instance is tied to the repository that created it and uses its
     * fileAccess, loadBitmap and loadPhotoData.
     */
    public class Visualization implements Saveable {
        public static final int MAX_THUMBNAIL_DIMENSION = 500;
        private final String fullsizeFilename;
        private final String thumbnailFilename;
        private final List<DecorationColour> decorationColours;
        private final String photoDataFilename;

        /**
         * photoDataFilename may be null, meaning no photo data was saved. hasPhotoData and
         * deleteFiles both test for that.
         */
        Visualization(String fullsizeFilename, String thumbnailFilename, String photoDataFilename, List<DecorationColour> decorationColours) {
            this.fullsizeFilename = fullsizeFilename;
            this.thumbnailFilename = thumbnailFilename;
            this.photoDataFilename = photoDataFilename;
            this.decorationColours = decorationColours;
        }

        public File getFullsizeImageFile() {
            return fileAccess.getFileStreamPath(fullsizeFilename);
        }

        public File getThumbnailImageFile() {
            return fileAccess.getFileStreamPath(thumbnailFilename);
        }

        public boolean hasPhotoData() {
            return photoDataFilename != null;
        }

        /**
         * Reads the file from disk on every call. Null is returned when no file was saved or when
         * loading fails.
         */
        public @Nullable ByteString getPhotoData() {
            if (photoDataFilename == null) {
                return null;
            } else {
                return loadPhotoData(photoDataFilename);
            }
        }

        /**
         * Keeps only colours marked as used for decoration, in list order.
         */
        private List<Integer> getDecorationColourIds() {
            return from(decorationColours).filter(new Predicate<DecorationColour>() {
                @Override public boolean apply(DecorationColour c) {
                    return c.isUsedForDecoration();
                }
            }).transform(new Function<DecorationColour, Integer>() {
                @Override public Integer apply(DecorationColour c) {
                    return c.colourId;
                }
            }).toList();
        }

        /**
         * Lists every colour id, whether used for decoration or not. It is index-aligned with
         * getDarkModeStates and getUsedForDecorationStates, which is how a SavedItem stores them.
         */
        public List<Integer> getColourIds() {
            return from(decorationColours).transform(new Function<DecorationColour, Integer>() {
                @Override public Integer apply(DecorationColour c) {
                    return c.colourId;
                }
            }).toList();
        }

        public List<Boolean> getDarkModeStates() {
            return from(decorationColours).transform(new Function<DecorationColour, Boolean>() {
                @Override public Boolean apply(DecorationColour c) {
                    return c.darkModeEnabled;
                }
            }).toList();
        }

        public List<Boolean> getUsedForDecorationStates() {
            return from(decorationColours).transform(new Function<DecorationColour, Boolean>() {
                @Override public Boolean apply(DecorationColour c) {
                    return c.isUsedForDecoration();
                }
            }).toList();
        }

        /**
         * LinkedHashSet drops duplicates but keeps first-seen order. For example, decoration ids
         * [3, 7, 3] give [3, 7]. Unused colours are excluded.
         */
        public List<Integer> getUniqueColourIds() {
            return Lists.newArrayList(new LinkedHashSet<>(getDecorationColourIds()));
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("fullsizeFilename", fullsizeFilename)
                    .add("thumbnailFilename", thumbnailFilename)
                    .add("photoDataFilename", photoDataFilename)
                    .add("decorationColours", decorationColours)
                    .toString();
        }

        /**
         * Private, but the enclosing class may still call it, which removeItem and removeAllItems
         * do. The photo-data file is deleted only when one was saved.
         */
        private void deleteFiles() {
            SavedItemsRepository.this.fileAccess.deleteFile(fullsizeFilename);
            SavedItemsRepository.this.fileAccess.deleteFile(thumbnailFilename);
            if (photoDataFilename != null) {
                SavedItemsRepository.this.fileAccess.deleteFile(photoDataFilename);
            }
        }

        /**
         * Decodes the full-size image from disk on each call. Returns null when loading fails.
         */
        public Bitmap createVisualizationBitmap() {
            return loadBitmap(fullsizeFilename);
        }
    }
}
