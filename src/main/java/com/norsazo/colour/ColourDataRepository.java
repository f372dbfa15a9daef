package com.norsazo.colour;

import com.norsazo.base.JsonFileAccess;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Stopwatch;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.Futures;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Colour Data Repository manages the storage medium  of the colours.
 *
 */
@Singleton
public class ColourDataRepository {

    /**
     * Store the colours
     */
    private List<Colour> colours;

    /**
     * Store the colour scheme data
     */
    private Future<Map<Integer, List<ColourScheme>>> schemesFuture;

    /**
     * Palette id to its stripe cards, loaded lazily by getColourArrangements.
     */
    private Map<String, Set<StripeCard>> arrangement;

    private ColourFilterAxes colourFilters;

    private final JsonFileAccess json;

    private Gson gson = new Gson();

    /**
     * The parser for reading colour schemes.
     */
    private final ColourScheme.ColourSchemeParser colourSchemeParser = new ColourScheme.ColourSchemeParser();

    /**
     * Thread pool used for loading data in background thread.
     */
    private final ExecutorService backgroundLoadingExector = Executors.newSingleThreadExecutor();

    /**
     * Creates a Colour Repo that reads its JSON files through the given helper.
     *
     * @param json the file reading helper.
     */
    @Inject
    public ColourDataRepository(JsonFileAccess json) {
        this.json = json;
    }

    private TypeToken<List<Colour>> colourDataObjectTypeToken() {
        return new TypeToken<List<Colour>>() {
        };
    }

    /**
     * Reads in the colours from the reader into a list of colours.
     */
    public List<Colour> readColoursArray(JsonReader reader) {
        // The unchecked cast is sound because the TypeToken describes List<Colour>.
        return (List<Colour>) gson.fromJson(reader, colourDataObjectTypeToken().getType());
    }

    /**
     * Saves updated colours to update file
     */
    public void updateColours(List<Colour> colours) {
        try {
            // If opening the writer fails, the catch below still runs and deletes any partial
            // file.
            JsonWriter writer = json.openJsonWriter(colourDataFilename());
            try {
                gson.toJson(colours, colourDataObjectTypeToken().getType(), writer);
            } finally {
                // The writer is closed before the catch, so a failed write leaves a closed file
                // that can then be deleted.
                writer.close();
            }
        } catch (Exception e) {
            Logger.getLogger("cooper").log(Level.SEVERE, "Couldn't save update to colours. Deleting update file.", e);
            // Removing the half-written file keeps a truncated colours.json from being read on the
            // next start.
            if (!json.deleteJsonFile(colourDataFilename())) {
                Logger.getLogger("cooper").log(Level.SEVERE, "Couldn't delete updated colours file.", e);
            }
            throw new RuntimeException("Couldn't save updated colours.", e);
        }

        // Only after a successful write, so the cached colours always match what is on disk.
        this.colours = colours;
    }

    /**
     * Copy the colour information into a list of colours
     *
     * @return List<Colour> all of the colours
     */
    public List<Colour> getColours() {
        // Lazy and unsynchronised: two threads racing here may both read the file, and the last
        // assignment wins.
        if (colours == null) {
            Stopwatch stopWatch = Stopwatch.createStarted();
            colours = json.readRequiredJson(colourDataFilename(),
                    new TypeToken<List<Colour>>() {
                    });
            Logger.getLogger("cooper").info("Took " + stopWatch + " to load colours.");
        }
        return colours;
    }

    /**
     * Returns the filtered colours that have colour schemes
     */
    private List<Colour> getColoursThatHaveSchemes() {
        // getColours fills the colours field as a side effect, which the filter below reads
        // directly.
        if (colours == null) {
            getColours();
        }

        return FluentIterable.from(colours).filter(new Predicate<Colour>() {
            public boolean apply(Colour input) {
                // Calls getSchemesForColourId, so startLoadingColourSchemes must have run first or
                // this throws IllegalStateException; it also blocks until the schemes finish
                // loading.
                return getSchemesForColourId(input.getId()).size() > 0;
            }
        }).toList();
    }

    /**
     * Returns the map of colour arrangements parsed from the json file
     */
    public Map<String, Set<StripeCard>> getColourArrangements() {
        if (arrangement == null) {
            Stopwatch stopWatch = Stopwatch.createStarted();
            arrangement = json.readRequiredJson("arrangement.json",
                    new TypeToken<Map<String, Set<StripeCard>>>() {
                    });
            Logger.getLogger("cooper").info("Took " + stopWatch + " to load colour arrangement.");
        }
        return arrangement;
    }

    public List<String> getPaletteIds(String[] mainPaletteIds) {
        Set<String> paletteIds = getColourArrangements().keySet();
        if (mainPaletteIds.length == 0) {
            // With no main palette configured, at most one palette may exist; with zero or one,
            // every palette id is returned.
            Preconditions.checkState(paletteIds.size() < 2,
                    "Configuration Error: More than one palette exists in the data, but no main palette(s) are given in the configuration.xml");
            return Lists.newArrayList(paletteIds);
        }
        List<String> result = Lists.newArrayList();
        // Keeps the configured order and silently drops ids absent from the data. A configured id
        // listed twice is returned twice.
        for (String id : mainPaletteIds) {
            if (paletteIds.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Saves updated colours schemes to update file
     */
    public void updateColourSchemes(Map<Integer, List<ColourScheme>> colourSchemes) {
        try {
            JsonWriter writer = json.openJsonWriter(colourSchemeDataFilename());
            try {
                // As with colours, a failure part way through deletes the update file and
                // rethrows.
                colourSchemeParser.writeColourSchemes(writer, colourSchemes);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            Logger.getLogger("cooper").log(Level.SEVERE, "Couldn't save update to colour schemes. Deleting update file.", e);
            if (!json.deleteJsonFile(colourSchemeDataFilename())) {
                Logger.getLogger("cooper").log(Level.SEVERE, "Couldn't delete updated colour schemes file.", e);
            }
            throw new RuntimeException("Couldn't save updated colour schemes.", e);
        }

        // Runs only after a successful write, so the in-memory schemes always match what is on
        // disk.
        this.schemesFuture = Futures.immediateFuture(colourSchemes);
    }

    /**
     * Triggers the loading of the schemes in a background thread, to be later fetched by
     * {@link #getSchemesForColourId(int)}.
     */
    public void startLoadingColourSchemes() {
        // Only the first call starts a load; later calls, or calls after updateColourSchemes,
        // reuse the existing future.
        if (this.schemesFuture == null) {
            this.schemesFuture = backgroundLoadingExector.submit(new Callable<Map<Integer, List<ColourScheme>>>() {
                @Override
                public Map<Integer, List<ColourScheme>> call() throws Exception {
                    return loadColourSchemes();
                }
            });
        }
    }

    /**
     * Loads the colour schemes from disk NOW. This will block and so should usually be triggered in a
     * background thread.
     */
    private Map<Integer, List<ColourScheme>> loadColourSchemes() {
        Stopwatch stopWatch = Stopwatch.createStarted();
        try {
            JsonReader jsonReader;
            try {
                jsonReader = json.openJsonReader(colourSchemeDataFilename());
                try {
                    // The reader is closed in the finally block even when parsing throws.
                    return colourSchemeParser.readColourSchemeMap(jsonReader);
                } finally {
                    jsonReader.close();
                }
            } catch (FileNotFoundException e) {
                Logger.getLogger("cooper").log(Level.INFO, "Colour Schemes JSON file not found.", e);
            } catch (IOException e) {
                Logger.getLogger("cooper").log(Level.WARNING, "File format error in Colour Schemes JSON file.", e);
            }
        } finally {
            Logger.getLogger("cooper").info("Took " + stopWatch + " to load colour schemes.");
        }
        // Reached only after a caught exception, so callers never receive null.
        return new HashMap<Integer, List<ColourScheme>>();
    }

    /**
     * Returns list of available mood names from the json file
     */
    public List<String> getMoodFilterNames() {
        // "All" is always the first entry, ahead of the moods read from filters.json.
        List<String> moodNames = Lists.newArrayList("All");
        for (ColourFilter filter : getColourFilters().getMood()) {
            moodNames.add(filter.getName());
        }
        return moodNames;
    }

    /**
     * Returns the list of filters which have names from the available stripe names
     * in the selected palette
     */
    public List<ColourFilter> getMoodFilters(String paletteId) {
        ColourFilter allColours = new ColourFilter();
        allColours.setName("All");

        Set<String> stripes = Sets.newHashSet();
        // Throws NullPointerException if paletteId is not a key in the arrangement.
        for (StripeCard sc : getColourArrangements().get(paletteId)) {
            stripes.add(sc.getName());
        }
        // The synthetic "All" filter covers every stripe name in the palette.
        allColours.setStripes(stripes);

        List<ColourFilter> result = Lists.newArrayList(allColours);
        result.addAll(getColourFilters().getMood());
        return result;
    }

    private ColourFilterAxes getColourFilters() {
        if (colourFilters == null) {
            Stopwatch stopWatch = Stopwatch.createStarted();
            this.colourFilters = json.readRequiredJson("filters.json", ColourFilterAxes.class);
            Logger.getLogger("cooper").info("Took " + stopWatch + " to load colour filters.");
        }
        return colourFilters;
    }

    public List<ColourScheme> getSchemesForColourId(int colourId) {
        // Fails fast if loading was never started, rather than blocking forever.
        Preconditions.checkState(schemesFuture != null, "Must call startLoadingColourSchemes() before getting colour schemes.");
        // Blocks until the background load finishes. getUnchecked rethrows a load failure as an
        // unchecked exception, though loadColourSchemes catches its IO errors itself.
        Map<Integer, List<ColourScheme>> schemes = Futures.getUnchecked(schemesFuture);
        // An unknown id yields an immutable empty list rather than null.
        if (schemes.containsKey(colourId)) {
            return schemes.get(colourId);
        } else {
            return ImmutableList.of();
        }
    }

    /**
     * Returns the scheme which matches the given input colours and identifiers.
     *
     * @param coloursIds the list of colours
     * @return the scheme or null if the scheme cannot be found.
     */
    public ColourScheme getSchemeWithIds(List<Integer> coloursIds) {
        // Schemes are indexed by their first colour id, so an empty list throws
        // IndexOutOfBoundsException here.
        for (ColourScheme scheme : getSchemesForColourId(coloursIds.get(0))) {
            // Matches only when the ids are the same and in the same order.
            if (coloursIds.equals(scheme.getCoordinatingColourIdsByRow())) {
                return scheme;
            }
        }
        return null;
    }

    public boolean hasColoursWithIds(List<Integer> ids) {
        return FluentIterable.from(ids).allMatch(new Predicate<Integer>() {
            public boolean apply(Integer input) {
                // NONE is compared by identity, which works because getColourWithId returns that
                // same constant when nothing matches.
                return getColourWithId(input) != Colour.NONE;
            }
        });
    }

    /**
     * Used to retrieve a colour from its id.
     *
     * @param id the id of the colour to retrieve
     * @return the colour or Colour.NONE if no match is found.
     */
    public Colour getColourWithId(int id) {
        for (Colour c : getColours()) {
            if (c.getId() == id) {
                return c;
            }
        }
        return Colour.NONE;
    }

    /**
     * Used to retrieve the closest colours with colour schemes for the RGB value
     *
     * @param red    red input value
     * @param green  green input value
     * @param blue   blue input value
     * @param number the number of closest colours to get
     */
    public List<Colour> getClosestColoursWithSchemesForRGB(int red, int green, int blue, int number) {
        return getClosestColoursForRGB(red, green, blue, number, true);
    }

    /**
     * Used to retrieve the closest available colours for an RGB value
     *
     * @param red    red input value
     * @param green  green input value
     * @param blue   blue input value
     * @param number the number of closest colours to get
     */
    public List<Colour> getClosestColoursForRGB(int red, int green, int blue, int number) {
        return getClosestColoursForRGB(red, green, blue, number, false);
    }

    /**
     * Used to retrieve the closest colours to the RGB value
     *
     * @param red        red input value
     * @param green      green input value
     * @param blue       blue input value
     * @param number     the number of closest colours to get
     * @param hasSchemes whether to filter for colours that have schemes
     */
    private List<Colour> getClosestColoursForRGB(int red, int green, int blue, int number, boolean hasSchemes) {
        // The schemes option needs startLoadingColourSchemes to have run first.
        List<Colour> colours = (hasSchemes ? getColoursThatHaveSchemes() : getColours());
        // Keeps at most "number" entries, sorted by ascending distance, so the last entry is the
        // worst kept.
        List<ColourWithDifference> allDiffs = Lists.newArrayListWithCapacity(number);
        for (Colour colour : colours) {
            final ColourWithDifference colourWithDiff = new ColourWithDifference(colour, red, green, blue);
            class DifferenceComparator implements Comparator<ColourWithDifference> {
                public int compare(ColourWithDifference arg0, ColourWithDifference arg1) {
                    return arg0.difference.compareTo(arg1.difference);
                }
            }

            // The list is kept sorted while it fills, so it is sorted even when there are fewer
            // colours than "number".
            if (allDiffs.size() < number) {
                allDiffs.add(colourWithDiff);
                Collections.sort(allDiffs, new DifferenceComparator());
            } else {
                // Example: with number 3 and kept distances [1, 4, 9], a new distance of 5
                // replaces 9, and sorting gives [1, 4, 5].
                int lastIndex = number - 1;
                double diffAtEnd = allDiffs.get(lastIndex).difference;
                // Strictly less, so on a tie the colour seen earlier is kept.
                if (colourWithDiff.difference < diffAtEnd) {
                    allDiffs.remove(lastIndex);
                    allDiffs.add(colourWithDiff);
                    Collections.sort(allDiffs, new DifferenceComparator());
                }
            }

        }

        List<Colour> result = Lists.newArrayList();
        for (ColourWithDifference diffs : allDiffs) {
            result.add(diffs.colour);
        }

        return result;
    }

    /**
     * utility class used by getClosestColoursForRGB
     */
    private class ColourWithDifference {
        private ColourWithDifference(Colour colour, int red, int green, int blue) {
            this.colour = colour;
            // The distance is computed once per colour and cached here for the comparisons.
            this.difference = colour.cartesianDistanceFrom(red, green, blue);
        }

        Colour colour;
        Double difference;
    }


    /**
     * Used to retrieve a colour from its code.
     *
     * @param code the code of the colour to retrieve
     * @return the colour or Colour.NONE if no match is found.
     */
    public Colour getColourWithCode(String code) {
        for (Colour colour : getColours()) {
            // Matching trims spaces and ignores case on both sides; a null code on either side
            // throws NullPointerException.
            if (colour.getCode().trim().equalsIgnoreCase(code.trim())) {
                return colour;
            }
        }
        return Colour.NONE;
    }

    /**
     * Used to retrieve a colour from its name.
     *
     * @param name the name of the colour to retrieve
     * @return the colour or Colour.NONE if no match is found.
     */
    public Colour getColourWithName(String name) {
        for (Colour colour : getColours()) {
            // Matching trims spaces and ignores case on both sides; a null name on either side
            // throws NullPointerException.
            if (colour.getName().trim().equalsIgnoreCase(name.trim())) {
                return colour;
            }
        }
        return Colour.NONE;
    }

    /**
     * Used to retrieve a list of colour by their ids.
     *
     * @param ids A list of colour ids to retrieve
     * @return a list of colours, each of which would be Colour.NONE if no match is found.
     */
    public List<Colour> getColoursWithIds(List<Integer> ids) {
        List<Colour> result = Lists.newArrayList();
        // Keeps the input order and length; unknown ids come back as Colour.NONE. Each lookup is a
        // linear scan of all colours.
        for (int id : ids) {
            result.add(getColourWithId(id));
        }
        return result;
    }

    /**
     * Gets the colors with the given availability groups
     */
    private Set<Colour> getColoursInAvailabilityGroups(Set<String> availabilityGroups) {
        Set<Colour> result = Sets.newHashSet();
        for (Colour c : getColours()) {
            if (availabilityGroups.contains(c.getAvailability())) {
                result.add(c);
            }
        }
        return result;
    }

    /**
     * Used to retrieve a collection of palette ids that have colours of any of the
     * given availability groups
     */
    public Set<String> getPaletteIdsContainingAvailabilityGroups(Set<String> availabilityGroups) {
        Set<String> result = Sets.newHashSet();
        Set<Colour> colours = getColoursInAvailabilityGroups(availabilityGroups);
        // The label lets the loop skip to the next palette once one matching colour is found.
        palettes:
        for (Map.Entry<String, Set<StripeCard>> a : getColourArrangements().entrySet()) {
            for (StripeCard card : a.getValue()) {
                for (Colour c : colours) {
                    // Rows are checked against colour ids, so the rows hold colour ids.
                    if (card.getRows().contains(c.getId())) {
                        result.add(a.getKey());
                        continue palettes;
                    }
                }
            }
        }
        return result;
    }

    public boolean isEmpty() {
        return getColours().isEmpty();
    }

    private String colourDataFilename() {
        return "colours.json";
    }

    private String colourSchemeDataFilename() {
        return "colour-schemes.json";
    }


    /**
     * Allows use of Gson to parse the different types of ColourFilter into a single
     * class (and also to work-around Gson's object building).
     */
    private static class ColourFilterAxes {
        /**
         * Defaults to empty so that a missing "mood" key in filters.json gives no moods rather
         * than null.
         */
        private List<ColourFilter> mood = Collections.emptyList();

        public List<ColourFilter> getMood() {
            return Collections.unmodifiableList(mood);
        }
    }
}
