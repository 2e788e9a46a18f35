/*
 * Application subclass that sets up the app's third-party services once, at process start, and
 * exposes the application Context statically. onCreate stores the context first, then starts the
 * Qiyu customer service SDK, the Universal Image Loader, Bugly crash reporting and JPush, in that
 * order. The static context is only set in onCreate, so getContext returns null if called before
 * then.
 */
package com.galroria.app.application;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.galroria.app.activity.product.ProductDetailActivity;
import com.galroria.app.cache.CacheManager;
import com.galroria.app.entity.UILImageLoader;
import com.galroria.app.util.LogUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.qiyukf.unicorn.api.SavePowerConfig;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.tencent.bugly.crashreport.CrashReport;

public class TalvalioApplication extends Application {

    /**
     * Set in onCreate and read through getContext, so code without a Context of its own can reach
     * the application Context.
     */
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be stored before the init calls, because initImageLoader passes this static field
        // to StorageUtils.
        context = getApplicationContext();
        initQiyu();
        initImageLoader();
        initCrash();
        initJPush();
    }

    public void initQiyu() {
        //appKey是在七鱼管理后台注册生成的appKey。
        if (!Unicorn.init(this, "QIYU_APP_KEY_PLACEHOLDER", options(), new UILImageLoader())){
            // A failed init is only logged, and startup goes on with the remaining services.
            LogUtils.v("qiyu","init qiyu sdk error");
        }
    }

    public void initImageLoader() {
        // 初始化缓存目录
        CacheManager.getInstance().initCacheDir();

        // 创建图片缓存目录
        StorageUtils.getOwnCacheDirectory(context,
                "imageloader/Cache");
        // 配置ImageLoader: 线程数、线程优先级、内存及磁盘缓存
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration
                .Builder(getApplicationContext())
                .threadPoolSize(4)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheExtraOptions(680, 680)
                .memoryCacheSize(2 * 1024 * 1024)
                .denyCacheImageMultipleSizesInMemory() // 防止内存溢出
                .diskCacheSize(50 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator()) // 文件名的生成规则
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new WeakMemoryCache())
                .build();
        // The global ImageLoader has to be initialised with this configuration before any image is
        // loaded through it.
        ImageLoader.getInstance().init(configuration);
    }


    public void initCrash() {
        // The third argument turns on Bugly's debug mode.
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID_PLACEHOLDER", true);
    }

    public void initJPush() {
        JPushInterface.getRegistrationID(getApplicationContext());
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 配置七鱼属性
     */
    private YSFOptions options() {
        YSFOptions options = new YSFOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        // Tapping a customer service status bar notification opens ProductDetailActivity.
        options.statusBarNotificationConfig.notificationEntrance = ProductDetailActivity.class;
        // A default SavePowerConfig is attached with none of its fields changed.
        options.savePowerConfig = new SavePowerConfig();
        return options;
    }

}
