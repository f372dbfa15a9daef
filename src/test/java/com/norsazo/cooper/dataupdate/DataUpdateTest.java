/*
 * Checks the app's data update through full launches: bundled colour and product data loaded on
 * first start, a later start that posts no section progress, files published on DataServer
 * replacing the bundled data, a broken manifest that leaves the bundled data in use, and lookups
 * by code, barcode and RGB. Each test launches through LaunchedApp and reaches the repositories
 * through the DataUpdateController injected into the splash screen. DataServer is a shared
 * singleton, so its content is reset after every test.
 */
package com.norsazo.cooper.dataupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.product.Product;
import com.norsazo.product.ProductRepository;
import com.norsazo.stubserver.DataServer;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {

    /**
     * Attribute set passed to each product lookup here; the tests only read PRODUCT_NAME back from
     * the result.
     */
    private static final ImmutableSet<Product.Attribute> NAME = ImmutableSet.of(Product.Attribute.PRODUCT_NAME);

    @After public void resetServer() {
        // Without this reset, files published or broken in one test would still be served in the
        // next.
        DataServer.INSTANCE.reset();
    }

    @Test public void firstStartLoadsBundledDataAndSecondStartLoadsNothingAgain() throws Exception {
        LaunchedApp.launch();
        DataUpdateController local = LaunchedApp.injected(LaunchedApp.splash, DataUpdateController.class);
        assertEquals("Poppy Red", LaunchedApp.injected(local, ColourDataRepository.class).getColourWithId(1).getName());
        ProductRepository products = LaunchedApp.injected(local, ProductRepository.class);
        assertEquals("Vinyl Matt Emulsion", products.getProductByCode("5211001", NAME).getAttributeValue(Product.Attribute.PRODUCT_NAME));

        // Collects the section of each progress event; events with a null section are skipped, so
        // only work on a section counts.
        final List<String> sections = new ArrayList<String>();
        Object listener = new Object() {
            @Subscribe public void onProgress(DataUpdateController.DataUpdateProgressEvent event) {
                if (event.section != null) {
                    sections.add(event.section);
                }
            }
        };
        // The listener goes on the bus of the splash screen from the first launch; the list stays
        // empty only if the second launch posts no progress event with a section on this bus.
        Bus bus = LaunchedApp.injected(LaunchedApp.splash, Bus.class);
        bus.register(listener);
        LaunchedApp.launch();
        bus.unregister(listener);
        assertEquals(new ArrayList<String>(), sections);
    }

    @Test public void webUpdateChangesAColourAndAProduct() throws Exception {
        // The replace calls edit the raw JSON text, so every occurrence of the name changes, not
        // just one field.
        String colours = bundled("colours.json").replace("Poppy Red", "Pillar Box Red");
        JsonArray products = JsonParser.parseString(bundled("products-en.json")
                .replace("Vinyl Matt Emulsion", "Vinyl Matt Emulsion Plus")).getAsJsonArray();
        products.remove(products.size() - 1); // Primer Undercoat leaves the range.
        DataServer.INSTANCE.publish("Colours", "colours-2.json", colours);
        // Both sections are published under new file names before the launch, so the launch below
        // finds them.
        DataServer.INSTANCE.publish("Products", "products-2.json", products.toString());

        LaunchedApp.launch();
        DataUpdateController web = LaunchedApp.injected(LaunchedApp.splash, DataUpdateController.class);
        assertEquals("Pillar Box Red", LaunchedApp.injected(web, ColourDataRepository.class).getColourWithId(1).getName());
        assertEquals("Vinyl Matt Emulsion Plus", LaunchedApp.injected(web, ProductRepository.class)
                .getProductByCode("5211001", NAME).getAttributeValue(Product.Attribute.PRODUCT_NAME));
        // The test expects code 5211006 to belong to the last entry removed above, so a product
        // dropped from the published list must disappear rather than linger from the bundled data.
        assertFalse(LaunchedApp.injected(web, ProductRepository.class).containsProductWithCode("5211006"));
    }

    @Test public void badManifestEndsTheUpdateAndTheAppGoesOnWithItsData() throws Exception {
        // A manifest that isn't valid JSON; the test passes only if the launch neither finishes
        // the home screen nor loses the bundled colour names.
        DataServer.INSTANCE.put("manifest.json", "{broken");
        HomeActivity home = LaunchedApp.launch();
        assertTrue(!home.isFinishing());
        DataUpdateController controller = LaunchedApp.injected(LaunchedApp.splash, DataUpdateController.class);
        assertEquals("Poppy Red", LaunchedApp.injected(controller, ColourDataRepository.class).getColourWithId(1).getName());
    }

    @Test public void repositoriesAnswerByCodeBarcodeAndNearestColour() throws Exception {
        LaunchedApp.launch();
        DataUpdateController controller = LaunchedApp.injected(LaunchedApp.splash, DataUpdateController.class);
        ColourDataRepository colours = LaunchedApp.injected(controller, ColourDataRepository.class);
        ProductRepository products = LaunchedApp.injected(controller, ProductRepository.class);

        assertEquals(1, colours.getColourWithCode("10RR 14/495").getId());
        assertEquals(1, colours.getClosestColoursForRGB(180, 30, 40, 1).get(0).getId());
        // The barcode comes from the first entry of the bundled products file, so this holds only
        // while that entry is product 5211001.
        String barcode = new com.google.gson.JsonParser().parse(bundled("products-en.json")).getAsJsonArray()
                .get(0).getAsJsonObject().getAsJsonArray("ArrayOfBarcodes").get(0).getAsString();
        assertEquals("5211001", products.getProductCodeForBarcode(barcode));
        // A barcode not in the data gives null rather than an exception.
        assertNull(products.getProductCodeForBarcode("0000000000000"));
    }

    /**
     * The path is relative to the working directory, so the tests need the module root as that
     * directory; the bytes are decoded as UTF-8.
     */
    private static String bundled(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("src/main/assets/data", name)), StandardCharsets.UTF_8);
    }
}
