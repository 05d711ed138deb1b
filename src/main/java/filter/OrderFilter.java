/*
 * Carries the four criteria of a store template listing as one immutable value: order, category,
 * collage type and collage layout. The constructor stores each argument as given, without checks,
 * so any of them can be null. Each getter returns the stored value unchanged.
 */
package filter;

import com.torletro.youcammakeup.database.ymk.types.CollageLayoutType;
import com.torletro.youcammakeup.database.ymk.types.CollageType;
import com.torletro.youcammakeup.database.ymk.types.OrderType;
import com.torletro.youperfect.database.more.types.CategoryType;

/**
 * Which store templates to list: their order, category, collage type and collage layout (the
 * store template request sends these).
 */
public final class OrderFilter {
    private final OrderType orderType;
    private final CategoryType categoryType;
    private final CollageType collageType;
    private final CollageLayoutType collageLayoutType;

    public OrderFilter(OrderType orderType, CategoryType categoryType, CollageType collageType,
                       CollageLayoutType collageLayoutType) {
        this.orderType = orderType;
        this.categoryType = categoryType;
        this.collageType = collageType;
        this.collageLayoutType = collageLayoutType;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public CategoryType getCategoryType() {
        return categoryType;
    }

    public CollageType getCollageType() {
        return collageType;
    }

    public CollageLayoutType getCollageLayoutType() {
        return collageLayoutType;
    }
}
