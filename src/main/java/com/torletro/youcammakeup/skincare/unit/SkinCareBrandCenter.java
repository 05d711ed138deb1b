/*
 * Loads skin-care brands and their products from the network, caches them, and answers main-thread
 * queries that filter brands and products by age and by the four skin scores. load() starts a
 * single pipeline: fetch the brand list, then fetch each brand's catalog, product pages and brand
 * resource one after another. Each brand that loads is put into the cache and then pushed to
 * subscribers of a shared subject. Brands that fail are logged and dropped, so one bad brand does
 * not stop the rest. The query methods read only the cache, so they return nothing until some
 * brands have loaded.
 */
package com.torletro.youcammakeup.skincare.unit;

import android.util.Pair;

import com.bumptech.glide.Glide;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BrandList;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.Catalog;
import com.pf.common.network.NetworkTask;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.ProductDetails;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.ProductDetails.ProductItem;
import com.torletro.youcammakeup.skincare.unit.Product.Type;
import com.torletro.youcammakeup.utility.networkcache.request.BrandListRequest;
import com.torletro.youcammakeup.utility.networkcache.request.DownloadRequest;
import com.torletro.youcammakeup.utility.networkcache.request.ProductListRequest;
import com.torletro.youcammakeup.utility.networkcache.request.ProductPageRequest;
import threading.ThreadChecks;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.IterableUtils;
import com.pf.common.utility.ChunkIterator;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.Subject;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import static com.google.common.collect.FluentIterable.from;
import static java.util.Arrays.asList;
import static java.util.Collections.singleton;

/**
 * <p>
 * 皮肤管家的品牌和产品数据在这里被载入,缓存和筛选.
 * </p>
 */

@SuppressWarnings(value = {"unchecked"})
public final class SkinCareBrandCenter {

    // Maps a type key to a weakly held center, so registering does not keep a center alive. All
    // access goes through main-thread checks, which is why a plain HashMap is used.
    private static final Map<String, WeakReference<SkinCareBrandCenter>> CENTERS =
            new HashMap<>();

    // A second register with the same type replaces the earlier center.
    public static void register(String type, SkinCareBrandCenter center) {
        ThreadChecks.assertMainThread();
        CENTERS.put(
                Objects.requireNonNull(type),
                new WeakReference<>(Objects.requireNonNull(center)));
    }

    // Returns absent when the type was never registered or when its center has already been
    // garbage collected.
    public static Optional<SkinCareBrandCenter> find(String type) {
        ThreadChecks.assertMainThread();
        final WeakReference<SkinCareBrandCenter> ref =
                CENTERS.get(Objects.requireNonNull(type));
        final SkinCareBrandCenter center = ref != null ? ref.get() : null;
        return center != null ? Optional.of(center) : Optional.absent();
    }

    public enum State {
        INIT,
        LOADING,
        LOADED,
    }

    private final Cache cache = new Cache();
    // Moves INIT to LOADING on the first load() and to LOADED on completion or error; it never
    // returns to INIT, so a failed load is not retried by later load() calls.
    private State state = State.INIT;
    private Disposable disposable = Disposables.disposed();
    // A serialized PublishSubject: late subscribers miss brands emitted before they subscribed,
    // and after completion or error they receive only that terminal event.
    private final Subject<Object> subject = PublishSubject.create().toSerialized();

    public Observable<Object> load() {
        ThreadChecks.assertMainThread();
        // Only the first call starts the network work; every later call just returns the same
        // subject.
        if (state == State.INIT) {
            state = State.LOADING;
            // Results are delivered through observeOn(main thread), so a caller on the main thread
            // that subscribes to the returned observable right away still gets the first brand.
            disposable =
                    createLoadObservable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((Consumer<LoadResult>) loadResult -> onBrandLoaded(loadResult),
                                    (Consumer<Throwable>) error -> onError(error),
                                    () ->  onComplete());
        }
        // hide() keeps callers from pushing events into the subject.
        return subject.hide();
    }

    private void onBrandLoaded(LoadResult loadResult) throws Exception {//缓存品牌和产品,再通知订阅者
        // The cache is updated before subscribers are notified, so a subscriber that queries this
        // center on onNext already sees the new brand.
        cache.put(loadResult);
        subject.onNext(loadResult);
    }

    private void onError(Throwable error) throws Exception {
       // Marks the load as finished even on failure; only a brand-list failure reaches here,
       // because per-brand failures are turned into EMPTY earlier.
       state = State.LOADED;
       Log.e("SkinCareBrandCenter", "load", error);
       subject.onError(error);
    }

    private void onComplete() throws Exception {
       state = State.LOADED;
       subject.onComplete();
    }

    /**
     * 先取得品牌列表,再为每个品牌取得产品,无效的结果会被过滤掉.
     */
    private static Observable<LoadResult> createLoadObservable() {
        // concatMap fetches brands one at a time in the order given by pairBrandsWithOrdering, so
        // visible brands load before hidden ones.
        return
                new BrandListRequest()
                    .build()
                        .flatMap((Function<NetworkTask, SingleSource<BrandList>>) task -> fetchFromTask(task))
                        .flattenAsObservable((Function<BrandList, Iterable<Pair<Ordering<Brand>, BrandList.Entry>>>) brandList -> pairBrandsWithOrdering(brandList))
                        .concatMap((Function<Pair<Ordering<Brand>, BrandList.Entry>, ObservableSource<LoadResult>>) pair -> fetchProducts(pair))
                        .filter((Predicate<LoadResult>) loadResult -> isValid(loadResult));
    }

    // The incoming task is not used; the returned single comes from a new DownloadRequest build.
    private static SingleSource fetchFromTask(NetworkTask networkTask) throws Exception {
        return new DownloadRequest().build();
    }


    /**
     * <p>
     * 取得一个品牌的资料和产品,失败时返回LoadResult.EMPTY.
     * </p>
     */
    private static ObservableSource fetchProducts(Pair<Ordering<Brand>, BrandList.Entry> pair) throws Exception {
        final BrandList.Entry entry = pair.second;
        // The product-list request and the paged product-detail requests are zipped into one
        // LoadResult, then the brand resource is downloaded. onErrorReturn sits after both steps,
        // so a failure in either one yields EMPTY for this brand only.
        return new ProductListRequest(singleton(entry))
                   .build()
                        .zipWith(fetchProductPages(entry),
                        (catalog, productItems) -> toResult(pair, entry, catalog, productItems))
                        .flatMap((Function<LoadResult, SingleSource<LoadResult>>) loadResult -> downloadFile(loadResult))
                            .onErrorReturn(error -> onFetchError(error))
                               .toObservable();
    }

    private static LoadResult toResult(
            Pair<Ordering<Brand>, BrandList.Entry> pair,
            BrandList.Entry entry,
            Catalog catalog,
            List<ProductItem> productItems) throws Exception {
        // Uses only the first catalog entry as the brand item. An empty entry list makes get(0)
        // throw inside the zipper, which ends as EMPTY through onErrorReturn.
        return new LoadResult(
                pair.first,
                entry,
                catalog.getEntries().get(0),
                productItems);
    }

    /**
     * 先下载品牌的资源,完成后原样传回结果.
     */
    private static SingleSource downloadFile(LoadResult result) throws Exception {
        // Single.fromFuture completes only when Glide's download future finishes, so the brand is
        // emitted only after its resource is fetched.
        return Single.fromFuture(
                Glide
                        .with(Globals.getAppContext())
                        .download(result.brand.getSource().getPath())
                        .submit())
                    .map(file -> passThrough(result, file));
    }

    // Replaces any per-brand error with the EMPTY marker so the outer stream keeps going.
    private static LoadResult onFetchError(Throwable error) throws Exception {
        Log.e("SkinCareBrandCenter", "Download brand or products failed.", error);
        return LoadResult.EMPTY;
    }

    // Compares by identity against the single EMPTY instance.
    private static boolean isValid(LoadResult result) throws Exception {
        return result != LoadResult.EMPTY;
    }

    /**
     * 为每个品牌配上同一个排序.
     *
     * <p>
     * 先加入isVisible()为真的品牌,再加入其余的.
     * </p>
     */
    private static Iterable<Pair<Ordering<Brand>, BrandList.Entry>>
    pairBrandsWithOrdering(BrandList brandList) {
        // All pairs share one ordering built from the original entry order, so the cache sorts
        // brands by brand-list position, not by load order.
        final List<BrandList.Entry> entries = brandList.getCatalogs();
        final Ordering<Brand> ordering = orderingOf(entries);
        final List<BrandList.Entry> orderedEntries = new ArrayList<>(entries);
        final List<Pair<Ordering<Brand>, BrandList.Entry>> pairs = new ArrayList<>();
        final Iterator<BrandList.Entry> it = orderedEntries.iterator();
        // Moves visible entries out first, keeping their relative order. For entries A(hidden),
        // B(visible), C(hidden), D(visible), the fetch order is B, D, A, C.
        while (it.hasNext()) {
            final BrandList.Entry entry = it.next();
            if (entry.isVisible()) {
                pairs.add(new Pair<>(ordering, entry));
                it.remove();
            }
        }
        for (final BrandList.Entry entry : orderedEntries) {
            pairs.add(new Pair<>(ordering, entry));
        }
        return pairs;
    }

    // Ordering.explicit ranks brand ids by their position in the list. It throws on duplicate ids,
    // and comparing a brand whose id is not in the list also throws.
    private static Ordering<Brand> orderingOf(Iterable<BrandList.Entry> catalogEntries) {
        return Ordering
                .explicit(
                        from(catalogEntries).transform(entry -> kernelBrandId(entry)).toList())
                .onResultOf(brand -> brandId(brand));
    }

    private static String kernelBrandId(BrandList.Entry entry) {
        return Objects.requireNonNull(entry).getId();
    }

    private static String brandId(Brand brand) {
        return Objects.requireNonNull(brand).getId();
    }

    /**
     * 每次最多请求30个产品,再合并成一个列表.
     */
    private static SingleSource<List<ProductItem>> fetchProductPages(BrandList.Entry entry) {
        // Product infos are split into pages of at most 30. The pages are subList views, so the
        // entry's list must not be structurally changed while the request is pending.
        final List<BrandList.ProductInfo> productInfos = entry.getProductInfos();
        final List<List<BrandList.ProductInfo>> partitions = new ArrayList<>();
        final Iterator<ChunkIterator.ChunkRange> ranges = new ChunkIterator(productInfos.size(), 30);
        while (ranges.hasNext()) {
            final ChunkIterator.ChunkRange range = ranges.next();
            partitions.add(productInfos.subList(range.start, range.end));
        }

        // concatMap requests pages one after another and keeps their order, then flatMapIterable
        // and toList merge every page's details into one list. Any failed page fails the whole
        // single.
        return
            Observable.fromIterable(partitions)
                .concatMap((Function<List<BrandList.ProductInfo>, ObservableSource<ProductDetails>>) subList -> fetchPage(subList))
                    .flatMapIterable(ProductDetails::getDetail)
                            .toList();
    }


    private static ObservableSource fetchPage(List<BrandList.ProductInfo> subList) throws Exception {
        return new ProductPageRequest(subList)
                .build()
                   .toObservable();
    }


    /**
     * <p>
     * 返回至少有一个符合年龄和分数的产品的品牌.
     * </p>
     *
     * @param age             must not be negative.
     * @param spotScore       the spot score is 0~100.
     * @param wrinkleScore    the wrinkle score is 0~100.
     * @param textureScore    the texture score is 0~100.
     * @param darkCircleScore the dark circle score is 0~100.
     */
    public List<Brand>
    filterBrands(
            int age,
            int spotScore,
            int wrinkleScore,
            int textureScore,
            int darkCircleScore) {
        // Returns an empty list when no brand is cached yet. In that case age and scores are not
        // validated, because validation happens only inside recommendProducts.
        ThreadChecks.assertMainThread();
        return FluentIterable
                .from(cache.brands())
                    .filter(brand ->
                        matches(
                                age,
                                spotScore,
                                wrinkleScore,
                                textureScore,
                                darkCircleScore,
                                brand))
                        .toList();
    }
    /**
     * 这个品牌是否有推荐的产品.
     *
     * @param brand           cannot be null.
     * @param age             must not be negative.
     * @param spotScore       the spot score is 0~100.
     * @param wrinkleScore    the wrinkle score is 0~100.
     * @param textureScore    the texture score is 0~100.
     * @param darkCircleScore the dark circle score is 0~100.
     */
    private boolean
    matches(
            int age,
            int spotScore,
            int wrinkleScore,
            int textureScore,
            int darkCircleScore,
            Brand brand) {
        // A brand matches when recommendProducts gives at least one product for these inputs.
        return
                !recommendProducts(
                        Objects.requireNonNull(brand).getId(),
                        age,
                        spotScore,
                        wrinkleScore,
                        textureScore,
                        darkCircleScore).isEmpty();
    }

    /**
     * 检查年龄不是负数.
     *
     * @param age must not be negative.
     */
    private static int
    checkAge(int age) {
        if (age < 0) {
            throw new IllegalArgumentException("age is less than zero. age=" + age);
        }
        return age;
    }

    // Both ends are allowed: 0 and 100 pass, while -1 or 101 throw with the type name in the
    // message.
    private static int
    checkScore(int score, Type type) {
        if (score < 0 || score > 100) {
            throw new IllegalArgumentException(
                    type.name() + " score is NOT in 0~100. score=" + score);
        }
        return score;
    }

    /**
     * <p>
     * 返回这个品牌缓存的所有产品.
     * </p>
     *
     * @param brandId cannot be null.
     */
    public List<Product> // ImmutableList
    getProducts(String brandId) {
        ThreadChecks.assertMainThread();
        // Returns null for a brand id that is not in the cache, because the map lookup returns
        // null for a missing key.
        return cache.products(Objects.requireNonNull(brandId, "brandId can't be null"));
    }

    /**
     * 返回这个品牌中有这个type的产品.
     *
     * @param brandId cannot be null.
     * @param type    cannot be null.
     */
    public List<Product>
    getProducts(String brandId, Product.Type type) {
        ThreadChecks.assertMainThread();
        final List<Product> products = getProducts(brandId);
        // Covers both a brand that is not loaded and a brand with no products.
        if (CollectionUtils.isCollectionEmpty(products)) {
            Log.debug("SkinCareBrandCenter", "product list is empty. brandId:" + brandId);
            return Collections.emptyList();
        }
        // Keeps only products that have a score for the type and rewraps each as a new Product
        // tied to that type.
        return
                from(products) // products are immutable.
                        .filter(product -> hasType(type, product))
                        .transform(product -> withType(type, product))
                        .toList();
    }

    /**
     * @param type the type can't be null.
     */
    private static boolean
    hasType(Product.Type type, Product product) {
        // A product counts as having a type when it carries a score for it, whatever that score
        // is.
        return Objects.requireNonNull(product).getScore(Objects.requireNonNull(type)).isPresent();
    }


    /**
     * @param type cannot be null.
     */
    private static Product
    withType(Product.Type type, Product product) {
        return new Product(Objects.requireNonNull(product), type);
    }

    /**
     * <p>
     * 按分数由低到高为每个type挑选产品,每个产品只会被挑选一次.
     * </p>
     *
     * @param brandId         cannot be null.
     * @param age             must not be negative.
     * @param spotScore       the spot score is 0~100.
     * @param wrinkleScore    the wrinkle score is 0~100.
     * @param textureScore    the texture score is 0~100.
     * @param darkCircleScore the dark circle score is 0~100.
     */
    public List<Product>
    recommendProducts(
            String brandId,
            int age,
            int spotScore,
            int wrinkleScore,
            int textureScore,
            int darkCircleScore) {
        // Scores are checked when each TypeScore is built, so a score outside 0 to 100 throws even
        // for a brand with no products.
        ThreadChecks.assertMainThread();
        checkAge(age);
        // Lowest score first, with ties broken in TYPE_ORDER. Spot 40, wrinkle 20, texture 20 and
        // dark circle 90 are visited as WRINKLE, TEXTURE, SPOT, DARK_CIRCLE.
        final List<TypeScore> scores =
                Ordering
                        .from(TypeScore.SCORE_ORDER)
                            .immutableSortedCopy(
                                    asList(
                                            new TypeScore(
                                                    Type.SPOT, spotScore),
                                            new TypeScore(
                                                    Type.WRINKLE, wrinkleScore),
                                            new TypeScore(
                                                    Type.TEXTURE, textureScore),
                                            new TypeScore(
                                                    Type.DARK_CIRCLE, darkCircleScore)));
        final List<Product> srcProducts = getProducts(brandId);
        final ImmutableList.Builder<Product> builder = ImmutableList.builder();
        if (!CollectionUtils.isCollectionEmpty(srcProducts)) {
            // A mutable copy, because matched products are removed from it while the cache's list
            // stays unchanged.
            final List<Product> products = new ArrayList<>(srcProducts);
            for (final TypeScore sc : scores) {
                for (Iterator<Product> it = products.iterator(); it.hasNext(); /**/) {
                    Product product = it.next();
                    // A product that fails the age check is skipped for every type, so it is never
                    // recommended.
                    if (!product.matchesAge(age)) {
                        continue;
                    }
                    Optional<Product.Score> score = product.getScore(sc.type);
                    if (score.isPresent() && score.get().covers(sc.score)) {
                        // Removing the match means each product is taken once, tagged with the
                        // lowest-scoring type it covers. A product covering both WRINKLE(20) and
                        // SPOT(40) is returned only as WRINKLE.
                        it.remove();
                        builder.add(new Product(product, sc.type));
                    }
                }
            }
        } else {
            Log.debug("SkinCareBrandCenter", "product list is empty");
        }
        return builder.build();
    }

    /**
     * 用Product.type,age,score去filter内容
     *
     * @param brandId cannot be null.
     * @param type    cannot be null.
     * @param age     must not be negative.
     * @param score   the score is 0~100.
     */
    public List<Product>
    filterProducts(String brandId, Type type, int age, int score) {
        ThreadChecks.assertMainThread();
        checkAge(age);
        final List<Product> products = getProducts(brandId, type); // products are immutable.
        // The score is checked after the product lookup but before the empty check, so an
        // out-of-range score throws even when the brand has no products.
        checkScore(score, type);
        if (CollectionUtils.isCollectionEmpty(products)) {
            Log.debug("SkinCareBrandCenter", "product list is empty. brandId:" + brandId);
            return Collections.emptyList();
        }
        // products are immutable.
        return
                from(products)
                        .filter(product -> matchesAge(age, product))
                        .filter(product -> matchesScore(type, score, product))
                        .toList();
    }

    /**
     * 用年龄去过滤List<Product>
     */
    private static boolean
    matchesAge(int age, Product product) {
        return Objects.requireNonNull(product).matchesAge(age);
    }

    /**
     * 用分数去过滤List<Product>
     */
    private static boolean
    matchesScore(Type type, int score, Product product) {
        // A product without a score for this type never matches.
        Optional<Product.Score> optional = Objects.requireNonNull(product).getScore(type);
        return optional.isPresent() && optional.get().covers(score);
    }

    /**
     * <p>
     * 一个type和它的分数,按分数排序,分数相同时按TYPE_ORDER排序.
     * </p>
     */
    private static final class TypeScore {
        /**
         * Only its index is used, to break ties between equal scores.
         */
        private static final List<Type> TYPE_ORDER =
                ImmutableList.of(Type.SPOT, Type.WRINKLE, Type.TEXTURE, Type.DARK_CIRCLE);
        static final Comparator<TypeScore> SCORE_ORDER =
                (TypeScore ts0, TypeScore ts1) -> compare(ts0, ts1);

        final Type type;
        final int score;

        private
        TypeScore(Type type, int score) {
            this.type = Objects.requireNonNull(type);
            // Checking here keeps every stored score within 0 to 100.
            this.score = checkScore(score, type);
        }

        /**
         * Subtraction cannot overflow because both scores are within 0 to 100. For equal scores it
         * returns the difference of TYPE_ORDER positions, e.g. SPOT minus TEXTURE gives 0 minus 2,
         * which is -2.
         */
        private static int compare(TypeScore ts0, TypeScore ts1) {
            int m = ts0.score;
            int n = ts1.score;
            return m == n
                    ? (TYPE_ORDER.indexOf(ts0.type) - TYPE_ORDER.indexOf(ts1.type))
                    : (m - n);
        }
    }
    

    /**
     * <p>
     * 一个品牌载入的结果,EMPTY表示载入失败.
     * </p>
     */
    private static final class LoadResult {
        /**
         * The all-null sentinel for a failed brand. It is removed by isValid before it reaches the
         * cache, whose put would dereference these fields.
         */
        static final LoadResult EMPTY = new LoadResult(null, null, null, null);

        final Ordering<Brand> ordering;
        final BrandList.Entry entry;
        final Catalog.Item brand;
        final List<ProductItem> products;

        private
        LoadResult(
                Ordering<Brand> ordering,
                BrandList.Entry entry,
                Catalog.Item brand,
                List<ProductItem> products) {
            this.ordering = ordering;
            this.entry = entry;
            this.brand = brand;
            this.products = products;
        }
    }

    /**
     * <p>
     * 缓存已载入的品牌和每个品牌的产品.
     * </p>
     */
    private static final class Cache {
        /**
         * Replaced by a new immutable sorted list on each put, so lists returned earlier by
         * brands() do not change.
         */
        private List<Brand>
                brands = Collections.emptyList();
        private final Map<String, ImmutableList<Product>>
                productsByBrand = new HashMap<>();

        void
        put(LoadResult loadResult) {
            final Brand brand = Brand.create(loadResult.brand, loadResult.entry);
            // Re-sorts the whole list on every added brand using the shared explicit ordering, so
            // brands stay in brand-list order.
            this.brands = loadResult.ordering.immutableSortedCopy(IterableUtils.append(this.brands, brand));
            // Products with no items are dropped, so a brand can be cached with an empty product
            // list.
            final ImmutableList<Product> products =
                    from(loadResult.products)
                            .transform(Product::fromItem)
                            .filter(product -> hasItems(product))
                            .toList();
            // A later result for the same brand id replaces that brand's products.
            this.productsByBrand.put(brand.getId(), products);
        }

        private static boolean
        hasItems(Product product) {
            return !Objects.requireNonNull(product).getItems().isEmpty();
        }

        List<Brand>
        brands() {
            return this.brands;
        }

        List<Product>
        products(String brandId) {
            return this.productsByBrand.get(brandId);
        }
    }

    // Discards the downloaded file and returns the same result, so downloadFile only delays the
    // result until the download is done.
    private static LoadResult passThrough(LoadResult param, File file) throws Exception {
         return param;
    }
}
