/*
 * Holds a response body listing barcodes; each entry ties a barcode string to a SKU GUID, an item
 * GUID and a type, and getBarcodes returns the stored list without copying it.
 */
package app.network.response;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

@Gsonlizable
public class BarcodeResponse extends GsonBaseResponse {

    private final String message;
    private final List<Barcode> barcodes;

    /**
     * These empty defaults stay in place when the payload has no message or barcodes.
     */
    public BarcodeResponse() {
        message = "";
        barcodes = Collections.emptyList();
    }

    public List<Barcode> getBarcodes() {
        return barcodes;
    }

    @Gsonlizable
    public static final class Barcode {
        public final String barcode;
        public final String skuGUID;
        public final String skuItemGUID;
        public final String type;

        private Barcode() {
            barcode = "";
            skuGUID = "";
            skuItemGUID = "";
            type = "";
        }
    }
}
