/*
 * A singleton that opens the SQLite database user, version 1, through AppSqLiteHelper and keeps it
 * as a writable handle. None of its BaseDao methods touch that handle: add, delete and update
 * return 0, and select and selectAll return null.
 */
package com.galroria.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galroria.app.entity.VipInfo;

import java.util.List;

public class UserDao implements BaseDao<VipInfo> {
    public static final String DB_NAME = "user";    //数据库名
    public static final int VERSION = 1;    //版本号
    private static UserDao userDao;    //UserDao实例
    private SQLiteDatabase db;
    //私有化构造方法
    private UserDao(Context context){
        AppSqLiteHelper appSqLiteHelper = new AppSqLiteHelper(context,DB_NAME,null,VERSION);
        db = appSqLiteHelper.getWritableDatabase();
    }

    //获取UserDao的实例
    public synchronized static UserDao getUserDao(Context context){
        if(userDao == null){
            userDao = new UserDao(context);
        }
        return userDao;
    }
    @Override
    public int add(VipInfo e) {
        return 0;
    }

    @Override
    public int delete(String id) {
        return 0;
    }

    @Override
    public int update(VipInfo e) {
        return 0;
    }

    @Override
    public VipInfo select(int id) {
        return null;
    }

    @Override
    public List<VipInfo> selectAll() {
        return null;
    }
}
