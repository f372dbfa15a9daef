/*
 * Looks up a product code for a scanned barcode through a web service and reports the outcome to a
 * caller-supplied handler. findProductIDUsingBarcode builds the request URL from the injected
 * template, issues a GET through WebClient, and parses the JSON reply into RawBarcodeResponse with
 * the shared Gson instance. A parsed code is accepted only if the product repository knows it.
 * Success and failure alike are passed to mainThreadExecutor instead of being called directly, so
 * handler callbacks run on the main thread, not on the thread that delivered the response.
 */
package com.norsazo.cooper.infrastructure;

import com.norsazo.cooper.barcode.ProductBarcodeService;
import com.norsazo.cooper.base.Threading;
import com.norsazo.cooper.infrastructure.network.http.DefaultJsonResponseHandler;
import com.norsazo.cooper.infrastructure.network.http.WebClient;
import com.norsazo.product.ProductRepository;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Named;

public class WebserviceProductBarcodeService implements ProductBarcodeService {

	private final Executor mainThreadExecutor;
	private final WebClient webClient;
	private final ProductRepository productRepo;
	private final String barcodeServiceURLTemplate;
	private final Gson gson = new Gson();

	@Inject
	public WebserviceProductBarcodeService(@Threading.MainThread Executor mainThreadExecutor, WebClient webClient, ProductRepository productRepo,
			@Named("BarcodeServiceURLTemplate") String barcodeServiceURLTemplate) {
		this.mainThreadExecutor = mainThreadExecutor;
		this.webClient = webClient;
		this.productRepo = productRepo;
		this.barcodeServiceURLTemplate = barcodeServiceURLTemplate;
	}

	@Override
	public void findProductIDUsingBarcode(String barcode, final CallbackHandler handler) {

		Preconditions.checkNotNull(handler);

		// Every occurrence of {barcode} in the template is replaced; a template without that
		// placeholder yields the same URL for every barcode.
		String url = barcodeServiceURLTemplate.replace("{barcode}", barcode);

		webClient.get(url, 10000, new DefaultJsonResponseHandler() {

			@Override
			public void handleJsonResponse(JsonReader reader) throws IOException {
				final RawBarcodeResponse rawResponse = gson.fromJson(reader, new TypeToken<RawBarcodeResponse>() {
				}.getType());

				mainThreadExecutor.execute(new Runnable() {
					@Override
					public void run() {
						String productCode = rawResponse.getProductCode();
						// A reply carrying a non-empty error yields null here and is reported as
						// NO_PRODUCT_FOUND, as is a code the repository does not contain.
						if (productCode != null && productRepo.containsProductWithCode(productCode)) {
							handler.onProductBarcodeIdentified(productCode);
						} else {
							handler.onProductBarcodeServiceFailed(CallbackHandler.FailureReason.NO_PRODUCT_FOUND);
						}
					}
				});
			}

			@Override
			public void handleException(Exception e) {
				// Malformed JSON maps to JSON_SYNTAX_ERROR; any other exception is reported as if
				// the server had not answered.
				if (e instanceof JsonSyntaxException) {
					notifyHandlerWithException(handler, CallbackHandler.FailureReason.JSON_SYNTAX_ERROR);
				} else {
					notifyHandlerWithException(handler, CallbackHandler.FailureReason.NO_RESPONSE_FROM_SERVER);
				}
			}
		});
	}

	private void notifyHandlerWithException(final CallbackHandler handler, final CallbackHandler.FailureReason reason) {
		mainThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				handler.onProductBarcodeServiceFailed(reason);
			}
		});
	}

	/**
	 * Helper class for GSON parsing only! Static, so that Gson runs its constructor and a key
	 * missing from the reply keeps its "" default.
	 */
	public static class RawBarcodeResponse {
		@SuppressWarnings("unused")
		private String shortcode = "";
		@SuppressWarnings("unused")
		private String error = "";

		public String getProductCode() {
			// For example, {"shortcode":"X1","error":""} returns X1, while any non-empty error
			// returns null whatever the shortcode holds.
			if (error.length() == 0) {
				return shortcode;
			}

			return null;
		}
	}
}
