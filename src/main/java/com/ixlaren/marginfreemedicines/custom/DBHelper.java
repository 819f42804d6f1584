/*
 * Keeps the app's local SQLite data: the cart table of order lines and two fast-mode tables of
 * retailers and products. Cart lines go in and out as Product objects through toValues and query,
 * with BigDecimal fields stored as plain text and read back through decimal. A cart line is
 * matched by prodId, stockId and retailerId, where a null retailerId marks a line tied to no
 * retailer; retailerClause and retailerArgs build that match. Each method gets the database from
 * the helper itself, so callers hold no handle.
 */
package com.ixlaren.marginfreemedicines.custom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlaren.marginfreemedicines.model.Order;
import com.ixlaren.marginfreemedicines.model.Product;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The local cart: one row per product and stockist, and for a salesman also per retailer. Also the
 * salesman's retailers and his stockist's products that fast mode downloads.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "MarginFreeMedicines.db";
    /**
     * Raising this runs onUpgrade, which drops every table and so empties the cart and the
     * fast-mode data.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String CART = "cart";
    /**
     * Query reads each column by its index in this array: 0 is prodId and 16 is retailerName.
     */
    private static final String[] CART_COLUMNS = {"prodId", "prodName", "company", "lable", "mrp", "expiry", "ptr", "offers",
            "remarks", "qty", "amount", "stockId", "stockistName", "stockistLocation", "disclaimerText", "retailerId", "retailerName"};
    private static final String OFFLINE_RETAILER = "offline_retailer";
    private static final String OFFLINE_PRODUCT = "offline_product";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Prices, quantities and amounts are TEXT so BigDecimal values round-trip exactly through
        // toPlainString; stockId alone is INTEGER.
        db.execSQL("CREATE TABLE " + CART + " (id INTEGER PRIMARY KEY AUTOINCREMENT, prodId TEXT, prodName TEXT, company TEXT, "
                + "lable TEXT, mrp TEXT, expiry TEXT, ptr TEXT, offers TEXT, remarks TEXT, qty TEXT, amount TEXT, stockId INTEGER, "
                + "stockistName TEXT, stockistLocation TEXT, disclaimerText TEXT, retailerId TEXT, retailerName TEXT)");
        // These tables have no key or unique column; saveOfflineData empties them before each
        // load.
        db.execSQL("CREATE TABLE " + OFFLINE_RETAILER + " (retailerId TEXT, retailerName TEXT, mobile TEXT)");
        db.execSQL("CREATE TABLE " + OFFLINE_PRODUCT + " (prodId TEXT, prodName TEXT, company TEXT, mrp TEXT, expiry TEXT, "
                + "ptr TEXT, offers TEXT, stockId INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + CART);
        db.execSQL("DROP TABLE IF EXISTS " + OFFLINE_RETAILER);
        db.execSQL("DROP TABLE IF EXISTS " + OFFLINE_PRODUCT);
        onCreate(db);
    }

    /**
     * Empties the cart and both fast-mode tables through separate deletes, with no shared
     * transaction.
     */
    public void deleteAllData() {
        getWritableDatabase().delete(CART, null, null);
        deleteOfflineData();
    }

    public long insertProduct(Product product) {
        // Adds a row without checking for an existing line; insert returns the new row id, or -1
        // on failure.
        return getWritableDatabase().insert(CART, null, toValues(product));
    }

    public int updateProduct(Product product) {
        // Rewrites every column of the matching lines and returns how many changed; 0 means
        // nothing matched.
        return getWritableDatabase().update(CART, toValues(product), "prodId = ? AND stockId = ? AND " + retailerClause(product.getRetailerId()),
                retailerArgs(product.getRetailerId(), product.getProductId(), String.valueOf(product.getStockId())));
    }

    public int deleteProduct(Product product) {
        // Uses the same match as updateProduct and returns the number of rows deleted.
        return getWritableDatabase().delete(CART, "prodId = ? AND stockId = ? AND " + retailerClause(product.getRetailerId()),
                retailerArgs(product.getRetailerId(), product.getProductId(), String.valueOf(product.getStockId())));
    }

    public Product getProductByProductIdAndStockId(String productId, Integer stockId) {
        // Matches any retailerId, so when lines for several retailers exist it returns the
        // earliest by id.
        List<Product> products = query("prodId = ? AND stockId = ?", new String[]{productId, String.valueOf(stockId)});
        return products.isEmpty() ? null : products.get(0);
    }

    public List<Product> getAllProductByStockId(Integer stockId) {
        return query("stockId = ?", new String[]{String.valueOf(stockId)});
    }

    public BigDecimal getProductSumByStockId(Integer stockId) {
        // Lines with a null amount add nothing, and a stockist with no lines gives 0.
        return sum(getAllProductByStockId(stockId));
    }

    public int getProductTypeCountByStockId(Integer stockId) {
        // Counts cart lines, not units ordered.
        return getAllProductByStockId(stockId).size();
    }

    public void deleteAllProductByStockId(Integer stockId) {
        getWritableDatabase().delete(CART, "stockId = ?", new String[]{String.valueOf(stockId)});
    }

    /** A salesman's cart line: keyed by product, stockist and retailer. */
    public Product getProductByProductIdAndRetailerId(String productId, Integer stockId, String retailerId) {
        List<Product> products = query("prodId = ? AND stockId = ? AND retailerId = ?",
                new String[]{productId, String.valueOf(stockId), retailerId});
        return products.isEmpty() ? null : products.get(0);
    }

    /** A salesman's cart for one retailer. */
    public List<Product> getAllProductByRetailerId(Integer stockId, String retailerId) {
        return query("stockId = ? AND retailerId = ?", new String[]{String.valueOf(stockId), retailerId});
    }

    public void deleteAllProductByRetailerId(Integer stockId, String retailerId) {
        getWritableDatabase().delete(CART, "stockId = ? AND retailerId = ?", new String[]{String.valueOf(stockId), retailerId});
    }

    /**
     * Replaces the fast-mode tables: retailers are Orders with retailerId, retailerName and mobile;
     * products carry their stockId.
     */
    public void saveOfflineData(List<Order> retailers, List<Product> products) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Doing the deletes inside the transaction means a failure before
            // setTransactionSuccessful rolls back to the old data instead of leaving the tables
            // empty.
            db.delete(OFFLINE_RETAILER, null, null);
            db.delete(OFFLINE_PRODUCT, null, null);
            for (Order retailer : retailers) {
                ContentValues values = new ContentValues();
                values.put("retailerId", retailer.getRetailerId());
                values.put("retailerName", retailer.getRetailerName());
                values.put("mobile", retailer.getMobile());
                db.insert(OFFLINE_RETAILER, null, values);
            }
            for (Product product : products) {
                ContentValues values = new ContentValues();
                values.put("prodId", product.getProductId());
                values.put("prodName", product.getProductName());
                values.put("company", product.getCompany());
                values.put("mrp", product.getMRP());
                values.put("expiry", product.getExpiry());
                values.put("ptr", text(product.getPtr()));
                values.put("offers", product.getOffer());
                values.put("stockId", product.getStockId());
                db.insert(OFFLINE_PRODUCT, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteOfflineData() {
        getWritableDatabase().delete(OFFLINE_RETAILER, null, null);
        getWritableDatabase().delete(OFFLINE_PRODUCT, null, null);
    }

    /** Fast-mode retailers whose name contains term (an empty term gives all). */
    public List<Order> getOfflineRetailers(String term) {
        List<Order> retailers = new ArrayList<>();
        // A % or _ in term acts as a wildcard, SQLite LIKE ignores case for ASCII letters, and
        // results are sorted by name.
        Cursor cursor = getReadableDatabase().query(OFFLINE_RETAILER, new String[]{"retailerId", "retailerName", "mobile"},
                "retailerName LIKE ?", new String[]{"%" + term + "%"}, null, null, "retailerName");
        try {
            while (cursor.moveToNext()) {
                Order retailer = new Order();
                retailer.setRetailerId(cursor.getString(0));
                retailer.setRetailerName(cursor.getString(1));
                retailer.setMobile(cursor.getString(2));
                retailers.add(retailer);
            }
        } finally {
            cursor.close();
        }
        return retailers;
    }

    /** Fast-mode products of a stockist whose name contains term. */
    public List<Product> getOfflineProducts(Integer stockId, String term) {
        List<Product> products = new ArrayList<>();
        // Filters by stockist first, then by a name containing term, sorted by name.
        Cursor cursor = getReadableDatabase().query(OFFLINE_PRODUCT, new String[]{"prodId", "prodName", "company", "mrp", "expiry", "ptr", "offers"},
                "stockId = ? AND prodName LIKE ?", new String[]{String.valueOf(stockId), "%" + term + "%"}, null, null, "prodName");
        try {
            while (cursor.moveToNext()) {
                Product product = new Product();
                product.setProductId(cursor.getString(0));
                product.setProductName(cursor.getString(1));
                product.setCompany(cursor.getString(2));
                product.setMRP(cursor.getString(3));
                product.setExpiry(cursor.getString(4));
                product.setPtr(decimal(cursor.getString(5)));
                product.setOffer(cursor.getString(6));
                // stockId is not among the selected columns, so it is copied from the argument.
                product.setStockId(stockId);
                products.add(product);
            }
        } finally {
            cursor.close();
        }
        return products;
    }

    /**
     * The salesman's unsent carts, one Order per retailer: qty holds the line count and amount the
     * total.
     */
    public List<Order> getAllOrderGroupByRetailer() {
        // LinkedHashMap keeps retailers in the order of their earliest line by id.
        Map<String, List<Product>> carts = new LinkedHashMap<>();
        // Takes lines of every stockist, not one stockist.
        for (Product product : query("retailerId IS NOT NULL", null)) {
            if (!carts.containsKey(product.getRetailerId())) {
                carts.put(product.getRetailerId(), new ArrayList<Product>());
            }
            carts.get(product.getRetailerId()).add(product);
        }
        List<Order> orders = new ArrayList<>();
        for (List<Product> cart : carts.values()) {
            Order order = new Order();
            // Each group holds at least one line, so get(0) exists; the retailer's name comes from
            // that first line.
            order.setRetailerId(cart.get(0).getRetailerId());
            order.setRetailerName(cart.get(0).getRetailerName());
            order.setQty(String.valueOf(cart.size()));
            // For example, lines of 10 and 5.50 for R1 and 3 for R2 give R1 qty "2" amount "15.50"
            // and R2 qty "1" amount "3".
            order.setAmount(sum(cart).toPlainString());
            orders.add(order);
        }
        return orders;
    }

    protected List<Product> query(String selection, String[] args) {
        List<Product> products = new ArrayList<>();
        // Ordered by id, which is insertion order, so the lookups that return the first match
        // return the earliest line.
        Cursor cursor = getReadableDatabase().query(CART, CART_COLUMNS, selection, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                Product product = new Product();
                product.setProductId(cursor.getString(0));
                product.setProductName(cursor.getString(1));
                product.setCompany(cursor.getString(2));
                product.setLable(cursor.getString(3));
                product.setMRP(cursor.getString(4));
                product.setExpiry(cursor.getString(5));
                product.setPtr(decimal(cursor.getString(6)));
                product.setOffer(cursor.getString(7));
                product.setRemarks(cursor.getString(8));
                product.setQuantity(decimal(cursor.getString(9)));
                product.setAmount(decimal(cursor.getString(10)));
                // The isNull check keeps a missing stockId as null, where getInt would give 0.
                product.setStockId(cursor.isNull(11) ? null : cursor.getInt(11));
                product.setStockistName(cursor.getString(12));
                product.setStockistLocation(cursor.getString(13));
                product.setDisclaimerText(cursor.getString(14));
                product.setRetailerId(cursor.getString(15));
                product.setRetailerName(cursor.getString(16));
                products.add(product);
            }
        } finally {
            cursor.close();
        }
        return products;
    }

    protected static String retailerClause(String retailerId) {
        // In SQL, "= ?" never matches NULL, so a null retailerId needs IS NULL and binds no
        // argument.
        return retailerId == null ? "retailerId IS NULL" : "retailerId = ?";
    }

    protected static String[] retailerArgs(String retailerId, String... args) {
        if (retailerId == null) {
            return args;
        }
        // Appends retailerId last because retailerClause puts its placeholder last. For example,
        // ("R9", "P1", "5") gives ["P1", "5", "R9"], and a null retailerId leaves ["P1", "5"] for
        // the IS NULL form.
        String[] all = new String[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = retailerId;
        return all;
    }

    private static BigDecimal sum(List<Product> products) {
        BigDecimal total = BigDecimal.ZERO;
        for (Product product : products) {
            if (product.getAmount() != null) {
                total = total.add(product.getAmount());
            }
        }
        return total;
    }

    private static BigDecimal decimal(String value) {
        // Non-numeric text throws NumberFormatException out through query.
        return value == null ? null : new BigDecimal(value);
    }

    private static ContentValues toValues(Product product) {
        ContentValues values = new ContentValues();
        values.put("prodId", product.getProductId());
        values.put("prodName", product.getProductName());
        values.put("company", product.getCompany());
        values.put("lable", product.getLable());
        values.put("mrp", product.getMRP());
        values.put("expiry", product.getExpiry());
        values.put("ptr", text(product.getPtr()));
        values.put("offers", product.getOffer());
        values.put("remarks", product.getRemarks());
        values.put("qty", text(product.getQuantity()));
        values.put("amount", text(product.getAmount()));
        values.put("stockId", product.getStockId());
        values.put("stockistName", product.getStockistName());
        values.put("stockistLocation", product.getStockistLocation());
        values.put("disclaimerText", product.getDisclaimerText());
        values.put("retailerId", product.getRetailerId());
        values.put("retailerName", product.getRetailerName());
        return values;
    }

    private static String text(BigDecimal value) {
        // toPlainString avoids exponent forms such as 1E+3, which toString can give, so stored
        // text stays a plain number.
        return value == null ? null : value.toPlainString();
    }
}
