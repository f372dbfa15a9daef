package com.norsazo.cooper.barcode;

/**
 * Interface to product barcode identification service.
 *
 * To determine the product code for the product with supplied bar code.
 *
 */
public interface ProductBarcodeService {
    /**
     * Find the product ID given the barcode of the product
     * @param barcode Barcode of the product
     * @param callback Handler to get the result
     */
    void findProductIDUsingBarcode(String barcode, CallbackHandler callback);

    /**
     * Interface to get notification and response from caller.
     */
    public interface CallbackHandler {
        /**
         * This callback is invoked when a valid product ID is found for the input bar code
         *
         * @param productID Product ID which can be used to create configure page in application
         */
        void onProductBarcodeIdentified(String productID);

        /**
         * This callback is invoked when service failed to find product-id either because there is
         * no mapping between the product ID for the given bar or some error is received from server
         * @param reason The reason for the failure
         */
        void onProductBarcodeServiceFailed(FailureReason reason);

        /**
         * Reason for barcode service failure
         */
        enum FailureReason { NO_PRODUCT_FOUND, JSON_SYNTAX_ERROR, NO_RESPONSE_FROM_SERVER }
    }
}
