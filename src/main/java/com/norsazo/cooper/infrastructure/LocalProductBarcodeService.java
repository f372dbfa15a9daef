/*
 * Resolves a barcode to a product code through the product repository and reports the outcome to
 * the caller's handler through the main-thread executor. Exactly one of the two handler methods is
 * called for each request.
 */
package com.norsazo.cooper.infrastructure;

import com.norsazo.cooper.barcode.ProductBarcodeService;
import com.norsazo.cooper.base.Threading;
import com.norsazo.product.ProductRepository;

import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * Implements ProductBarcodeService, looking for a barcode in the local product repository.
 */
public class LocalProductBarcodeService implements ProductBarcodeService {

    private final Executor mainThreadExecutor;
    private final ProductRepository productRepository;

    @Inject
    public LocalProductBarcodeService(@Threading.MainThread Executor mainThreadExecutor,
                                      ProductRepository productRepository) {
        this.mainThreadExecutor = mainThreadExecutor;
        this.productRepository = productRepository;
    }

    @Override
    public void findProductIDUsingBarcode(String barcode, final CallbackHandler handler) {
        // The lookup runs synchronously on the calling thread before anything is queued; only the
        // callback is deferred to the executor.
        final String productCode = productRepository.getProductCodeForBarcode(barcode);

        // The handler is always invoked through the executor, never directly from this method.
        mainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A null code from the repository counts as no match and is reported as
                // NO_PRODUCT_FOUND.
                if (productCode == null) {
                    handler.onProductBarcodeServiceFailed(CallbackHandler.FailureReason.NO_PRODUCT_FOUND);
                } else {
                    handler.onProductBarcodeIdentified(productCode);
                }
            }
        });
    }
}
