/*
 * Deserializes a result array of purchase packages, each with a package name, a highlight flag and
 * a list of PurchaseId entries. A PurchaseId carries an id, a main flag, and free-trial days,
 * expiry hours and plan type, all kept as strings. getPurchases and getPurchaseIds return the
 * stored lists without copying them.
 */
package app.network.response;

import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Gsonlizable
public class PurchaseResponse extends GsonBaseResponse {

    /**
     * An immutable empty list by default, so when there is no result, the returned list throws
     * UnsupportedOperationException on add.
     */
    private final List<PurchasePackage> result = Collections.emptyList();

    public List<PurchasePackage> getPurchases() {
        return result;
    }

    @Gsonlizable
    public static final class PurchaseId {
        private final String id;
        private final boolean main;
        /**
         * The JSON key is freeTrialday, with a lowercase d, which differs from the field name.
         */
        @SerializedName("freeTrialday")
        private final String freeTrialDay;
        private final String expiredHours;
        private final String planType;

        private PurchaseId() {
            id = "";
            main = false;
            freeTrialDay = "";
            expiredHours = "";
            planType = "";
        }

        public String getExpiredHours() {
            return expiredHours;
        }

        public String getFreeTrialDay() {
            return freeTrialDay;
        }

        public String getId() {
            return id;
        }

        public String getPlanType() {
            return planType;
        }

        public boolean isMain() {
            return main;
        }
    }

    @Gsonlizable
    public static final class PurchasePackage {
        private final boolean highlight;
        private final List<PurchaseId> purchaseIds;
        @SerializedName("package")
        private final String packageName;

        public PurchasePackage() {
            highlight = false;
            // Unlike the other defaults, this is a mutable ArrayList, so a package with no
            // purchaseIds returns a list that can be added to.
            purchaseIds = new ArrayList<>();
            packageName = "";
        }

        public String getPackageName() {
            return packageName;
        }

        public List<PurchaseId> getPurchaseIds() {
            return purchaseIds;
        }

        public boolean isHighlight() {
            return highlight;
        }
    }

}
