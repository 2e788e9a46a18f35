/*
 * A singleton data access object for the shopcart table in the SQLite database appbb, version 5,
 * opened through AppSqLiteHelper. add merges by productId: if rows with that productId exist, it
 * adds the amount to them; otherwise it inserts a new row. Each write runs in its own transaction,
 * prints any exception and returns 1 on both the success and the exception path. selectAll maps
 * every row to a ShoppCart. delete and deleteAll work on the integer row id rather than productId.
 */
package com.galroria.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galroria.app.entity.ShoppCart;

import java.util.ArrayList;
import java.util.List;

public class ShopcartDao implements BaseDao<ShoppCart> {
    public static final String DB_NAME = "appbb";    //数据库名
    public static final int VERSION = 5;    //版本号
    /**
     * Shared instance, created on the first getShopcartDao call.
     */
    private static ShopcartDao shopcartDao;    //ShopcartDao实例
    private SQLiteDatabase db;
    //私有化构造方法
    private ShopcartDao(Context context){
        AppSqLiteHelper appSqLiteHelper = new AppSqLiteHelper(context,DB_NAME,null,VERSION);
        // The database is opened writable in the constructor, so an open failure surfaces from the
        // first getShopcartDao call.
        db = appSqLiteHelper.getWritableDatabase();
    }

    //获取ShopcartDao的实例
    public synchronized static ShopcartDao getShopcartDao(Context context){
        if(shopcartDao == null){
            shopcartDao = new ShopcartDao(context);
        }
        return shopcartDao;
    }
    @Override
    public int add(ShoppCart shoppCart) {
        //确保数据库事务的完整
        String productId = shoppCart.getProductId();
        int amount = shoppCart.getAmount();
        // The count query runs outside the transaction that follows it, so the check and the write
        // are two separate steps.
        int selectCount = selectCountByProductId(shoppCart.getProductId());
        // Example: the cart holds productId p1 with amount 2, and adding p1 with amount 3 goes
        // through updateAmount, leaving 5.
        if(selectCount > 0){
            //count > 0,说明购物车存在该商品,执行更新操作
            updateAmount(productId, amount);
        }else{
            try{
                db.beginTransaction();
                // The value array follows the column list; the price column stores the item's
                // discount price.
                db.execSQL("insert into shopcart (productId, productName, price, amount, previewPicUrl, specsType," +
                                "specsValue, stockAmount) values(?, ?, ?, ?, ?, ?, ?,?)",
                        new Object[]{shoppCart.getProductId(), shoppCart.getProductName(),
                                shoppCart.getDiscountPrice(), shoppCart.getAmount(), shoppCart.getPreviewPicUrl(),
                        shoppCart.getSpecsType(), shoppCart.getSpecsValue(), shoppCart.getStockAmount()});
                db.setTransactionSuccessful();
                // Returning inside try still runs the finally block, and endTransaction then
                // commits because the transaction was marked successful.
                return 1;
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // If an exception skipped setTransactionSuccessful, endTransaction rolls the
                // insert back.
                db.endTransaction();
            }
        }
        return 1;
    }

    @Override
    public int delete(String id) {
        try{
            db.beginTransaction();
            // Matches the integer row id, given as a string, not the productId.
            db.execSQL("delete from shopcart where id = ?", new Object[]{id});
            db.setTransactionSuccessful();
            return 1;
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
        return 1;
    }

    @Override
    public int update(ShoppCart shoppCart) {
        //更新单条记录的amount
        try{
            db.beginTransaction();
            // Sets an absolute amount on every row with this productId, unlike updateAmount, which
            // adds to it.
            db.execSQL("update shopcart set amount = ? where productId=?",
                    new Object[]{shoppCart.getAmount(), shoppCart.getProductId()});
            db.setTransactionSuccessful();
            return 1;
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            db.endTransaction();
        }
        return 1;
    }

    @Override
    public ShoppCart select(int id) {
        return null;
    }

    public int updateAmount(String productId, int productAmount){
        try{
            db.beginTransaction();
            // Adds to the stored amount, so a negative value lowers it: amount 5 with
            // productAmount -1 becomes 4.
            db.execSQL("update shopcart set amount = amount+? where productId=?"
                    , new Object[]{productAmount, productId});
            db.setTransactionSuccessful();
            return 1;
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            db.endTransaction();
        }
        return 1;
    }

    //根据productId，查询productId相同的记录条数
    public int selectCountByProductId(String productId){
        // Fetches full rows only to count them; the cursor is closed before returning.
        Cursor cursor = db.rawQuery("select * from shopcart where productId = ?", new String[]{productId});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    @Override
    public List<ShoppCart> selectAll() {
        List<ShoppCart> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from shopcart",null);
        // moveToFirst is false on an empty table, so an empty list is returned.
        if(cursor.moveToFirst()){
            do{
                // Columns are found by name on each row, so renaming a table column breaks the
                // mapping here.
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String productId = cursor.getString(cursor.getColumnIndex("productId"));
                String productName = cursor.getString(cursor.getColumnIndex("productName"));
                double price = cursor.getDouble(cursor.getColumnIndex("price"));
                int amount = cursor.getInt(cursor.getColumnIndex("amount"));
                String previewPicUrl = cursor.getString(cursor.getColumnIndex("previewPicUrl"));
                String specsType = cursor.getString(cursor.getColumnIndex("specsType"));
                String specsValue = cursor.getString(cursor.getColumnIndex("specsValue"));
                int stockAmount = cursor.getInt(cursor.getColumnIndex("stockAmount"));
                ShoppCart shopCart = new ShoppCart();
                // The integer id becomes a String by concatenation, for example 7 becomes "7".
                shopCart.setId(id+"");
                shopCart.setProductId(productId);
                shopCart.setProductName(productName);
                shopCart.setDiscountPrice(price);
                shopCart.setAmount(amount);
                shopCart.setPreviewPicUrl(previewPicUrl);
                shopCart.setSpecsType(specsType);
                shopCart.setSpecsValue(specsValue);
                shopCart.setStockAmount(stockAmount);
                list.add(shopCart);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public int deleteAll(){
        try{
            db.beginTransaction();
            // Removes every row whose id is above zero.
            db.execSQL("delete from shopcart where id > 0");
            db.setTransactionSuccessful();
            return 1;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
        return 1;
    }
}
