/*
 * Reads a top-level JSON array of product objects into Product instances. readProduct walks each
 * object once: nested arrays go to the selling-point, packshot and document readers, and flat
 * string fields go through ATTRIBUTE_MAP. Single-valued attributes are collected in a map and
 * repeatable ones in a multimap. createProduct then builds the Product from the id, live dates and
 * deleted flag and copies both collections into it.
 */
package com.norsazo.cooper.infrastructure;

import android.util.Log;

import com.norsazo.product.Product;
import com.norsazo.product.ProductParser;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

public class ProductParserDecoWS extends ProductParser {

    private static final String TAG = ProductParserDecoWS.class.getSimpleName();

    /**
     * Static, so every parse shares it; it parses year-month-day text in the JVM's default time
     * zone. DateFormat.parse(String) reads from the start of the text, so anything after a valid
     * year-month-day prefix is ignored.
     */
    private static final DateFormat LIVE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Override
    public List<Product> readProductsArray(JsonReader reader) throws IOException {

        List<Product> products = Lists.newArrayList();

        // An empty array yields an empty, mutable list.
        reader.beginArray();

        while (reader.hasNext()) {
            products.add(readProduct(reader));
        }

        reader.endArray();
        return products;
    }

    @SuppressWarnings("HardCodedStringLiteral")
    private Product readProduct(JsonReader reader) throws IOException {

        // Single-valued attributes go into a map, where a repeated key keeps its last value.
        // Document URLs go into a multimap so that several per attribute survive.
        Map<Product.Attribute, String> attributes = Maps.newHashMap();
        Multimap<Product.Attribute, String> multiAttributes = ArrayListMultimap.create();

        String id = null;
        ImmutableSet<String> barcodes = null;
        Date liveStart = null;
        Date liveEnd = null;
        boolean deleted = false;

        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();

            // ID is taken before the null test. Every other field whose value is JSON null is
            // skipped and keeps its default: no barcodes, no live dates, not deleted.
            if (name.equals("ID")) {
                id = reader.nextString();
            } else if (reader.peek() != JsonToken.NULL) {

                switch (name) {
                    // Points are ordered by OrderNum before their descriptions go to
                    // createBenefitsString, so their order in the file does not matter.
                    case "ArrayOfKeySellingPoints":
                        SortedMap<Integer, String> sellingPoints = readSellingPointsArray(reader);
                        attributes.put(Product.Attribute.PRODUCT_BENEFITS, createBenefitsString(sellingPoints.values()));
                        break;

                    case "ArrayOfPackShots":
                        Map<Product.Attribute, String> packshotAttributes = readPackshotsArray(reader);
                        attributes.putAll(packshotAttributes);
                        break;

                    case "ArrayOfDocuments":
                        Multimap<Product.Attribute, String> documentAttributes = readDocumentsArray(reader);
                        multiAttributes.putAll(documentAttributes);
                        break;

                    case "ArrayOfBarcodes":
                        // Copying into an ImmutableSet drops duplicate barcodes and keeps each one
                        // at the position where it first appeared.
                        barcodes = ImmutableSet.copyOf(JsonParsing.readStringArray(reader));
                        break;

                    case "ProductLiveStart":
                        liveStart = parseStringDate(reader.nextString(), "ProductLiveStart");
                        break;

                    case "ProductLiveEnd":
                        liveEnd = parseStringDate(reader.nextString(), "ProductLiveEnd");
                        break;

                    case "Status":
                        // Only the exact lower-case string "deleted" marks the product deleted;
                        // any other status, or none, leaves the flag false.
                        deleted = "deleted".equals(reader.nextString());
                        break;

                    default:
                        // Unmapped names are skipped, so the reader moves past their value
                        // whatever its type.
                        Product.Attribute attribute = ATTRIBUTE_MAP.get(name);
                        if (attribute != null) {
                            attributes.put(attribute, reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                }
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();

        return createProduct(id, attributes, multiAttributes, barcodes, liveStart, liveEnd, deleted);
    }

    /**
     * Returns null for a null, empty or blank string. It also returns null when parsing fails,
     * after logging a warning that names the field and the text.
     */
    private Date parseStringDate(String dateString, String name) {

        Date liveDate = null;
        if (dateString != null && dateString.trim().length() != 0) {
            try {
                liveDate = LIVE_DATE_FORMAT.parse(dateString);
            } catch (ParseException e) {
                Log.w(TAG, "Couldn't parse " + name + " date '" + dateString + "'");
            }
        }

        return liveDate;
    }

    private Product createProduct(String id, Map<Product.Attribute, String> attributes, Multimap<Product.Attribute, String> multiAttributes, Set<String> barcodes, Date liveStart, Date liveEnd, boolean deleted) {

        // Single-valued attributes are set first, then document URLs are appended in the order
        // they were read. Barcodes are set only when the array was present; otherwise the Product
        // keeps whatever barcodes it starts with.
        Product product = new Product(id, liveStart, liveEnd, deleted);

        for (Map.Entry<Product.Attribute, String> attributeEntry : attributes.entrySet()) {
            product.setAttributeValue(attributeEntry.getKey(), attributeEntry.getValue());
        }

        for (Map.Entry<Product.Attribute, String> multiAttributeEntry : multiAttributes.entries()) {
            product.appendAttributeValue(multiAttributeEntry.getKey(), multiAttributeEntry.getValue());
        }

        if (barcodes != null) {
            product.setBarcodes(barcodes);
        }

        return product;
    }

    @SuppressWarnings("HardCodedStringLiteral")
    private SortedMap<Integer, String> readSellingPointsArray(JsonReader reader) throws IOException {

        // The TreeMap keeps points ordered by OrderNum; for example, entries with OrderNum 2 "B"
        // and 1 "A" yield values A then B. An entry without OrderNum is dropped, a missing
        // Description becomes an empty string, and a repeated OrderNum keeps the later
        // description.
        SortedMap<Integer, String> sellingPoints = Maps.newTreeMap();

        reader.beginArray();

        while (reader.hasNext()) {

            String description = "";
            Integer order = null;

            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case "Description":
                        description = reader.nextString();
                        break;

                    case "OrderNum":
                        order = reader.nextInt();
                        break;

                    default:
                        reader.skipValue();
                }
            }

            reader.endObject();

            if (order != null) {
                sellingPoints.put(order, description);
            }
        }

        reader.endArray();

        return sellingPoints;
    }

    @SuppressWarnings("HardCodedStringLiteral")
    private Map<Product.Attribute, String> readPackshotsArray(JsonReader reader) throws IOException {

        // The expected size is only a capacity hint. If several packshot objects give the same
        // size, the later URL replaces the earlier one.
        Map<Product.Attribute, String> packshots = Maps.newHashMapWithExpectedSize(2);

        reader.beginArray();

        while (reader.hasNext()) {
            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();

                switch (name) {
                    case "LargeImageLocation":
                        packshots.put(Product.Attribute.LARGE_PACKSHOT_URL, reader.nextString());
                        break;

                    case "MediumImageLocation":
                        packshots.put(Product.Attribute.MEDIUM_PACKSHOT_URL, reader.nextString());
                        break;

                    case "ThumbnailLocation":
                        packshots.put(Product.Attribute.SMALL_PACKSHOT_URL, reader.nextString());
                        break;

                    default:
                        reader.skipValue();
                        break;
                }
            }

            reader.endObject();
        }

        reader.endArray();

        return packshots;
    }

    @SuppressWarnings("HardCodedStringLiteral")
    private Multimap<Product.Attribute, String> readDocumentsArray(JsonReader reader) throws IOException {

        Multimap<Product.Attribute, String> documents = ArrayListMultimap.create();

        reader.beginArray();

        while (reader.hasNext()) {
            String type = "";
            String url = "";

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                switch (name) {
                    case "DocumentType":
                        type = reader.nextString();
                        break;

                    case "Url":
                        url = reader.nextString();
                        break;

                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();

            // Both fields must be non-blank, but the type is then compared exactly as given, with
            // no trimming or case folding, so unlisted or differently spelled types are dropped.
            // Several documents of one kind are all kept; for example, an "MSDS" and a "CLP MSDS"
            // entry give two safety datasheet URLs.
            if (type.trim().length() > 0 && url.trim().length() > 0) {
                switch (type) {
                    case "MSDS":
                    case "MSDS Custom":
                    case "CLP MSDS":
                        documents.put(Product.Attribute.SAFETY_DATASHEET_URL, url);
                        break;

                    case "TDS":
                    case "FDV":
                        documents.put(Product.Attribute.PRODUCT_DATASHEET_URL, url);
                        break;

                    case "ES":
                        documents.put(Product.Attribute.ENVIRO_DATASHEET_URL, url);
                        break;

                    case "Certificates":
                        documents.put(Product.Attribute.CERTIFICATE_URL, url);
                        break;
                }
            }
        }

        reader.endArray();

        return documents;
    }

    /**
     * JSON field names, matched exactly and case-sensitively, for plain string fields that are
     * copied straight into the product's attributes. It is initialised with the class, before any
     * instance can call readProduct.
     */
    private final static Map<String, Product.Attribute> ATTRIBUTE_MAP = new ImmutableMap.Builder<String, Product.Attribute>()
            .put("Name", Product.Attribute.PRODUCT_NAME)
            .put("ProductDescription", Product.Attribute.PRODUCT_DESCRIPTION)
            .put("PackSizeDescription", Product.Attribute.PACK_SIZES)
            .put("Finish", Product.Attribute.FINISH)
            .put("PracticalCoverage", Product.Attribute.COVERAGE)
            .put("ApplicationDescription", Product.Attribute.APPLICATION_METHOD)
            .put("NumberCoatsDescription", Product.Attribute.NUMBER_OF_COATS)
            .put("CleaningDescription", Product.Attribute.CLEANING_UP)
            .put("UsageDescription", Product.Attribute.MAINTENANCE)
            .put("DryingTimeDescription", Product.Attribute.DRYING_TIME)
            .put("Formulation", Product.Attribute.COMPOSITION)
            .put("Certifications", Product.Attribute.CERTIFICATIONS)
            .put("Thinning", Product.Attribute.THINNING)
            .put("MarketingDescription", Product.Attribute.MARKETING_DESCRIPTION)
            .put("ColorDescription", Product.Attribute.COLOUR_DESCRIPTION)
            .build();
}
