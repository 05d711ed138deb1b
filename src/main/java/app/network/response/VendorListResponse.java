/*
 * Deserializes a list of vendors, each a brand name with a luxury flag.
 */
package app.network.response;

import androidx.annotation.NonNull;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

@Gsonlizable
public class VendorListResponse extends GsonBaseResponse {

    private final List<Vendor> vendors = Collections.emptyList();

    @NonNull
    public List<Vendor> getVendors() {
        // The null check means callers always get a non-null, read-only list, even if
        // deserialization left vendors null.
        return vendors != null ? Collections.unmodifiableList(vendors) : Collections.emptyList();
    }

    @Gsonlizable
    public static final class Vendor {
        private final String brand;
        private final boolean luxury;

        /**
         * Gives an empty brand and a false luxury flag when those fields are missing.
         */
        public Vendor() {
            brand = "";
            luxury = false;
        }

        public String getBrand() {
            return brand;
        }

        public boolean isLuxury() {
            return luxury;
        }
    }
}
